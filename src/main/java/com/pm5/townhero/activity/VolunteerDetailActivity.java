/*
 * Shows one volunteer application for a help request together with the selected talent and its
 * payment lines, using the helpReqNo and talentNo it is launched with. loadDetail, requestCall and
 * requestCancel each send a request through the shared RequestManager, and responseListener
 * handles the answers. The listener chooses a branch by matching response.X_HERO against the
 * unformatted URL templates the requests put in cmd. The listener is only attached between
 * onResume and onPause, so a request's answer is handled here while the screen is resumed. A
 * successful cancel finishes with RESULT_OK; leaving by back finishes with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.TalentBuyPayAdapter;
import com.pm5.townhero.custom.CustomListView;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.HelpRequestVolunteerDetailResponse;
import com.pm5.townhero.model.response.TelResponse;
import com.pm5.townhero.model.response.item.TalentBuyPay;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class VolunteerDetailActivity extends BaseActivity {

    private String className = this.getClass().getSimpleName();
    /**
     * Cleared by the detail branch of the listener before it checks the answer's code, so a
     * "failed" answer also stops further loads on resume.
     */
    private boolean needsLoad = true;

    /**
     * 재능장터신청 상세보기
     */
    private RelativeLayout typeLayout;
    private TextView typeText;
    private TextView dateText;

    private ImageView image;

    private TextView title;
    private TextView content;

    private ImageView profileImage;
    private TextView nickname;

    /**
     * 선택된 재능정보
     */
    private ImageView middleImage;
    private TextView middleCategory;
    private TextView middleSubject;
    private TextView middlePrice;
    private TextView middleAddress;

    private TextView infoEmpty;
    private LinearLayout infoLayout;
    private TalentBuyPayAdapter paymentAdapter;
    /**
     * The adapter is built on this same list object, so later updates refill it in place with
     * clear and addAll instead of assigning a new list.
     */
    private ArrayList<TalentBuyPay> payments = new ArrayList<>();
    private TextView totalPrice;
    private TextView totalSave;

    private Button cancelButton;

    /**
     * Stays null until a detail answer is parsed; the talent, chat and call click branches and
     * requestCall all read it.
     */
    private HelpRequestVolunteerDetailResponse.HelpRequestVolunteerDetail volunteerDetail;
    private ScrollView scrollView;

    private String helpReqNo;
    private String talentNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_detail);

        // Both ids are read once here and are formatted into the request URLs later; the support
        // and talent screens also receive them.
        helpReqNo = getIntent().getStringExtra("helpReqNo");
        talentNo = getIntent().getStringExtra("talentNo");

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(className, 0, "onResume");

        // Paired with removeListener in onPause, so the listener is attached from resume to pause.
        RequestManager.getInstance(this).addListener(responseListener);

        // The detail loads on resume until its answer has arrived. Coming back from the talent,
        // support or chat screens after that does not refresh it.
        if (needsLoad) {
            loadDetail();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(className, 1, "onPause");
        super.onPause();
    }

    /**
     * Binds every view the listener later fills, sets the app typeface on headings, and wires
     * clickListener to the back, top, middle, call, chat and cancel views. It also sets the
     * screen's starting state: content hidden and the payment area showing its empty text.
     */
    private void initViews() {
        View include = findViewById(R.id.help_request_volunteer_detail_include);
        TextView includeTitle = (TextView) include.findViewById(R.id.include_actionbar_title);
        includeTitle.setText(R.string.detail);
        includeTitle.setTypeface(CommonUtils.getAppTypeface(this));

        ImageView backButton = (ImageView) include.findViewById(R.id.include_actionbar_left_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);

        scrollView = (ScrollView) findViewById(R.id.help_request_volunteer_detail_scroll_view);
        // Hidden until the detail branch finishes filling the views; if the answer is "failed", it
        // stays hidden.
        scrollView.setVisibility(View.INVISIBLE);

        LinearLayout topLayout = (LinearLayout) findViewById(R.id.help_request_volunteer_detail_top_layout);
        topLayout.setOnClickListener(clickListener);

        typeLayout = (RelativeLayout) findViewById(R.id.help_request_volunteer_detail_type_layout);
        typeText = (TextView) findViewById(R.id.help_request_volunteer_detail_type_text);
        typeText.setTypeface(CommonUtils.getAppTypeface(this));
        dateText = (TextView) findViewById(R.id.help_request_volunteer_detail_date_text);

        image = (ImageView) findViewById(R.id.help_request_volunteer_detail_image);

        title = (TextView) findViewById(R.id.help_request_volunteer_detail_title);
        content = (TextView) findViewById(R.id.help_request_volunteer_detail_content);
        profileImage = (ImageView) findViewById(R.id.help_request_volunteer_detail_profile);
        nickname = (TextView) findViewById(R.id.help_request_volunteer_detail_nickname);

        ImageButton profileCall = (ImageButton) findViewById(R.id.help_request_volunteer_detail_call);
        profileCall.setOnClickListener(clickListener);

        ImageButton profileChat = (ImageButton) findViewById(R.id.help_request_volunteer_detail_chat);
        profileChat.setOnClickListener(clickListener);

        TextView middleTitle = (TextView) findViewById(R.id.help_request_volunteer_detail_middle_title);
        middleTitle.setTypeface(CommonUtils.getAppTypeface(this));

        LinearLayout middleLayout = (LinearLayout) findViewById(R.id.help_request_volunteer_detail_middle_layout);
        middleLayout.setOnClickListener(clickListener);

        middleImage = (ImageView) findViewById(R.id.help_request_volunteer_detail_middle_image);
        middleCategory = (TextView) findViewById(R.id.help_request_volunteer_detail_middle_category);
        middleSubject = (TextView) findViewById(R.id.help_request_volunteer_detail_middle_subject);
        middlePrice = (TextView) findViewById(R.id.help_request_volunteer_detail_middle_price);
        middleAddress = (TextView) findViewById(R.id.help_request_volunteer_detail_middle_address);

        TextView infoText = (TextView) findViewById(R.id.help_request_volunteer_detail_info_text);
        infoText.setTypeface(CommonUtils.getAppTypeface(this));

        infoLayout = (LinearLayout) findViewById(R.id.help_request_volunteer_detail_info_layout);
        // Together with the next step, this matches the state the listener sets when paymentInfo
        // is null.
        infoLayout.setVisibility(View.GONE);

        infoEmpty = (TextView) findViewById(R.id.help_request_volunteer_detail_info_empty);
        infoEmpty.setVisibility(View.VISIBLE);

        CustomListView listView = (CustomListView) findViewById(R.id.help_request_volunteer_detail_info_list_view);
        // The list is empty here; rows appear only after a detail answer with paymentInfo calls
        // notifyDataSetChanged.
        paymentAdapter = new TalentBuyPayAdapter(this, payments);
        listView.setAdapter(paymentAdapter);

        TextView totalPriceTitle = (TextView) findViewById(R.id.help_request_volunteer_detail_info_total_title);
        totalPriceTitle.setTypeface(CommonUtils.getAppTypeface(this));

        totalPrice = (TextView) findViewById(R.id.help_request_volunteer_detail_info_total_price);
        totalSave = (TextView) findViewById(R.id.help_request_volunteer_detail_info_total_save);

        cancelButton = (Button) findViewById(R.id.help_request_volunteer_detail_cancel_btn);
        cancelButton.setTypeface(CommonUtils.getAppTypeface(this));
        cancelButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; the chat and call branches return without
            // acting when checkAuthRequired reports true.
            switch (v.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    onBackPressed();
                    break;
                case R.id.help_request_volunteer_detail_top_layout:
                    Intent supportIntent = new Intent(VolunteerDetailActivity.this, SupportActivity.class);
                    // The support screen receives the help request id under the key "helpNo", not
                    // "helpReqNo".
                    supportIntent.putExtra("helpNo", helpReqNo);
                    startActivity(supportIntent);
                    break;
                case R.id.help_request_volunteer_detail_cancel_btn:
                    requestCancel();
                    break;
                case R.id.help_request_volunteer_detail_middle_layout:
                    Intent talentIntent = new Intent(VolunteerDetailActivity.this, TalentActivity.class);
                    talentIntent.putExtra("talentNo", talentNo);
                    talentIntent.putExtra("helpReqNo", helpReqNo);
                    // Passes the application's state string, such as "ready" or "going", under the
                    // key "volunteer".
                    talentIntent.putExtra("volunteer", volunteerDetail.new_state);
                    startActivity(talentIntent);
                    break;
                case R.id.help_request_volunteer_detail_chat:
                    if (CommonUtils.checkAuthRequired(VolunteerDetailActivity.this))
                        return;
                    Intent chatIntent = new Intent(VolunteerDetailActivity.this, ChatDetailActivity.class);
                    chatIntent.putExtra("memNo", volunteerDetail.helpRequest.memNo);
                    // An empty session id is passed; the chat screen gets only the requester's
                    // member number and nickname to identify the conversation.
                    chatIntent.putExtra("SessionID", "");
                    chatIntent.putExtra("nickName", volunteerDetail.helpRequest.nickName);
                    startActivity(chatIntent);
                    break;
                case R.id.help_request_volunteer_detail_call:
                    if (CommonUtils.checkAuthRequired(VolunteerDetailActivity.this))
                        return;
                    requestCall();
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog that the listener closes when any answer arrives. For helpReqNo "12"
     * and talentNo "34", the URL becomes "api/Apply/12?talentNo=34", while cmd keeps the template
     * the listener matches on.
     */
    private void loadDetail() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Apply/%s?talentNo=%s";
        request.url = String.format(request.url, helpReqNo, talentNo);
        request.cmd = "api/Apply/%s?talentNo=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Asks the server for a number to dial the requester; the listener places the call. For memNo
     * "7", the URL is "api/Ansim/7?mobileNo=" because the second argument is an empty string.
     */
    private void requestCall() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Ansim/%s?mobileNo=%s";
        request.url = String.format(request.url, volunteerDetail.helpRequest.memNo, "");
        request.cmd = "api/Ansim/%s?mobileNo=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Sends a DELETE built from talentNo alone; for talentNo "34" the URL is "api/Apply/34".
     */
    private void requestCancel() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = "api/Apply/%s";
        request.url = String.format(request.url, talentNo);
        // Must match the "api/Apply/%s" case in the listener.
        request.cmd = "api/Apply/%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            // Closed first for every answer, whatever its status or branch, to end the dialog
            // opened by the request methods.
            ShowDialog.closeProgressbar();

            // Only status 200 is handled; any other status just closes the progress dialog.
            switch (statusCode) {
                case 200: {
                    // An outdated app version stops handling for every request type: the version
                    // dialog is shown and the answer is dropped.
                    if (CommonUtils.isVersionOutdated(VolunteerDetailActivity.this, response.version.android)) {
                        ShowDialog.showVersionCheckDialog(VolunteerDetailActivity.this);
                        return;
                    }

                    Gson gson = new Gson();

                    // Each case string must equal the cmd template of its request exactly; an
                    // unmatched X_HERO is ignored.
                    switch (response.X_HERO) {
                        case "api/Apply/%s?talentNo=%s": {
                            // Set before the code check, so later resumes skip loadDetail even
                            // when this answer is "failed".
                            needsLoad = false;
                            HelpRequestVolunteerDetailResponse detailResponse = gson.fromJson(response.Result, HelpRequestVolunteerDetailResponse.class);
                            if (detailResponse.code.equals("failed"))
                                return;

                            volunteerDetail = detailResponse.data;

                            // Chooses the badge text and background from new_state; "ready",
                            // "apply" and "going" get their own colours, and any other value,
                            // including a new one, falls to the gray default.
                            switch (volunteerDetail.new_state) {
                                case "ready":
                                    typeText.setText("승인대기");
                                    typeLayout.setBackgroundResource(R.drawable.background_yellow);
                                    break;
                                case "apply":
                                    typeText.setText("지원중");
                                    typeLayout.setBackgroundResource(R.drawable.background_blue);
                                    break;
                                case "going":
                                    typeText.setText("진행중");
                                    typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                                    break;
                                default:
                                    typeText.setText("완료");
                                    typeLayout.setBackgroundResource(R.drawable.background_gray);
                                    break;
                            }

                            // An empty or null file name shows the bundled placeholder. Otherwise,
                            // the URL is built from the requester's memNo and the file name, and
                            // the same placeholder shows while the image loads.
                            if (TextUtils.isEmpty(volunteerDetail.helpRequest.helpReqImg)) {
                                GlideUtils.loadResourceImage(VolunteerDetailActivity.this, R.drawable.no_img_list2, image);
                            } else {
                                GlideUtils.loadImageWithPlaceholder(VolunteerDetailActivity.this, CommonUtils.getShareUrl(volunteerDetail.helpRequest.memNo, volunteerDetail.helpRequest.helpReqImg), R.drawable.no_img_list2, image);
                            }

                            title.setText(volunteerDetail.helpRequest.subject);
                            content.setText(volunteerDetail.helpRequest.priceCont);

                            if (TextUtils.isEmpty(volunteerDetail.helpRequest.picture)) {
                                GlideUtils.loadDefaultProfileImage(VolunteerDetailActivity.this, profileImage);
                            } else {
                                GlideUtils.loadProfileImage(VolunteerDetailActivity.this, CommonUtils.getShareUrl(volunteerDetail.helpRequest.memNo, volunteerDetail.helpRequest.picture), profileImage);
                            }

                            nickname.setText(volunteerDetail.helpRequest.nickName);

                            // The talent image URL uses the talent owner's memNo, not the
                            // requester's, because the file is stored under its owner.
                            if (TextUtils.isEmpty(volunteerDetail.talent.imgFileName)) {
                                GlideUtils.loadResourceImage(VolunteerDetailActivity.this, R.drawable.no_img_list2, middleImage);
                            } else {
                                GlideUtils.loadImageWithPlaceholder(VolunteerDetailActivity.this, CommonUtils.getShareUrl(volunteerDetail.talent.memNo, volunteerDetail.talent.imgFileName), R.drawable.no_img_list2, middleImage);
                            }

                            middleCategory.setText(volunteerDetail.talent.cate1Name + " > " + volunteerDetail.talent.cate2Name);
                            middleSubject.setText(volunteerDetail.talent.subject);
                            middlePrice.setText(CommonUtils.formatNumberWithUnit(volunteerDetail.talent.price, "원"));
                            middleAddress.setText(volunteerDetail.talent.addrDong);

                            // A null paymentInfo puts the payment area back to its empty state;
                            // this matters for the initial layout state set in initViews.
                            if (volunteerDetail.paymentInfo == null) {
                                infoLayout.setVisibility(View.GONE);
                                infoEmpty.setVisibility(View.VISIBLE);
                            } else {
                                infoLayout.setVisibility(View.VISIBLE);
                                infoEmpty.setVisibility(View.GONE);

                                // Sums each line's totalPrice and inPoint strings; for lines
                                // "10000"/"100" and "5000"/"50", the totals are 15000 and 150. A
                                // non-numeric value makes Integer.parseInt throw
                                // NumberFormatException.
                                int allTotalPrice = 0;
                                int allInPoint = 0;
                                for (TalentBuyPay payment : volunteerDetail.paymentInfo.talentBuyPay) {
                                    allTotalPrice += Integer.parseInt(payment.totalPrice);
                                    allInPoint += Integer.parseInt(payment.inPoint);
                                }

                                // The total is formatted with no unit, while the expected-savings
                                // line appends the raw point sum followed by R.string.won.
                                totalPrice.setText(CommonUtils.formatNumberWithUnit(String.valueOf(allTotalPrice), ""));
                                totalSave.setText("예상 적립금 : " + allInPoint + getString(R.string.won));

                                // The list is refilled in place because the adapter holds this
                                // object; notifyDataSetChanged then redraws the rows.
                                payments.clear();
                                payments.addAll(volunteerDetail.paymentInfo.talentBuyPay);
                                paymentAdapter.notifyDataSetChanged();
                            }

                            // Reached only at the end of a non-failed detail answer, so the screen
                            // never appears half filled.
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case "api/Ansim/%s?mobileNo=%s": {
                            TelResponse telResponse = gson.fromJson(response.Result, TelResponse.class);
                            if (telResponse.code.equals("failed"))
                                return;

                            // The returned data is placed after "tel:" as the number to dial.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telResponse.data));
                            // ACTION_CALL needs CALL_PHONE; without that permission, this returns
                            // silently, neither asking for it nor placing the call.
                            if (ActivityCompat.checkSelfPermission(VolunteerDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                            break;
                        }
                        case "api/Apply/%s": {
                            // A "failed" cancel shows the server's msg and keeps the screen open;
                            // success falls through to RESULT_OK.
                            DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);
                            if (defaultResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(VolunteerDetailActivity.this, defaultResponse.msg);
                                return;
                            }

                            // Ends the screen directly rather than through onBackPressed, so the
                            // caller receives RESULT_OK and not the RESULT_CANCELED set there.
                            setResult(RESULT_OK);
                            finish();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
