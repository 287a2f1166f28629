/*
 * Shows a form for writing a new remark on a talent, writing a reply to an existing remark, or
 * editing a remark or reply. The mode comes from the intent extras "insert", "this" and "comment".
 * onCreate reads those extras, then clearBadgeCount binds the views, then bindData fills the
 * title, the quoted-remark panel and the editor. That order is required because bindData uses view
 * fields that only clearBadgeCount sets. Submitting sends a POST or PUT through the shared
 * RequestManager, and responseListener finishes with RESULT_OK on success; the back paths finish
 * with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.pm5.townhero.utils.AppPreferences;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ReviewWriteActivity extends com.pm5.townhero.activity.BaseActivity {
	private String tag = getClass().getSimpleName();

	private TextView titleView;
	private LinearLayout infoLayout;
	private ImageView photoView;
	private TextView nameView;
	private TextView dateView;
	private TextView reviewTitleView;
	private EditText remarkEdit;
	private Button submitButton;

	private String talentNo;

	/**
	 * In insert mode this is the remark being replied to, or null for a top-level remark. In edit
	 * mode it is the remark being edited, whose remarkNo is sent and whose text prefills the
	 * editor.
	 */
	private TalentDetailResponse.TalentRemark parentRemark;
	/**
	 * Used only when editing a reply: the remark that the reply answers, shown in the info panel.
	 * When it is null, the panel is hidden.
	 */
	private TalentDetailResponse.TalentRemark commentRemark;

	/**
	 * True means writing a new remark and false means editing one; it falls back to false when the
	 * extra is absent.
	 */
	private boolean isInsert = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_write);

		Intent intent = getIntent();
		talentNo = intent.getStringExtra("talentNo");
		isInsert = intent.getBooleanExtra("insert", false);
		parentRemark = (TalentDetailResponse.TalentRemark) intent.getSerializableExtra("this");
		commentRemark = (TalentDetailResponse.TalentRemark) intent.getSerializableExtra("comment");

		// Must run before bindData, because bindData writes into the view fields assigned here.
		clearBadgeCount();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logInfo(tag, 1, "onResume");
		// Paired with removeListener in onPause, so the listener is registered only between resume
		// and pause.
		RequestManager.getInstance(this).addListener(responseListener);
	}

	@Override
	protected void onPause() {
		RequestManager.getInstance(this).removeListener(responseListener);
		Logger.logInfo(tag, 1, "onPause");
		super.onPause();
	}

	/**
	 * Looks up every header and form view into fields and attaches clickListener to the back and
	 * submit buttons.
	 */
	private void clearBadgeCount() {
		View header = findViewById(R.id.review_write_include);
		titleView = (TextView) header.findViewById(R.id.include_actionbar_title);
		titleView.setTypeface(CommonUtils.getAppTypeface(this));

		// Looked up on the whole layout, whereas the title is looked up inside the header view.
		ImageView backBtn = (ImageView) findViewById(R.id.include_actionbar_right_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(clickListener);

		infoLayout = (LinearLayout) findViewById(R.id.review_write_info_layout);
		photoView = (ImageView) findViewById(R.id.review_write_image);
		nameView = (TextView) findViewById(R.id.review_write_name);
		dateView = (TextView) findViewById(R.id.review_write_date);
		reviewTitleView = (TextView) findViewById(R.id.review_write_title);
		remarkEdit = (EditText) findViewById(R.id.review_write_edit);
		submitButton = (Button) findViewById(R.id.review_write_btn);
		submitButton.setTypeface(CommonUtils.getAppTypeface(this));
		submitButton.setOnClickListener(clickListener);
	}

	private void bindData() {
		// Insert with no parent is a top-level remark and hides the panel; insert with a parent is
		// a reply and shows the parent's photo, nickname, date and text. In edit mode, Level "0"
		// is treated as a top-level remark and any other value as a reply.
		if(isInsert) {
			if(parentRemark == null) {
				titleView.setText("댓글쓰기");
				infoLayout.setVisibility(View.GONE);
			} else {
				titleView.setText("댓글에 답글쓰기");
				infoLayout.setVisibility(View.VISIBLE);

				// An empty or null picture loads the default image; otherwise the URL is built
				// from the author's memNo and the picture file name.
				if (TextUtils.isEmpty(parentRemark.picture)) {
					GlideUtils.loadDefaultProfileImage(this, photoView);
				} else {
					GlideUtils.loadProfileImage(this,
							CommonUtils.getShareUrl(parentRemark.memNo, parentRemark.picture),
							photoView);
				}
				nameView.setText(parentRemark.nickName);
				dateView.setText(CommonUtils.convertDateFormat(parentRemark.regDate, "yyyy.MM.dd"));
				reviewTitleView.setText(parentRemark.remark);
			}
		} else {
			if(parentRemark.Level.equals("0")) {
				titleView.setText("댓글 수정");
				infoLayout.setVisibility(View.GONE);
			} else {
				titleView.setText("댓글에 답글 수정");
				if(commentRemark != null) {
					infoLayout.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(commentRemark.picture)) {
						GlideUtils.loadDefaultProfileImage(this, photoView);
					} else {
						GlideUtils.loadProfileImage(this,
								CommonUtils.getShareUrl(commentRemark.memNo, commentRemark.picture),
								photoView);
					}
					nameView.setText(commentRemark.nickName);
					dateView.setText(CommonUtils.convertDateFormat(commentRemark.regDate, "yyyy.MM.dd"));
					reviewTitleView.setText(commentRemark.remark);
				} else {
					infoLayout.setVisibility(View.GONE);
				}
			}
			// Edit mode prefills the editor with the current text and relabels the submit button.
			remarkEdit.setText(parentRemark.remark);
			submitButton.setText("수정하기");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.review_write_btn:
					// Only an empty editor blocks submission; whitespace-only text has length > 0
					// and is sent.
					if(remarkEdit.getText().toString().length() > 0) {
						submitRemark();
					}
					break;
				case R.id.include_actionbar_right_back_btn:
					onBackPressed();
					break;
			}
		}
	};

	private void submitRemark() {
		// responseListener closes this progress bar on any response.
		ShowDialog.showProgressbar(this);
		BaseRequest baseRequest = new BaseRequest();
		// A top-level insert POSTs to the bare path, and a reply POSTs with the parent author's
		// memNo as targetMemNo (memNo 42 gives "...talent?targetMemNo=42"). An edit PUTs to the
		// bare path.
		if(isInsert) {
			baseRequest.type = "POST";
			if(parentRemark == null) {
				baseRequest.url = "api/Report/remark/talent";
			} else {
				baseRequest.url = "api/Report/remark/talent?targetMemNo=" + parentRemark.memNo;
			}
		} else {
			baseRequest.type = "PUT";
			baseRequest.url = "api/Report/remark/talent";
		}
		// cmd stays the bare path in all three cases, which is the value the response switch
		// matches in result.X_HERO.
		baseRequest.cmd = "api/Report/remark/talent";
		JSONObject js = new JSONObject();
		try {
			js.put("talentNo", talentNo);
			js.put("memNo", AppPreferences.loadLogin(this).memNo);
			js.put("remark", remarkEdit.getText().toString());
			// parentNo is sent only for replies and remarkNo only for edits, so a top-level insert
			// sends neither.
			if(isInsert && parentRemark != null) js.put("parentNo", parentRemark.remarkNo);
			if(!isInsert) js.put("remarkNo", parentRemark.remarkNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		baseRequest.jsonData = js.toString();
		RequestManager.getInstance(this).sendRequest(baseRequest);
	}

	private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
		@Override
		public void onResponse(int requestId, BaseResponse result) {
			ShowDialog.closeProgressbar();
			// Only an HTTP 200 request id is handled; any other id just closes the progress bar.
			switch (requestId) {
				case HttpURLConnection.HTTP_OK:
					// The version check runs before parsing; an outdated app shows the dialog and
					// leaves this screen open.
					if (CommonUtils.isVersionOutdated(ReviewWriteActivity.this, result.version.android)) {
						ShowDialog.showVersionCheckDialog(ReviewWriteActivity.this);
						return;
					}

					Gson gson = new Gson();
					switch (result.X_HERO) {
						case "api/Report/remark/talent":
							DefaultResponse defaultResponse = gson.fromJson(result.Result,DefaultResponse.class);
							// A "failed" code shows the server message and keeps the screen open
							// with the text intact; any other code counts as success.
							if(defaultResponse.code.equals("failed")) {
								ShowDialog.showWarningDialog(ReviewWriteActivity.this, defaultResponse.msg);
								return;
							}
							setResult(RESULT_OK);
							finish();
							break;
						default:
							break;
					}
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Both the system back key and the header back button end here, so the caller sees
		// RESULT_CANCELED instead of RESULT_OK.
		setResult(RESULT_CANCELED);
		finish();
	}
}
