/*
 * Lets a user write or edit a rating and review for the purchase passed in the "rating" intent
 * extra; for a seller, it also shows the counterpart's review fetched from the server. onCreate
 * binds the views and fills them from the RatingItem. onResume registers this screen's listener on
 * the shared RequestManager and, for a seller, requests the existing review once per activity
 * instance; onPause removes the listener. The submit button checks the text length and asks for
 * confirmation, then sends a POST for a new review or a PUT when a reviewNo already exists.
 * Replies are routed by their X_HERO command string: a successful submit finishes with RESULT_OK,
 * and back finishes with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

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
import com.pm5.townhero.model.internal.RatingItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.MarkReviewResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;
import com.willy.ratingbar.ScaleRatingBar;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MarkWriteActivity extends BaseActivity {

  // Layout
  private TextView titleText;
  private LinearLayout contentLayout;
  private ImageView productImage;
  private TextView subjectText;
  private ScaleRatingBar ratingBar;
  private EditText reviewEdit;
  private LinearLayout infoLayout;
  private ImageView profileImage;
  private TextView nameText;
  private TextView dateText;
  private ScaleRatingBar infoRatingBar;
  private TextView reviewText;
  private LinearLayout emptyLayout;
  private Button submitButton;
  // Data
  private String logTag = getClass().getSimpleName();
  /**
   * Read from the intent extra in onCreate and dereferenced throughout, so the activity requires
   * that extra to be present.
   */
  private RatingItem ratingItem;
  /**
   * Cleared on the first resume, so the seller's review is requested only once even though
   * onResume runs again after dialogs or returning from the background.
   */
  private boolean shouldFetchReview = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mark_write);

    // Must be set before clearBadgeCount and bindRatingItem run, because bindRatingItem and
    // onResume read its fields directly.
    ratingItem = (RatingItem) getIntent().getSerializableExtra("rating");

    // Despite its name, this binds every view and click listener, so it has to run before
    // bindRatingItem, which writes into titleText, ratingBar, reviewEdit and submitButton.
    clearBadgeCount();
    bindRatingItem();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.logInfo(logTag, 1, "onResume");

    // Paired with removal in onPause, so this screen's handler is attached only between resume and
    // pause.
    RequestManager.getInstance(this).addListener(responseListener);

    if (shouldFetchReview && ratingItem.isSeller) {
      // The flag is cleared before sending, so a resume that happens while the request is still
      // pending cannot start a second one.
      shouldFetchReview = false;
      requestReviewInfo();
    }
  }

  @Override
  protected void onPause() {
    RequestManager.getInstance(this).removeListener(responseListener);
    Logger.logInfo(logTag, 1, "onPause");
    super.onPause();
  }

  private void clearBadgeCount() {
    // Tapping anywhere on the root layout hides the soft keyboard (see the clickListener case).
    LinearLayout fullLayout = (LinearLayout) findViewById(R.id.mark_write_full_layout);
    fullLayout.setOnClickListener(clickListener);
    View actionbar = findViewById(R.id.mark_write_include);
    titleText = (TextView) actionbar.findViewById(R.id.include_actionbar_title);
    titleText.setTypeface(CommonUtils.getAppTypeface(this));

    ImageView rightBtn = (ImageView) findViewById(R.id.include_actionbar_right_back_btn);
    rightBtn.setVisibility(View.VISIBLE);
    rightBtn.setOnClickListener(clickListener);

    contentLayout = (LinearLayout) findViewById(R.id.mark_write_layout);
    productImage = (ImageView) findViewById(R.id.mark_write_image);
    subjectText = (TextView) findViewById(R.id.mark_write_title);
    ratingBar = (ScaleRatingBar) findViewById(R.id.mark_write_rating_bar);
    reviewEdit = (EditText) findViewById(R.id.mark_write_edit);

    infoLayout = (LinearLayout) findViewById(R.id.mark_write_info_layout);
    profileImage = (ImageView) findViewById(R.id.mark_write_profile_image);
    nameText = (TextView) findViewById(R.id.mark_write_info_name);
    dateText = (TextView) findViewById(R.id.mark_write_info_date);
    infoRatingBar = (ScaleRatingBar) findViewById(R.id.mark_write_info_rating_bar);
    reviewText = (TextView) findViewById(R.id.mark_write_info_title);
    emptyLayout = (LinearLayout) findViewById(R.id.mark_write_info_empty);
    // Stays hidden until the seller's review reply reports "failed".
    emptyLayout.setVisibility(View.GONE);
    submitButton = (Button) findViewById(R.id.mark_write_btn);
    submitButton.setTypeface(CommonUtils.getAppTypeface(this));
    submitButton.setOnClickListener(clickListener);
  }

  private void bindRatingItem() {
    // Seller mode hides the product block entirely, while the info block is INVISIBLE (it keeps
    // its space) until the review reply decides between it and the empty layout.
    if (ratingItem.isSeller) {
      titleText.setText("답평점 쓰기");
      contentLayout.setVisibility(View.GONE);
      infoLayout.setVisibility(View.INVISIBLE);
    } else {
      titleText.setText("평점 쓰기");
      contentLayout.setVisibility(View.VISIBLE);
      infoLayout.setVisibility(View.GONE);

      // With no image file name, the local placeholder drawable is shown; otherwise the URL is
      // built from the target member number and the file name, with the same placeholder shown
      // while loading.
      if (TextUtils.isEmpty(ratingItem.imgFileName)) {
        GlideUtils.loadResourceImage(this, R.drawable.no_img_list, productImage);
      } else {
        String imageUrl =
            CommonUtils.getShareUrl(ratingItem.memNoTarget, ratingItem.imgFileName);
        GlideUtils.loadImageWithPlaceholder(this, imageUrl, R.drawable.no_img_list, productImage);
      }

      subjectText.setText(ratingItem.subject);
    }

    // A non-empty reviewNo means edit mode, which applies to both roles: the stored point and text
    // are prefilled and the button label switches to the edit wording.
    if (!TextUtils.isEmpty(ratingItem.reviewNo)) {
      ratingBar.setRating(CommonUtils.parseHalfValue(ratingItem.reviewPoint));
      reviewEdit.setText(ratingItem.review);
      submitButton.setText("수정하기");
    }
  }

  private void requestReviewInfo() {
    ShowDialog.showProgressbar(this);

    BaseRequest request = new BaseRequest();
    request.type = "GET";
    // url carries the actual buyNo, while cmd keeps the unformatted template; that template is the
    // same literal the response listener's switch compares with X_HERO.
    request.url = String.format("api/Report/Review?buyNo=%s", ratingItem.buyNo);
    request.cmd = "api/Report/Review?buyNo=%s";

    RequestManager.getInstance(this).sendRequest(request);
  }

  private void submitReview() {
    ShowDialog.showProgressbar(this);

    BaseRequest request = new BaseRequest();
    // POST creates a new review; PUT updates the one identified by reviewNo, which is sent in the
    // body only in that case.
    request.type =
        TextUtils.isEmpty(ratingItem.reviewNo) ? "POST"
            : "PUT";
    request.url = "api/Report/Review";
    request.cmd = "api/Report/Review";

    JSONObject obj = new JSONObject();
    try {
      if (!TextUtils.isEmpty(ratingItem.reviewNo)) {
        obj.put("reviewNo", ratingItem.reviewNo);
      }
      obj.put("talentNo", ratingItem.talentNo);
      obj.put("buyNo", ratingItem.buyNo);
      obj.put("MemNoTarget", ratingItem.memNoTarget);
      obj.put("isTargetTalentOwner", ratingItem.isTargetTalentOwner);
      // The author's member number comes from the stored login data, not from the RatingItem.
      obj.put("memNo", AppPreferences.loadLogin(this).memNo);
      // The star value is doubled before sending; for example, 3.5 stars is sent as 7.0.
      obj.put("reviewPoint", ratingBar.getRating() * 2);
      obj.put("Review", reviewEdit.getText().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

    request.jsonData = obj.toString();
    Logger.logInfo(logTag, 0, "Data : " + request.jsonData);

    RequestManager.getInstance(this).sendRequest(request);
  }

  /**
   * The positive button closes the warning dialog and then submits; the cancel label comes from
   * string resources and the title is shown on the dialog.
   */
  private void showConfirmDialog(String message, String title) {
    ShowDialog.showWarningDialog(this, message, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ShowDialog.closeWarningDialog();
        submitReview();
      }
    }, getString(R.string.cancel), title);
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.mark_write_full_layout:
          CommonUtils.hideKeyboard(MarkWriteActivity.this);
          break;

        case R.id.include_actionbar_right_back_btn:
          onBackPressed();
          break;

        case R.id.mark_write_btn:
          // Counts characters of the raw text, so nine characters are rejected with a warning and
          // ten pass. The confirmation wording depends on whether this is a new review or an edit.
          if (reviewEdit.getText().toString().length() >= 10) {
            if (TextUtils.isEmpty(ratingItem.reviewNo)) {
              showConfirmDialog("평가하시겠습니까?", "확인");
            } else {
              showConfirmDialog("수정하시겠습니까?", "수정");
            }
          } else {
            ShowDialog.showWarningDialog(MarkWriteActivity.this, "소중한 평점을 위해 진실된 10글자 이상 부탁드려요.");
          }
          break;
      }
    }
  };

  private RequestManager.ResponseListener responseListener =
      new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
          // The progress bar is closed before any check, so it is dismissed even for error or
          // outdated-version replies.
          ShowDialog.closeProgressbar();

          // Non-200 replies are dropped silently, with no message to the user.
          if (statusCode != HttpURLConnection.HTTP_OK) {
            return;
          }

          // An outdated app version blocks handling of every reply and shows the version dialog
          // instead.
          if (CommonUtils.isVersionOutdated(MarkWriteActivity.this, response.version.android)) {
            ShowDialog.showVersionCheckDialog(MarkWriteActivity.this);
            return;
          }

          Gson gson = new Gson();
          switch (response.X_HERO) {
            case "api/Report/Review?buyNo=%s":
              MarkReviewResponse reviewResponse =
                  gson.fromJson(response.Result, MarkReviewResponse.class);
              // A "failed" code here is treated as "no counterpart review yet" and shows the empty
              // layout instead of the info block.
              if (reviewResponse.code.equals("failed")) {
                infoLayout.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
              } else {
                infoLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                if (TextUtils.isEmpty(reviewResponse.data.MemInfo.picture)) {
                  GlideUtils.loadDefaultProfileImage(MarkWriteActivity.this, profileImage);
                } else {
                  String imageUrl = CommonUtils.getShareUrl(reviewResponse.data.memNo,
                      reviewResponse.data.MemInfo.picture);
                  GlideUtils.loadProfileImage(MarkWriteActivity.this, imageUrl, profileImage);
                }
                nameText.setText(reviewResponse.data.MemInfo.nickName);
                // The registration date is reformatted with this pattern, for example as
                // 2020.01.31 14.05.
                dateText.setText(CommonUtils.convertDateFormat(reviewResponse.data.regDate,
                    "yyyy.MM.dd HH.mm"));
                infoRatingBar.setRating(CommonUtils.parseHalfValue(reviewResponse.data.reviewPoint));
                reviewText.setText(reviewResponse.data.review);
              }
              break;

            // POST and PUT share this cmd, so both the create and update replies arrive here.
            case "api/Report/Review":
              DefaultResponse defaultResponse =
                  gson.fromJson(response.Result, DefaultResponse.class);
              // On failure, the server's message is shown and the screen stays open, so the user
              // can retry.
              if (defaultResponse.code.equals("failed")) {
                ShowDialog.showWarningDialog(MarkWriteActivity.this, defaultResponse.msg);
                return;
              }
              // The result is set before finish so the caller receives RESULT_OK only after the
              // server accepted the review.
              setResult(RESULT_OK);
              finish();
              break;
          }
        }
      };

  @Override
  public void onBackPressed() {
    // Back always reports RESULT_CANCELED, even if the text was edited without being submitted.
    setResult(RESULT_CANCELED);
    finish();
  }
}
