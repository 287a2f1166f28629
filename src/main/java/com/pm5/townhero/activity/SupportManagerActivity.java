/*
 * Shows the signed-in user's own help requests in three swipeable tabs and keeps the tab labels
 * and pages in step with the latest server reply. onCreate builds the views and may open the input
 * or detail screen right away, depending on intent extras. Each onResume registers the response
 * listener and requests the full list. The listener then sorts the items by state into the three
 * public lists, writes the counts into the tab labels and tells each page fragment to refresh.
 * memInfo and the three lists are shared state, written only by the listener.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.CustomProgressbar;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.fragment.HelpRequestListDoneFragment;
import com.pm5.townhero.fragment.HelpRequestListGoingFragment;
import com.pm5.townhero.fragment.HelpRequestListReadyFragment;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.HelpMyListResponse;
import com.pm5.townhero.model.response.MemInfoResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class SupportManagerActivity extends BaseActivity {

	/**
	 * Used as the log tag and also sent as the root extra when the input screen is reopened from
	 * onActivityResult.
	 */
	private String tag15 = this.getClass().getSimpleName();

	/**
	 * Each successful list reply clears this list and the two below before refilling them, so they
	 * only ever hold the latest reply.
	 */
	public ArrayList<HelpMyListResponse.Help> waitingList = new ArrayList<HelpMyListResponse.Help>();
	public ArrayList<HelpMyListResponse.Help> goingList = new ArrayList<HelpMyListResponse.Help>();
	public ArrayList<HelpMyListResponse.Help> doneList = new ArrayList<HelpMyListResponse.Help>();
	private TextView waitText, goingText, doneText;
	private View waitLine, goingLine, doneLine;
	private ViewPager viewPager;
	private HelpRequestPagerAdapter pagerAdapter;
	private CustomProgressbar progressBar;
	private MemInfoResponse memInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_request_list);
		clearBadgeCount();
		// A non-empty "register" extra opens the input screen under request code 2021, whose
		// result comes back to onActivityResult.
		if(TextUtils.isEmpty(getIntent().getStringExtra("register")) == false) {
			Intent intent = new Intent(SupportManagerActivity.this, SupportInputActivity.class);
			startActivityForResult(intent, 2021);
		}

		// Runs independently of the check above, so one launch intent can open both the input
		// screen and the detail screen.
		if(TextUtils.isEmpty(getIntent().getStringExtra("helpReqNo")) == false) {
			Intent intent = new Intent(SupportManagerActivity.this, SupportDetailActivity.class);
			intent.putExtra("helpReqNo", getIntent().getStringExtra("helpReqNo"));
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo(tag15, 0, "onResume");
		// The listener is removed again in onPause, so replies are only handled while the screen
		// is in the foreground; the list is reloaded on every return to it.
		RequestManager.getInstance(this).addListener(responseListener);
		loadHelpList();
	}

	@Override
	public void onPause() {
		RequestManager.getInstance(this).removeListener(responseListener);
		Logger.logInfo(tag15, 1, "onPause");
		super.onPause();
	}

	/**
	 * Assigns the tab text and line fields and the pager, so it must run after setContentView and
	 * before any selectTab or response handling uses them.
	 */
	private void clearBadgeCount() {
		((TextView)findViewById(R.id.help_request_list_title)).setTypeface(CommonUtils.getAppTypeface((Context) this));
		((ImageView)findViewById(R.id.help_request_list_back_btn)).setOnClickListener(clickListener);
		((RelativeLayout)findViewById(R.id.help_request_list_add_layout)).setOnClickListener(clickListener);
		((TextView)findViewById(R.id.help_request_list_add_text)).setTypeface(CommonUtils.getAppTypeface((Context) this));
		((RelativeLayout)findViewById(R.id.help_request_list_wait_layout)).setOnClickListener(clickListener);
		waitText = (TextView)findViewById(R.id.help_request_list_wait_text);
		waitText.setTypeface(CommonUtils.getAppTypeface((Context) this));
		waitLine = findViewById(R.id.help_request_list_wait_line);
		((RelativeLayout)findViewById(R.id.help_request_list_going_layout)).setOnClickListener(clickListener);
		goingText = (TextView)findViewById(R.id.help_request_list_going_text);
		goingText.setTypeface(CommonUtils.getAppTypeface((Context) this));
		goingLine = findViewById(R.id.help_request_list_going_line);
		((RelativeLayout)findViewById(R.id.help_request_list_done_layout)).setOnClickListener(clickListener);
		doneText = (TextView)findViewById(R.id.help_request_list_done_text);
		doneText.setTypeface(CommonUtils.getAppTypeface((Context) this));
		doneLine = findViewById(R.id.help_request_list_done_line);
		viewPager = (ViewPager)findViewById(R.id.help_request_list_view_pager);
		// With three pages, a limit of 2 keeps every page alive once created, so the refresh calls
		// in the listener reach fragments that already exist.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new HelpRequestPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2021) {
			if(resultCode == RESULT_OK) {
				// The input screen returning OK with the finish extra equal to "left" is reopened
				// under the same request code, now tagged with this screen as its root.
				if(data.getStringExtra(getString(R.string.finish)).equals("left")) {
					Intent intent = new Intent(SupportManagerActivity.this, SupportInputActivity.class);
					intent.putExtra(getString(R.string.root), tag15);
					startActivityForResult(intent, 2021);
				}
			} else if(data != null && data.getBooleanExtra(getString(R.string.root), false)) {
				loadHelpList();
			}
		}
	}

	private void loadHelpList() {
		showProgress();
		BaseRequest request = new BaseRequest();
		request.type = "GET";
		// The URL becomes "api/HelpReq/MY/all", while cmd keeps the raw "%s" template; the
		// listener matches the reply's X_HERO against that template, not the URL.
		request.url = String.format("api/HelpReq/MY/%s", "all");
		request.cmd	= "api/HelpReq/MY/%s";
		RequestManager.getInstance(SupportManagerActivity.this).sendRequest(request);
	}

	/**
	 * Called for tab clicks and from onPageSelected. Indexes 0 to 2 restyle the tabs, with red
	 * text and a thick red line for the chosen one and dark text and a thin gray line for the
	 * others; any other index only moves the pager.
	 */
	private void selectTab(int index) {
		viewPager.setCurrentItem(index);
		switch (index) {
		case 0:
			waitText.setTextColor(getResources().getColor(R.color.red_212_26_49));
			goingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			doneText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			highlightIndicator(waitLine);
			hideIndicator(goingLine);
			hideIndicator(doneLine);
			break;
		case 1:
			waitText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			goingText.setTextColor(getResources().getColor(R.color.red_212_26_49));
			doneText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			hideIndicator(waitLine);
			highlightIndicator(goingLine);
			hideIndicator(doneLine);
			break;
		case 2:
			waitText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			goingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			doneText.setTextColor(getResources().getColor(R.color.red_212_26_49));
			hideIndicator(waitLine);
			hideIndicator(goingLine);
			highlightIndicator(doneLine);
			break;
		}
	}

	private void highlightIndicator(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The line is 3 dp for the selected tab and 1 dp for the others, converted to pixels for
		// this device.
		params.height = CommonUtils.dpToPx(this, 3);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
	}

	private void hideIndicator(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = CommonUtils.dpToPx(this, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
	}

	private void showProgress() {
		// Any earlier dialog is passed to setProgressClose before the new one is created, so
		// repeated loads replace the reference instead of leaving an older dialog behind.
		progressBar = CustomProgressbar.setProgressClose(progressBar);
		progressBar = new CustomProgressbar(SupportManagerActivity.this);
		progressBar.show();
	}

	private void hideProgressDelayed() {
		Handler closeHandler = new Handler();
		// The close runs on this thread's looper after GlobalApplication.unusedCounter
		// milliseconds.
		closeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar = CustomProgressbar.setProgressClose(progressBar);
			}
		}, GlobalApplication.unusedCounter);
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.help_request_list_back_btn:
				closeWithCancel();
				break;
			case R.id.help_request_list_add_layout:
				//Open help request registration screen
				if(memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
					ShowDialog.showReportDialog(SupportManagerActivity.this, memInfo.strikeEndDate);
					return;
				}
				Logger.logInfo(tag15, 0, "realConfValue : " + AppPreferences.loadConfirm(SupportManagerActivity.this).memberInfo.realConfValue);
				// Registration stops here whenever checkAuthRequired returns true.
				if(CommonUtils.checkAuthRequired(SupportManagerActivity.this)) return;
				Intent intent = new Intent(SupportManagerActivity.this, SupportInputActivity.class);
				startActivityForResult(intent, 2021);
				break;
			case R.id.help_request_list_wait_layout:
				selectTab(0);
				break;
			case R.id.help_request_list_going_layout:
				selectTab(1);
				break;
			case R.id.help_request_list_done_layout:
				selectTab(2);
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onBackPressed() {
		closeWithCancel();
	}

	private void closeWithCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private class HelpRequestPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Page order is Going, Ready, Done at positions 0, 1 and 2, the same indexes the tab
		 * clicks pass to selectTab.
		 */
		public Fragment[] fragments = {new HelpRequestListGoingFragment(), new HelpRequestListReadyFragment(), new HelpRequestListDoneFragment()};
		public HelpRequestPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the stored instance, not a new one, so the listener's getItem calls reach
			// the same fragments the pager shows.
			Fragment fragment = null;
			switch (position) {
			case 0: fragment = fragments[position]; break;
			case 1: fragment = fragments[position]; break;
			case 2: fragment = fragments[position]; break;
			default: return null;
			}
			return fragment;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// The fragment manager may return an existing or restored fragment rather than the one
			// from getItem; storing it keeps the array pointing at the attached instance.
			fragments[position] = fragment;
			return fragment;
		}
		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
		@Override
		public void onResponse(int statusCode, BaseResponse response) {
			// Scheduled before any check, so error and outdated-version replies also close the
			// progress dialog.
			hideProgressDelayed();
			if(statusCode != 200) {
				CommonUtils.showToast(SupportManagerActivity.this, getString(R.string.http_error));
				return;
			}
			// An outdated app version shows the update dialog and leaves the lists, labels and
			// memInfo as they were.
			if(CommonUtils.isVersionOutdated(SupportManagerActivity.this, response.version.android)) {
				ShowDialog.showVersionCheckDialog(SupportManagerActivity.this);
				return;
			}
			// memInfo is only replaced when the reply includes one; otherwise the previous value
			// stays for the registration check.
			if(response.MemInfo != null) {
				memInfo = response.MemInfo;
			}
			Gson gson = new Gson();
			// Only the list command is handled here; any other command gets no further processing
			// after the memInfo update.
			switch (response.X_HERO) {
			case "api/HelpReq/MY/%s":
				HelpMyListResponse helpList = gson.fromJson(response.Result, HelpMyListResponse.class);
				// Clearing before the code check means a "failed" reply shows zero counts and
				// empty pages rather than stale items.
				waitingList.clear();
				goingList.clear();
				doneList.clear();
				if(helpList.code.equals("failed")) {
					waitText.setText("진행(" + goingList.size() + ")");
					goingText.setText("승인대기" + "(" + waitingList.size() + ")");
					doneText.setText("종료(" + doneList.size() + ")");
					((HelpRequestListGoingFragment)pagerAdapter.getItem(0)).refreshList();
					((HelpRequestListReadyFragment)pagerAdapter.getItem(1)).refreshEmptyState();
					((HelpRequestListDoneFragment)pagerAdapter.getItem(2)).refreshList();
					return;
				}
				// States "0" to "3" go to waitingList, "5" to goingList and "6" to doneList, and
				// any other state is dropped. Example: states 0, 3, 5, 6 and 4 give 2 waiting, 1
				// going and 1 done, and the item in state 4 is not shown.
				for(int i = 0 ; i < helpList.data.size() ; i ++) {
					switch (helpList.data.get(i).state) {
					case "0": waitingList.add(helpList.data.get(i)); break;
					case "1": waitingList.add(helpList.data.get(i)); break;
					case "2": waitingList.add(helpList.data.get(i)); break;
					case "3": waitingList.add(helpList.data.get(i)); break;
					case "5": goingList.add(helpList.data.get(i)); break;
					case "6": doneList.add(helpList.data.get(i)); break;
					}
				}
				// The first tab shows the ongoing count, the second the pending-approval count
				waitText.setText("진행(" + goingList.size() + ")");
				// With the example above, the labels read 진행(1), 승인대기(2) and 종료(1).
				goingText.setText("승인대기" + "(" + waitingList.size() + ")");
				doneText.setText("종료(" + doneList.size() + ")");
				((HelpRequestListGoingFragment)pagerAdapter.getItem(0)).refreshList();
				((HelpRequestListReadyFragment)pagerAdapter.getItem(1)).refreshEmptyState();
				((HelpRequestListDoneFragment)pagerAdapter.getItem(2)).refreshList();
				// Refreshes run after the lists and labels are set, so each fragment sees the new
				// data.
				break;
			}
		}
	};

}
