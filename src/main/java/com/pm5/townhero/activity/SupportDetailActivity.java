/*
 * Shows one help request, identified by the "helpReqNo" extra, together with its applicants split
 * into two lists. The detail is reloaded from the server on every onResume. requestDetail sends a
 * GET, and responseListener fills the header views and both lists. It sorts only the second list,
 * using volunteerComparator according to the spinner's sortType. Tapping the request or an
 * applicant opens SupportActivity with request code 2017. A RESULT_OK reply carrying delete=true
 * closes this screen, and the back paths finish with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.VolunteerAdapter;
import com.pm5.townhero.custom.CustomListView;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.HelpRequestDetailResponse;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.pm5.townhero.utils.AppPreferences;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.net.HttpURLConnection;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SupportDetailActivity extends com.pm5.townhero.activity.BaseActivity {
	private String tag = getClass().getSimpleName();

	private ImageView helpImageView;

	private TextView titleView;
	private TextView categoryView;
	private TextView locationView;
	private TextView dateView;
	private TextView doneTextView;
	private RelativeLayout doingLayout;
	private TextView doingTextView;
	private BetterSpinner sortSpinner;

	/**
	 * Read from the "helpReqNo" extra but forwarded to SupportActivity under the key "helpNo".
	 */
	private String helpNo;

	private VolunteerAdapter doneAdapter;
	private VolunteerAdapter doingAdapter;
	/**
	 * The same list instances are passed to the adapters and are only cleared and refilled, never
	 * reassigned. That keeps adapter positions aligned with indexes in these lists.
	 */
	private ArrayList<HelpRequestDetailResponse.Volunteer> doneVolunteers = new ArrayList<HelpRequestDetailResponse.Volunteer>();
	private ArrayList<HelpRequestDetailResponse.Volunteer> doingVolunteers = new ArrayList<HelpRequestDetailResponse.Volunteer>();

	/**
	 * Spinner position read by volunteerComparator; 0 is the initial value and selects the default
	 * branch.
	 */
	private int sortType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_request_detail);

		Intent intent = getIntent();
		helpNo = intent.getStringExtra("helpReqNo");

		// Binds the views and builds both adapters; it must run before onResume, whose response
		// handling uses those fields.
		clearBadgeCount();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo(tag, 0, "onResume");
		RequestManager.getInstance(this).addListener(responseListener);
		// Because the request is sent on every resume, returning from SupportActivity without a
		// delete refreshes both lists.
		requestDetail();
	}

	@Override
	public void onPause() {
		RequestManager.getInstance(this).removeListener(responseListener);
		Logger.logInfo(tag, 1, "onPause");
		super.onPause();
	}

	private void clearBadgeCount() {
		View header = findViewById(R.id.help_request_detail_include);
		TextView title = (TextView) header.findViewById(R.id.include_actionbar_title);
		title.setText(getString(R.string.help_request_detail));
		title.setTypeface(CommonUtils.getAppTypeface(this));

		// Found inside the header view as the left back button, which clickListener routes to
		// finishWithCancel.
		ImageView backBtn = (ImageView) header.findViewById(R.id.include_actionbar_left_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(clickListener);

		final ScrollView scrollView = (ScrollView)findViewById(R.id.help_request_detail_scroll_view);
		TextView subTitle = (TextView)findViewById(R.id.help_request_detail_sub_title);
		subTitle.setTypeface(CommonUtils.getAppTypeface(this));

		LinearLayout helpRequestDetailLayout = (LinearLayout) findViewById(R.id.help_request_detail_layout);
		helpRequestDetailLayout.setOnClickListener(clickListener);

		helpImageView = (ImageView) findViewById(R.id.help_request_detail_image);
		titleView = (TextView) findViewById(R.id.help_request_detail_title);
		categoryView = (TextView) findViewById(R.id.help_request_detail_category);
		locationView = (TextView) findViewById(R.id.help_request_detail_location);
		dateView = (TextView) findViewById(R.id.help_request_detail_date);
		doneTextView = (TextView) findViewById(R.id.help_request_detail_done_text);
		doneTextView.setTypeface(CommonUtils.getAppTypeface(this));

		// Backed by doneVolunteers; a tapped row opens SupportActivity for that applicant's
		// talentNo.
		CustomListView doneListView = (CustomListView) findViewById(R.id.help_request_detail_done_list_view);
		doneAdapter = new VolunteerAdapter(this, doneVolunteers);
		doneListView.setExpanded(true);
		doneListView.setAdapter(doneAdapter);
		doneListView.setOnItemClickListener(doneItemClickListener);

		doingLayout = (RelativeLayout) findViewById(R.id.help_request_detail_doing_layout);
		doingTextView = (TextView) findViewById(R.id.help_request_detail_doing_text);
		doingTextView.setTypeface(CommonUtils.getAppTypeface(this));

		sortSpinner = (BetterSpinner) findViewById(R.id.help_request_detail_doing_spinner);
		// Clears the spinner's compound drawables.
		sortSpinner.setCompoundDrawables(null, null, null, null);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.sort));
		sortSpinner.setAdapter(adapter);
		sortSpinner.setOnItemClickListener(sortItemClickListener);

		CustomListView doingListView = (CustomListView) findViewById(R.id.help_request_detail_doing_list_view);
		doingAdapter = new VolunteerAdapter(this, doingVolunteers);
		doingListView.setExpanded(true);
		doingListView.setAdapter(doingAdapter);
		doingListView.setOnItemClickListener(doingItemClickListener);

		// Returns the scroll view to the top after setup.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Every SupportActivity launch here uses 2017. Only a RESULT_OK result with
			// delete=true closes this screen; other results leave it to reload in onResume.
			case 2017:
				if(resultCode == RESULT_OK && data != null) {
					if(data.getBooleanExtra("delete", false)) finish();
				}
				break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Tapping the request summary sends only helpNo, whereas the applicant rows also
				// send a talentNo.
				case R.id.help_request_detail_layout:
					Intent intent = new Intent(SupportDetailActivity.this, SupportActivity.class);
					intent.putExtra("helpNo", helpNo);
					startActivityForResult(intent, 2017);
					break;
				case R.id.include_actionbar_left_back_btn:
					finishWithCancel();
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener doneItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SupportDetailActivity.this, SupportActivity.class);
			intent.putExtra("helpNo", helpNo);
			// position indexes doneVolunteers directly, which matches the adapter's rows because
			// both share the list.
			intent.putExtra("talentNo", doneVolunteers.get(position).talentNo);
			startActivityForResult(intent, 2017);
		}
	};

	private AdapterView.OnItemClickListener doingItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SupportDetailActivity.this, SupportActivity.class);
			intent.putExtra("helpNo", helpNo);
			intent.putExtra("talentNo", doingVolunteers.get(position).talentNo);
			startActivityForResult(intent, 2017);
		}
	};

	private AdapterView.OnItemClickListener sortItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			Logger.logInfo(tag, 0, "onItemClick position : " + position);
			// Only the second list is re-sorted; the first keeps the order the server returned.
			sortType = position;
			Collections.sort(doingVolunteers, volunteerComparator);
			doingAdapter.notifyDataSetChanged();
		}
	};

	// 1: price ascending, 2: average rating descending, otherwise: approval date descending
	private Comparator<HelpRequestDetailResponse.Volunteer> volunteerComparator = new Comparator<HelpRequestDetailResponse.Volunteer>() {
		@Override
		public int compare(HelpRequestDetailResponse.Volunteer r1, HelpRequestDetailResponse.Volunteer r2) {
			Logger.logInfo(tag, 0, "compare mSortType : " + sortType);

			switch (sortType) {
				case 1:
					// Prices are parsed on each comparison, so the strings must hold whole
					// numbers.
					return Integer.compare(Integer.parseInt(r1.price), Integer.parseInt(r2.price));
				case 2:
					return Float.compare(Float.parseFloat(r2.reviewAvgPoint), Float.parseFloat(r1.reviewAvgPoint));
				default:
					return Collator.getInstance().compare(r2.apprDoneDate, r1.apprDoneDate);
			}
		}
	};

	private void requestDetail() {
		ShowDialog.showProgressbar(this);
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.type = "GET";
		// For example, helpNo "15" gives the url "api/HelpReq/MY/15". cmd keeps the unformatted
		// "%s" template, which is the value the response switch matches.
		baseRequest.url = String.format("api/HelpReq/MY/%s", helpNo);
		baseRequest.cmd = "api/HelpReq/MY/%s";
		RequestManager.getInstance(this).sendRequest(baseRequest);
	}

	private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
		@Override
		public void onResponse(int requestId, BaseResponse result) {
			ShowDialog.closeProgressbar();
			switch (requestId) {
				case HttpURLConnection.HTTP_OK:
					if (CommonUtils.isVersionOutdated(SupportDetailActivity.this, result.version.android)) {
						ShowDialog.showVersionCheckDialog(SupportDetailActivity.this);
						return;
					}

					Gson gson = new Gson();
					switch (result.X_HERO) {
						case "api/HelpReq/MY/%s":
							HelpRequestDetailResponse detailResponse = gson.fromJson(result.Result, HelpRequestDetailResponse.class);
							// Both lists are emptied before the code check, so a "failed" response
							// leaves them empty while the header fields keep their earlier text.
							doneVolunteers.clear();
							doingVolunteers.clear();
							doneAdapter.notifyDataSetChanged();
							doingAdapter.notifyDataSetChanged();
							if(detailResponse.code.equals("failed")) return;

							// Only the first image's thumbnail is shown, and its URL is built with
							// the logged-in member's memNo. When there are no images, the
							// placeholder drawable is loaded.
							if(detailResponse.data.helpRequest.imgs != null && detailResponse.data.helpRequest.imgs.size() != 0) {
								GlideUtils.loadImageWithPlaceholder(SupportDetailActivity.this,
										CommonUtils.getShareUrl(AppPreferences.loadLogin(SupportDetailActivity.this).memNo, detailResponse.data.helpRequest.imgs.get(0).fileName_thumb),
										R.drawable.no_img_list2, helpImageView);
							} else {
								GlideUtils.loadResourceImage(SupportDetailActivity.this,
										R.drawable.no_img_list2, helpImageView);
							}

							titleView.setText(detailResponse.data.helpRequest.subject);
							categoryView.setText(detailResponse.data.helpRequest.cate1Name + " > " + detailResponse.data.helpRequest.cate2Name);
							locationView.setText(detailResponse.data.helpRequest.addrDong);
							dateView.setText("기간 : " + CommonUtils.convertDateFormat(detailResponse.data.helpRequest.firstRegDate, "yyyy.MM.dd HH:mm")
									+ " ~ " + CommonUtils.convertDateFormat(detailResponse.data.helpRequest.limitDate, "yyyy.MM.dd HH:mm"));
							// stateNotNull fills the first list and stateNull fills the second
							// list, which is then sorted by the current sortType.
							doneVolunteers.addAll(detailResponse.data.applyInfos.stateNotNull);
							doingVolunteers.addAll(detailResponse.data.applyInfos.stateNull);
							Collections.sort(doingVolunteers, volunteerComparator);

							// The first header is always updated, even for zero applicants, while
							// the second section is hidden when its list is empty.
							doneTextView.setText("거래중인 지원자 (" + doneVolunteers.size() + "명)");
							if(doingVolunteers.size() > 0) {
								doingTextView.setText("미 거래 지원자 (" + doingVolunteers.size() + "명)");
								doingLayout.setVisibility(View.VISIBLE);
							} else {
								doingLayout.setVisibility(View.GONE);
							}

							doneAdapter.notifyDataSetChanged();
							doingAdapter.notifyDataSetChanged();
							break;
					}
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		finishWithCancel();
	}

	/**
	 * Shared by the header back button and the system back key.
	 */
	private void finishWithCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
