/*
 * Hosts the guardian angel screen: a two-page ViewPager with tab headers above it and a GPS button
 * tied to AngelService. Tab taps and page swipes both go through selectTab, which moves the pager
 * and restyles the header texts and underlines. The GPS button either opens the meeting dialog
 * when the left page reports angels, or, after confirmation, sends meeting-off, stops the service
 * and polls with a Timer until the service flag clears, then refreshes the button. The meeting-off
 * listener is registered in onCreate and removed in onDestroy, which also cancels any polling
 * timer.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.dialog.AngelMeetingDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.service.AngelService;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

//
//  수호천사
//
public class AngelsFragment extends Fragment {

	private String tag = getClass().getSimpleName();
	private ViewPager viewPager;
	private TextView leftText;
	private TextView rightText;
	private View leftLine;
	private View rightLine;
	private ImageView gpsButton;
	/**
	 * Set by startGpsTimer; read and written only under synchronized(this), both from the UI
	 * thread and from the timer's own task.
	 */
	private Timer gpsTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logInfo(this.tag, 1, "onCreate");
		RequestManager.getInstance(getContext()).addListener(this.meetingOffListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.logInfo(this.tag, 1, "onCreateView");
		return inflater.inflate(R.layout.activity_guardian_angels, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.logInfo(this.tag, 1, "onActivityCreated");
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo(this.tag, 1, "onResume");
	}

	public void refresh() {

		// Assumes the child manager holds only the two pager pages: any child not named
		// AngelsLeftFragment is cast to AngelsRightFragment.
		for (Fragment fragment : getChildFragmentManager().getFragments()) {

			if (fragment.getClass().getSimpleName().equals("AngelsLeftFragment")) { // 수호천사 Left refresh
				AngelsLeftFragment fragment1 = (AngelsLeftFragment) fragment;
				fragment1.refresh();
			} else { // 수호천사 Right refresh
				AngelsRightFragment fragment2 = (AngelsRightFragment) fragment;
				fragment2.refresh();
			}
		}
	}

	@Override
	public void onPause() {
		Logger.logInfo(this.tag, 1, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		RequestManager.getInstance(getContext()).removeListener(this.meetingOffListener);
		// Uses the same lock as startGpsTimer and the timer task, so clearing the field here and
		// there cannot interleave.
		synchronized (this) {
			if (gpsTimer != null) {
				gpsTimer.cancel();
				gpsTimer = null;
			}
		}
		Logger.logInfo(this.tag, 1, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Looks views up through the activity, so it must run once the fragment's view is attached,
	 * which is why onActivityCreated calls it.
	 */
	private void initViews() {

		((TextView) getActivity().findViewById(R.id.angels_action_title)).setTypeface(CommonUtils.getAppTypeface(getActivity()));

		RelativeLayout relativeLayout1 = (RelativeLayout) getActivity().findViewById(R.id.guardian_angels_layout_1);
		relativeLayout1.setOnClickListener(this.clickListener);

		this.leftText = ((TextView) getActivity().findViewById(R.id.guardian_angels_text_1));
		this.leftText.setTypeface(CommonUtils.getAppTypeface(getActivity()));
		this.leftLine = getActivity().findViewById(R.id.guardian_angels_line_1);
		RelativeLayout relativeLayout2 = (RelativeLayout) getActivity().findViewById(R.id.guardian_angels_layout_2);

		relativeLayout2.setOnClickListener(this.clickListener);

		this.rightText = ((TextView) getActivity().findViewById(R.id.guardian_angels_text_2));

		this.rightText.setTypeface(CommonUtils.getAppTypeface(getActivity()));
		this.rightLine = getActivity().findViewById(R.id.guardian_angels_line_2);
		this.viewPager = ((ViewPager) getActivity().findViewById(R.id.activity_gaurdian_view_pager));
				// The child fragment manager makes the pages children of this fragment, which is
				// what refresh and the GPS handler iterate over.
				this.viewPager.setAdapter(new AngelsPagerAdapter(getChildFragmentManager()));

		this.viewPager.addOnPageChangeListener(this.pageChangeListener);
		this.gpsButton = ((ImageView) getActivity().findViewById(R.id.angels_gps_btn));
		this.gpsButton.setOnClickListener(this.clickListener);

		updateGpsButton();
	}

	/**
	 * Also called from the timer thread: it returns when the fragment is detached and otherwise
	 * posts the update to the UI thread. The host activity must be a MainActivity.
	 */
	public void updateGpsButton() {
		Logger.logInfo(this.tag, 0, "setGpsBtnSelected");

		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (AngelService.isRunning) {
					AngelsFragment.this.gpsButton.setSelected(true);
				} else {
					AngelsFragment.this.gpsButton.setSelected(false);
				}

				((MainActivity) activity).updateAngelIcon(3);

			} // public void run() {
		}); // getActivity().runOnUiThread(new Runnable() {
	}

	//
	// 수호천사 Service 종료 후, 종료될 때까지 50ms마다 확인하여 GPS 버튼 갱신
	//
	public void startGpsTimer() {
		Intent intent = new Intent(getActivity(), AngelService.class); // 수호천사 Servie (GPS)

		getActivity().stopService(intent);
		AppPreferences.clearAngel(getContext());

		// A new Timer is made per call and its task cancels it once isRunning is false. Example:
		// if the flag drops 120 ms after the stop, the polls at 50 and 100 ms find it still set,
		// and the one at 150 ms updates the button and ends the timer.
		final Timer timer = new Timer();

		TimerTask gpsTask = new TimerTask() {
			@Override
			public void run() {
				if (!AngelService.isRunning) {

					updateGpsButton();
					timer.cancel();
					synchronized (AngelsFragment.this) {
						// Clears the field only if it still points to this timer, so a newer timer
						// installed by a later call is left in place.
						if (AngelsFragment.this.gpsTimer == timer) {
							AngelsFragment.this.gpsTimer = null;
						}
					}
				}
			} // public void run() {
		}; // TimerTask gpsTask = new TimerTask() {

		// An earlier poll is cancelled before the new timer is stored, so only the latest call
		// keeps polling.
		synchronized (this) {
			if (gpsTimer != null) {
				gpsTimer.cancel();
				gpsTimer = null;
			}

			this.gpsTimer = timer;
		}

		// First run after 50 ms, then every 50 ms until the task or onDestroy cancels the timer.
		timer.schedule(gpsTask, 50L, 50L);
	} // public void startGpsTimer() {

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			int id = view.getId();

			if (id != R.id.angels_gps_btn) {
				switch (id) {
					case R.id.guardian_angels_layout_1:
						AngelsFragment.this.selectTab(0);
						break;
					case R.id.guardian_angels_layout_2:
						AngelsFragment.this.selectTab(1);
						break;
					default:
				}
			} else { // R.id.angels_gps_btn

				// While the service runs, the button asks for confirmation before turning the
				// feature off.
				if (AngelService.isRunning) {

					ShowDialog.showWarningDialog(getActivity(), "수호천사기능을 종료하시겠습니까?", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ShowDialog.closeWarningDialog();
							// meeting-off is sent first, building its URL from
							// AngelService.lastMemNo, before startGpsTimer stops the service and
							// clears the angel preferences.
							sendMeetingOff();
							AngelsFragment.this.startGpsTimer();
						}
					}, "취소", "확인");
				} else {

					// Otherwise only the left page decides: a positive countNowAngels opens the
					// meeting dialog, zero asks the user to choose an angel, and a negative value
					// says there are none. The loop returns after the first left page; if none is
					// present the tap does nothing.
					for (Fragment fragment : getChildFragmentManager().getFragments()) {
						Logger.logInfo(AngelsFragment.this.tag, 0, "Fragment : " + fragment.getClass().getSimpleName());

						if (fragment.getClass().getSimpleName().equals("AngelsLeftFragment")) {

							AngelsLeftFragment leftFragment = (AngelsLeftFragment) fragment;
							int i = leftFragment.countNowAngels();

							if (i > 0) {

								AngelMeetingDialog dialog = new AngelMeetingDialog();
								// Shows the dialog with no frame or title bar over a translucent
								// background.
								dialog.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);

								dialog.show(getActivity().getSupportFragmentManager(), "Angel_Dialog");

							} else {
								if (i == 0) {
									ShowDialog.showWarningDialog(getActivity(), "나를 지켜줄 수호천사를 선택해주세요.");
								} else {
									ShowDialog.showWarningDialog(getActivity(), "내 수호천사가 없습니다.");
								}
							}

							return;
						}
					}
				}
			}
		} // public void onClick(View view) {
	}; // private View.OnClickListener clickListener = new View.OnClickListener() {

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swipes reuse selectTab so the headers follow the page.
			AngelsFragment.this.selectTab(position);
		}

	}; // private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

	//
	// 수호천사 Service Off
	//
	private void sendMeetingOff() {
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.type = "PUT";
		// Example: with lastMemNo 42 the URL is api/Angel/meeting-off?memNoTarget=42, while cmd
		// keeps the unfilled template the listener matches on.
		baseRequest.url = String.format("api/Angel/meeting-off?memNoTarget=%s", AngelService.lastMemNo);
		baseRequest.cmd = "api/Angel/meeting-off?memNoTarget=%s";
		RequestManager.getInstance(getActivity()).sendRequest(baseRequest);
	}

	//
	// 서버 Response 수신 후
	//
	private RequestManager.ResponseListener meetingOffListener = new RequestManager.ResponseListener() {
		@Override
		public void onResponse(int responseCode, BaseResponse baseResponse) {
			// Unlike the meeting list listeners, a non-200 reply shows an HTTP error toast here.
			if (responseCode != 200) {
				CommonUtils.showToast(getContext(), getString(R.string.http_error));
				return;
			}

			if (CommonUtils.isVersionOutdated(getActivity(), baseResponse.version.android)) {
				ShowDialog.showVersionCheckDialog(getActivity());
				return;
			}

			Gson gson = new Gson();
			String X_Hero = baseResponse.X_HERO;

			// Both a failed code and success end without UI changes; the GPS button is refreshed
			// by the polling timer, not by this reply.
			switch (X_Hero) {
				case "api/Angel/meeting-off?memNoTarget=%s":
					DefaultResponse response = gson.fromJson(baseResponse.Result, DefaultResponse.class);
					if (response.code.equals("failed")) {
						return;
					}
					break;
				default:
					break;
			}

		} // public void onResponse(int responseCode, BaseResponse baseResponse) {

	}; // private RequestManager.ResponseListener meetingOffListener = new RequestManager.ResponseListener()

	/**
	 * Only positions 0 and 1 restyle the headers; any other value just moves the pager.
	 */
	private void selectTab(int position) {

		this.viewPager.setCurrentItem(position);

		switch (position) {
			case 0:
				this.leftText.setTextColor(getResources().getColor(R.color.red_212_26_49));
				this.rightText.setTextColor(getResources().getColor(R.color.black_38_38_38));
				highlightLine(this.leftLine);
				unhighlightLine(this.rightLine);
				break;
			case 1:
				this.leftText.setTextColor(getResources().getColor(R.color.black_38_38_38));
				this.rightText.setTextColor(getResources().getColor(R.color.red_212_26_49));
				highlightLine(this.rightLine);
				unhighlightLine(this.leftLine);
		}
	}

	private void highlightLine(View view) {
		// Line의 높이값을 3dp로 만든다.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = CommonUtils.dpToPx(getActivity(), 3);
		// Reassigning the layout params makes the new height take effect in the next layout pass.
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
	}

	private void unhighlightLine(View view) {
		// Line의 높이값을 1dp로 만든다.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = CommonUtils.dpToPx(getActivity(), 1);
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
	}

	// 수호천사 ViewPagerAdapter
	// 페이지 2개 - AngelsLeftFragment AngelsRightFragment
	private class AngelsPagerAdapter extends FragmentPagerAdapter {

		public Fragment[] fragments = { new AngelsLeftFragment(),
			new AngelsRightFragment()
		};

		private AngelsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {

			// Only positions 0 and 1 exist; any other position yields null.
			switch (position) {
				case 0:
					return fragments[position];
				case 1:
					return fragments[position];
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager to treat every page as removed whenever
			// notifyDataSetChanged is called, so pages are detached and instantiated again.
			return POSITION_NONE;
		}
	}
}
