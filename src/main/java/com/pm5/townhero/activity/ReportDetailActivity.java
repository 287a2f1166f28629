/*
 * Loads one report's detail, keyed by the "singoNo" intent extra, and shows it in a scroll view
 * that stays hidden until the data arrives. On the first onResume it registers the listener and
 * sends a GET whose cmd is the unformatted path template. The response listener checks the echoed
 * X_HERO against that same template to decide how to parse the body. The parsed data sets the
 * status badge and the processing section from proState, fills in the text fields, and adds one
 * pager page per attached file. Tapping a page opens GalleryActivity at that index, and the
 * listener stays attached until onDestroy.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.ImagePagerAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.ReportDetailResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ReportDetailActivity extends BaseActivity {

	private String tag = this.getClass().getSimpleName();
	/**
	 * Makes sure the listener is added and the request sent once only, not again on each resume,
	 * for example after coming back from GalleryActivity.
	 */
	private boolean firstLoad = true;

	private String singoNo;
	private TextView stateText;
	private ScrollView scrollView;
	private TextView subjectText;
	private TextView dateText;
	private TextView contentsText;
	private LinearLayout topLayout;
	private TextView nicknameText;
	private TextView processResultText;
	private LinearLayout bottomLayout;
	private TextView processReasonText;
	private TextView processDateText;

	/**
	 * This same list backs ImagePagerAdapter and is passed whole to GalleryActivity.
	 */
	private ArrayList<ImageItem> imageItems = new ArrayList<>();
	private ImagePagerAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);

		singoNo = getIntent().getStringExtra("singoNo");

		clearBadgeCount();
	}

	private void clearBadgeCount() {
		View include = findViewById(R.id.report_detail_include);
		TextView title = (TextView) include.findViewById(R.id.include_actionbar_title);
		title.setText(R.string.report_list);
		title.setTypeface(CommonUtils.getAppTypeface(this));
		ImageView back = (ImageView) include.findViewById(R.id.include_actionbar_left_back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(backClickListener);

		scrollView = (ScrollView) findViewById(R.id.report_detail_scroll_view);
		// Stays hidden until a successful response has been rendered, so no empty fields are
		// shown.
		scrollView.setVisibility(View.GONE);

		stateText = (TextView) findViewById(R.id.report_detail_state_text);
		stateText.setTypeface(CommonUtils.getAppTypeface(this));
		subjectText = (TextView) findViewById(R.id.report_detail_subject);
		dateText = (TextView) findViewById(R.id.report_detail_date);
		TextView contentTitle = (TextView) findViewById(R.id.report_detail_content_title);
		contentTitle.setTypeface(CommonUtils.getAppTypeface(this));
		contentsText = (TextView) findViewById(R.id.report_detail_contents);

		ViewPager viewPager = (ViewPager) findViewById(R.id.report_detail_view_pager);
		// Keeps up to three pages on each side of the current page alive.
		viewPager.setOffscreenPageLimit(3);
		imageAdapter = new ImagePagerAdapter(this, imageItems);
		imageAdapter.setClickListener(imageClickListener);
		viewPager.setAdapter(imageAdapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.report_detail_tab);
		// With autoRefresh set to true, the tabs are rebuilt whenever the adapter's data changes,
		// so each loaded file gets its own indicator tab.
		tabLayout.setupWithViewPager(viewPager, true);

		topLayout = (LinearLayout) findViewById(R.id.report_detail_top_layout);

		TextView nicknameTitle = (TextView) findViewById(R.id.report_detail_nickname_title);
		nicknameTitle.setTypeface(CommonUtils.getAppTypeface(this));
		nicknameText = (TextView) findViewById(R.id.report_detail_nickname);

		bottomLayout = (LinearLayout) findViewById(R.id.report_detail_bottom_layout);

		processReasonText = (TextView) findViewById(R.id.report_detail_process_result_reason_text);
		processReasonText.setTypeface(CommonUtils.getAppTypeface(this));
		processResultText = (TextView) findViewById(R.id.report_detail_process_result);

		TextView processDateTitle = (TextView) findViewById(R.id.report_detail_process_date_title);
		processDateTitle.setTypeface(CommonUtils.getAppTypeface(this));
		processDateText = (TextView) findViewById(R.id.report_detail_process_date);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo(tag, 0, "onResume");

		if (firstLoad) {
			// Added before the request is sent, so the reply has a listener to reach.
			RequestManager.getInstance(this).addListener(responseListener);
			firstLoad = false;
			requestDetail();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removed only here, so the listener stays attached while the screen is paused or covered.
		RequestManager.getInstance(this).removeListener(responseListener);
	}

	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The page's tag holds its index as an Integer, which becomes the starting position in
			// the gallery.
			int index = (int) view.getTag();
			Intent i = new Intent(ReportDetailActivity.this, GalleryActivity.class);
			i.putExtra("image", imageItems);
			i.putExtra("position", index);
			startActivity(i);
		}
	};

	@Override
	public void onBackPressed() {
		finishWithCancel();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.include_actionbar_left_back_btn:
					finishWithCancel();
					break;
			}
		}
	};

	private void finishWithCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
		@Override
		public void onResponse(int httpResult, BaseResponse baseResponse) {
			ShowDialog.closeProgressbar();
			if (httpResult != HttpURLConnection.HTTP_OK) {
				CommonUtils.showToast(ReportDetailActivity.this, getString(R.string.http_error));
				return;
			}
			// An outdated app version stops here, before any parsing or rendering.
			if (CommonUtils.isVersionOutdated(ReportDetailActivity.this, baseResponse.version.android)) {
				ShowDialog.showVersionCheckDialog(ReportDetailActivity.this);
				return;
			}
			Gson gson = new Gson();
			int category = 0;
			// Matches the cmd template set in requestDetail. Any other X_HERO leaves category at
			// 0, and nothing is rendered.
			switch (baseResponse.X_HERO) {
				case "api/Report/singo/%s":
					category = 1;
					break;
				default:
					break;
			}
			switch (category) {
				case 1:
					ReportDetailResponse response = gson.fromJson(baseResponse.Result, ReportDetailResponse.class);
					if (response.code.equals("failed")) {
						ShowDialog.showWarningDialog(ReportDetailActivity.this, response.msg);
						return;
					}
					// "-1" and "1" show the bottom processing section with different captions, and
					// "0" hides it. For "1", the top section is hidden when the logged-in member
					// is the report's target. Any other value leaves the badge and sections as
					// laid out.
					switch (response.data.proState) {
						case "-1":
							stateText.setText(R.string.companion);
							stateText.setBackgroundResource(R.drawable.background_red);
							processReasonText.setText(R.string.companion_reason);
							bottomLayout.setVisibility(View.VISIBLE);
							break;
						case "0":
							stateText.setText(R.string.accept);
							stateText.setBackgroundResource(R.drawable.background_gray);
							bottomLayout.setVisibility(View.GONE);
							break;
						case "1":
							stateText.setText(R.string.approval);
							stateText.setBackgroundResource(R.drawable.background_blue_green);
							processReasonText.setText(R.string.process_result);
							bottomLayout.setVisibility(View.VISIBLE);
							if(AppPreferences.loadLogin(ReportDetailActivity.this).memNo.equals(response.data.TargetMemInfo.memNo)) {
								topLayout.setVisibility(View.GONE);
							}
							break;
					}
					subjectText.setText(response.data.subject);
					dateText.setText(CommonUtils.convertDateFormat(response.data.regDate, "yyyy-MM-dd  HH:mm"));
					contentsText.setText(response.data.contents);
					nicknameText.setText(response.data.TargetMemInfo.nickName);
					processResultText.setText(response.data.proReason);
					processDateText.setText(CommonUtils.convertDateFormat(response.data.proDate, "yyyy-MM-dd  HH:mm"));
					// Each file becomes an ImageItem whose id is the report's memNo and whose
					// media code is worked out from the file name. Items are appended without
					// clearing the list, which depends on firstLoad sending the request only once.
					for(ReportDetailResponse.ImgFiles files : response.data.ImgFiles) {
						ImageItem item = new ImageItem();
						item.id = response.data.memNo;
						item.imgGubun = CommonUtils.getMediaTypeCode(files.fileName);
						item.fileName = files.fileName;
						item.fileName_thumb = files.fileName_thumb;
						item.type = true;
						imageItems.add(item);
					}
					imageAdapter.notifyDataSetChanged();
					scrollView.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	private void requestDetail() {
		ShowDialog.showProgressbar(this);

		BaseRequest request = new BaseRequest();
		request.type = "GET";
		request.url = String.format("api/Report/singo/%s", singoNo);
		// The template itself, not the formatted URL, is sent as cmd, so the response's X_HERO can
		// be matched against a constant.
		request.cmd = "api/Report/singo/%s";
		RequestManager.getInstance(this).sendRequest(request);
	}
}
