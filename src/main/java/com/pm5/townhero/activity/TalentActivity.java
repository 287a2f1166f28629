/*
 * Shows one talent listing and lets the viewer act on it, in one of two modes picked by the
 * "volunteer" extra: a normal talent detail, or a volunteer application view. Every server call
 * builds a BaseRequest whose cmd string comes back as base.X_HERO. The single responseListener
 * switches on that key to parse the result with Gson and fill the shared lists (images, prices,
 * reviews, remarks) that back the adapters. The owner of a listing gets edit, stop and delete
 * buttons, while other members get call, chat, favorite, report and buy controls. Child screens
 * started with request codes 2001, 2003 and 2024 trigger reloads in onActivityResult when they
 * return RESULT_OK.
 */
package com.pm5.townhero.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.ImagePagerAdapter;
import com.pm5.townhero.adapter.ReviewAdapter;
import com.pm5.townhero.adapter.ReviewAdapter2;
import com.pm5.townhero.adapter.TalentPriceAdapter2;
import com.pm5.townhero.custom.CustomDialogShare;
import com.pm5.townhero.custom.CustomToast;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.AccountItem;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.internal.TalentBuyItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.MemInfoResponse;
import com.pm5.townhero.model.response.MemberMyInfoResponse;
import com.pm5.townhero.model.response.ReviewResponse;
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.model.response.TelResponse;
import com.pm5.townhero.model.response.VolunteerTalentResponse;
import com.pm5.townhero.model.response.ZzimOkResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TalentActivity extends BaseActivity {
    /**
     * Tag passed to every Logger call so that log lines carry the simple class name.
     */
    private String logTag = getClass().getSimpleName();

    private ImageView shareButton, reportButton;
    private ImageView zzimButton, mapButton;

    private ScrollView scrollView;
    private ImageView profileImage;
    private TextView abilityIdText;
    private ImageView abilityArrow;

    private ViewPager imagePager;
    private TextView pageCountText;

    private LinearLayout abilityDownLayout;
    private TextView levelText, workCountText, taxText;

    private RelativeLayout typeLayout;
    private TextView typeText;
    private TextView titleText, paymentText, locationText, distanceText;
    private TextView explainText, tagText;

    private RelativeLayout priceLayout;
    private ImageView priceArrow;
    private LinearLayout priceListLayout;
    private ListView priceListView;

    private TextView asRefundText;

    private LinearLayout reviewAndCommentLayout;
    private ScaleRatingBar ratingBar;
    private TextView reviewsCountText;
    private ImageView reviewsArrow;
    private LinearLayout markListLayout;

    private TextView commentTitle, commentButton, commentEmptyText;

    private View buyBackground;
    private LinearLayout tradeLayout, tradeTopLayout, tradeTopBody;
    private BetterSpinner productSpinner;
    private LinearLayout productLayout;
    private TextView productTitle, productCount, productPrice;
    private ImageView productDeleteButton;

    private LinearLayout meLayout;
    private Button stopButton;

    private LinearLayout volunteerBeforeLayout, volunteerAfterLayout;

    /**
     * zzimNo holds "0" while the listing is not a favorite; any other value is the server's
     * favorite id, which requestZzimCancel puts in the DELETE path. helpReqNo is read only by
     * requestVolunteerDetail.
     */
    private String talentNo, helpReqNo, zzimNo = "0";
    /**
     * Null or empty selects the normal detail request; otherwise the value ("apply", "ready",
     * "going", "done") picks the badge and button row in the volunteer response branch.
     */
    private String volunteerState;
    /**
     * nextEnabled gates the profile-image tap; firstResume makes the first load run only once, so
     * coming back from a child activity does not refetch unless onActivityResult asks for it.
     */
    private boolean nextEnabled = true, firstResume = true;
    /**
     * Only the mode's own response sets one of these two, so the share and profile handlers check
     * talentDetail first and fall back to volunteerTalent.
     */
    private TalentDetailResponse.TalentDetail talentDetail;
    private VolunteerTalentResponse.VolunteerTalent volunteerTalent;

    /**
     * The same list instance is handed to ImagePagerAdapter and to GalleryActivity, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private ImagePagerAdapter imageAdapter;

    /**
     * Backs both the price ListView and, through buildPriceNames, the spinner entries;
     * priceClickListener indexes this list by spinner position, so both must be built from it in
     * the same order.
     */
    private ArrayList<TalentDetailResponse.TalentPrice> prices = new ArrayList<>();
    private TalentPriceAdapter2 priceAdapter;
    private ArrayAdapter<String> spinnerAdapter;

    private ArrayList<TalentDetailResponse.TalentReview> reviews = new ArrayList<>();
    private ReviewAdapter2 reviewAdapter;
    private ArrayList<TalentDetailResponse.TalentRemark> remarks = new ArrayList<>();
    private ReviewAdapter remarkAdapter;
    /**
     * Stays null until a price option is chosen in the spinner; while it is set, the buy button
     * goes straight to PaymentActivity instead of opening the option panel.
     */
    private TalentBuyItem buyItem;

    /**
     * Filled from each normal detail response; a non-empty strikeEndDate blocks edit, resume, buy
     * and volunteer update with the report dialog.
     */
    private MemInfoResponse memInfo;
    private CustomDialogShare shareDialog;
    private com.facebook.share.widget.ShareDialog facebookShareDialog;
    /**
     * Receives every onActivityResult call so the Facebook SDK can finish its share flow.
     */
    private com.facebook.CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_detail);

        Logger.logInfo(logTag, 1, "onCreate");

        // The intent extras decide the mode and the ids used by every request URL; "next" defaults
        // to true when absent.
        nextEnabled = getIntent().getBooleanExtra("next", true);
        talentNo = getIntent().getStringExtra("talentNo");
        helpReqNo = getIntent().getStringExtra("helpReqNo");
        volunteerState = getIntent().getStringExtra("volunteer");

        callbackManager = com.facebook.CallbackManager.Factory.create();
        // 페이스북 공유 초기화
        facebookShareDialog = new com.facebook.share.widget.ShareDialog(this);

        // The views and listeners must exist before onResume fires the first request, because the
        // response handler writes straight into them.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 1, "onResume");
        // The listener is attached on every resume, before the first request is sent, and detached
        // again in onPause, so responses are handled only while this screen is in the foreground.
        RequestManager.getInstance(this).addListener(responseListener);
        if (firstResume) {
            firstResume = false;
            // TextUtils.isEmpty treats both null and "" as empty, so a missing "volunteer" extra
            // also selects the talent detail request.
            if (TextUtils.isEmpty(volunteerState)) {
                requestTalentDetail();
            } else {
                requestVolunteerDetail();
            }
        }
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(logTag, 1, "onPause");
        super.onPause();
    }

    /**
     * Finds every view and attaches the five click listeners. It also sets the starting
     * visibility: the scroll view stays INVISIBLE until a response has filled it, and the
     * collapsible sections start GONE so their toggles open them on the first tap.
     */
    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.talent_detail_back_btn);
        backButton.setOnClickListener(detailClickListener);

        mapButton = (ImageView) findViewById(R.id.talent_detail_map_btn);
        mapButton.setOnClickListener(detailClickListener);

        zzimButton = (ImageView) findViewById(R.id.talent_detail_zzim_btn);
        zzimButton.setOnClickListener(detailClickListener);

        shareButton = (ImageView) findViewById(R.id.talent_detail_share_btn);
        shareButton.setOnClickListener(detailClickListener);

        reportButton = (ImageView) findViewById(R.id.talent_detail_report_btn);
        reportButton.setOnClickListener(detailClickListener);

        scrollView = (ScrollView) findViewById(R.id.talent_detail_scroll_view);
        // INVISIBLE rather than GONE keeps the layout measured, so the content can appear at once
        // when the response handler makes it visible.
        scrollView.setVisibility(View.INVISIBLE);

        profileImage = (ImageView) findViewById(R.id.talent_detail_profile_image);
        profileImage.setOnClickListener(detailClickListener);

        RelativeLayout abilityLayout = (RelativeLayout) findViewById(R.id.talent_detail_ability_up_layout);
        abilityLayout.setOnClickListener(detailClickListener);

        abilityIdText = (TextView) findViewById(R.id.talent_detail_ability_id_layout);

        abilityArrow = (ImageView) findViewById(R.id.talent_detail_ability_up_down);

        // The adapter shares the still-empty images list; the response handlers fill it later and
        // call notifyDataSetChanged.
        imageAdapter = new ImagePagerAdapter(this, images);
        imageAdapter.setClickListener(imageClickListener);

        imagePager = (ViewPager) findViewById(R.id.talent_detail_view_pager);
        imagePager.setAdapter(imageAdapter);
        imagePager.addOnPageChangeListener(pageChangeListener);

        pageCountText = (TextView) findViewById(R.id.talent_detail_view_pager_count);

        abilityDownLayout = (LinearLayout) findViewById(R.id.talent_detail_ability_down_layout);
        // Starts collapsed; the ability header tap expands or collapses it and flips the arrow's
        // selected state as the indicator.
        abilityDownLayout.setVisibility(View.GONE);

        levelText = (TextView) findViewById(R.id.talent_detail_level);
        workCountText = (TextView) findViewById(R.id.talent_detail_work_count);
        taxText = (TextView) findViewById(R.id.talent_detail_tex_whether);

        typeLayout = (RelativeLayout) findViewById(R.id.talent_detail_type_layout);
        typeText = (TextView) findViewById(R.id.talent_detail_type_text);
        typeText.setTypeface(CommonUtils.getAppTypeface(this));

        titleText = (TextView) findViewById(R.id.talent_detail_title_text);
        paymentText = (TextView) findViewById(R.id.talent_detail_payment_text);
        locationText = (TextView) findViewById(R.id.talent_detail_location_text);
        distanceText = (TextView) findViewById(R.id.talent_detail_distance_text);

        TextView explainTitleText = (TextView) findViewById(R.id.talent_detail_explain_title);
        explainTitleText.setTypeface(CommonUtils.getAppTypeface(this));
        explainText = (TextView) findViewById(R.id.talent_detail_explain_content);
        tagText = (TextView) findViewById(R.id.talent_detail_tag_text);

        priceLayout = (RelativeLayout) findViewById(R.id.talent_detail_price_layout);
        priceLayout.setOnClickListener(detailClickListener);

        TextView priceText = (TextView) findViewById(R.id.talent_detail_price_title_text);
        priceText.setTypeface(CommonUtils.getAppTypeface(this));

        priceArrow = (ImageView) findViewById(R.id.talent_detail_price_up_down);

        priceListLayout = (LinearLayout) findViewById(R.id.talent_detail_price_list_layout);
        priceListView = (ListView) findViewById(R.id.talent_detail_price_list_view);
        priceAdapter = new TalentPriceAdapter2(this, prices);
        priceListView.setAdapter(priceAdapter);

        TextView asTitleText = (TextView) findViewById(R.id.talent_detail_as_title_text);
        asTitleText.setTypeface(CommonUtils.getAppTypeface(this));
        asRefundText = (TextView) findViewById(R.id.talent_detail_as_text);

        reviewAndCommentLayout = (LinearLayout) findViewById(R.id.talent_detail_review_and_comment_layout);
        // Hidden until a normal detail response turns it on; the volunteer branch keeps it hidden.
        reviewAndCommentLayout.setVisibility(View.GONE);

        RelativeLayout reviewsLayout = (RelativeLayout) findViewById(R.id.talent_detail_reviews_layout);
        reviewsLayout.setOnClickListener(detailClickListener);

        TextView reviewText = (TextView) findViewById(R.id.talent_detail_reviews_title_text);
        reviewText.setTypeface(CommonUtils.getAppTypeface(this));

        ratingBar = (ScaleRatingBar) findViewById(R.id.talent_detail_rating_bar);

        reviewsCountText = (TextView) findViewById(R.id.talent_detail_reviews_text);

        reviewsArrow = (ImageView) findViewById(R.id.talent_detail_reviews_up_down);
        markListLayout = (LinearLayout) findViewById(R.id.talent_detail_mark_list_layout);

        // 리니어 레이아웃을 사용하는 경우 레이아웃 매니저
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure together with nested scrolling turned off lets this RecyclerView take its
        // full content height inside the outer ScrollView, so only the ScrollView scrolls.
        layoutManager2.setAutoMeasureEnabled(true);

        RecyclerView reviewsRecyclerView = (RecyclerView) findViewById(R.id.talent_detail_review_recycler_view);
        reviewsRecyclerView.setNestedScrollingEnabled(false);
        reviewsRecyclerView.setLayoutManager(layoutManager2);
        reviewAdapter = new ReviewAdapter2(this, reviews);
        reviewsRecyclerView.setAdapter(reviewAdapter);

        commentTitle = (TextView) findViewById(R.id.talent_detail_comment_title);
        commentTitle.setTypeface(CommonUtils.getAppTypeface(this));

        commentButton = (TextView) findViewById(R.id.talent_detail_comment_btn);
        commentButton.setTypeface(CommonUtils.getAppTypeface(this));
        commentButton.setOnClickListener(detailClickListener);

        // 리니어 레이아웃을 사용하는 경우 레이아웃 매니저
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);

        RecyclerView commentRecyclerView = (RecyclerView) findViewById(R.id.talent_detail_comment_recycler_view);
        commentRecyclerView.setNestedScrollingEnabled(false);
        commentRecyclerView.setLayoutManager(layoutManager);
        // The remark adapter reports reply, update and delete taps to remarkClickListener, with
        // the row position stored in the view tag.
        remarkAdapter = new ReviewAdapter(this, remarks);
        remarkAdapter.setClickListener(remarkClickListener);
        commentRecyclerView.setAdapter(remarkAdapter);

        commentEmptyText = (TextView) findViewById(R.id.talent_detail_comment_empty);

        // Dim overlay shown behind the expanded trade panel; tapping it hides both the overlay and
        // the panel body.
        buyBackground = findViewById(R.id.talent_detail_buy_background);
        buyBackground.setVisibility(View.GONE);
        buyBackground.setOnClickListener(tradeClickListener);

        tradeLayout = (LinearLayout) findViewById(R.id.talent_trade_layout);
        tradeTopLayout = (LinearLayout) findViewById(R.id.talent_trade_top_layout);

        ImageView tradeTopArrow = (ImageView) findViewById(R.id.talent_trade_top_header);
        tradeTopArrow.setOnClickListener(tradeClickListener);

        tradeTopBody = (LinearLayout) findViewById(R.id.talent_trade_top_body);
        tradeTopBody.setOnClickListener(tradeClickListener);
        tradeTopBody.setVisibility(View.GONE);

        productSpinner = (BetterSpinner) findViewById(R.id.talent_trade_top_product_spinner);
        // Starts with no entries; the response handlers fill it with buildPriceNames output, one
        // entry per element of prices.
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        productSpinner.setAdapter(spinnerAdapter);
        productSpinner.setOnItemClickListener(priceClickListener);

        productLayout = (LinearLayout) findViewById(R.id.talent_trade_top_product_layout);
        // Stays hidden until priceClickListener builds buyItem; the delete button hides it again.
        productLayout.setVisibility(View.GONE);
        productTitle = (TextView) findViewById(R.id.talent_trade_top_product_title);
        ImageView productMinusButton = (ImageView) findViewById(R.id.talent_trade_top_product_minus);
        productMinusButton.setOnClickListener(tradeClickListener);
        productCount = (TextView) findViewById(R.id.talent_trade_top_product_count);
        ImageView productPlusButton = (ImageView) findViewById(R.id.talent_trade_top_product_plus);
        productPlusButton.setOnClickListener(tradeClickListener);
        productPrice = (TextView) findViewById(R.id.talent_trade_top_product_price);
        productDeleteButton = (ImageView) findViewById(R.id.talent_trade_top_product_del);
        productDeleteButton.setOnClickListener(tradeClickListener);

        ImageButton tradeCallButton = (ImageButton) findViewById(R.id.talent_trade_bottom_call);
        tradeCallButton.setOnClickListener(tradeClickListener);
        ImageButton tradeTalkButton = (ImageButton) findViewById(R.id.talent_trade_bottom_talk);
        tradeTalkButton.setOnClickListener(tradeClickListener);

        Button buyButton = (Button) findViewById(R.id.talent_trade_bottom_buy_btn);
        buyButton.setTypeface(CommonUtils.getAppTypeface(this));
        buyButton.setOnClickListener(tradeClickListener);

        // Row of owner-only buttons (delete, stop or resume, update), shown only when the
        // logged-in member owns the listing.
        meLayout = (LinearLayout) findViewById(R.id.talent_me_layout);

        Button deleteButton = (Button) findViewById(R.id.talent_del_btn);
        deleteButton.setTypeface(CommonUtils.getAppTypeface(this));
        deleteButton.setOnClickListener(detailButtonListener);

        stopButton = (Button) findViewById(R.id.talent_stop_btn);
        stopButton.setTypeface(CommonUtils.getAppTypeface(this));
        stopButton.setOnClickListener(detailButtonListener);

        Button updateButton = (Button) findViewById(R.id.talent_update_btn);
        updateButton.setTypeface(CommonUtils.getAppTypeface(this));
        updateButton.setOnClickListener(detailButtonListener);

        // The volunteer layouts start hidden; the volunteer response shows the before row for
        // "apply" and "ready" and the after row for "going" and "done".
        volunteerBeforeLayout = (LinearLayout) findViewById(R.id.talent_volunteer_before_layout);
        volunteerBeforeLayout.setVisibility(View.GONE);

        Button volunteerCancelButton = (Button) findViewById(R.id.talent_volunteer_cancel_btn);
        volunteerCancelButton.setTypeface(CommonUtils.getAppTypeface(this));
        volunteerCancelButton.setOnClickListener(volunteerClickListener);

        Button volunteerUpdateButton = (Button) findViewById(R.id.talent_volunteer_update_btn);
        volunteerUpdateButton.setTypeface(CommonUtils.getAppTypeface(this));
        volunteerUpdateButton.setOnClickListener(volunteerClickListener);

        volunteerAfterLayout = (LinearLayout) findViewById(R.id.talent_volunteer_after_layout);
        volunteerAfterLayout.setVisibility(View.GONE);

        Button volunteerNextButton = (Button) findViewById(R.id.talent_volunteer_next_btn);
        volunteerNextButton.setTypeface(CommonUtils.getAppTypeface(this));
        volunteerNextButton.setOnClickListener(volunteerClickListener);

        // Resets the outer ScrollView to the top once the views are built.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Handles the owner's buttons. Delete asks for confirmation first; stop or resume depends on
     * the current state; update opens the editor. Resume and update first check the owner's strike
     * end date and then CommonUtils.checkAuthRequired, and a true result from that stops the
     * action.
     */
    private View.OnClickListener detailButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.talent_del_btn:
                    // The delete request runs only from the confirm button; its result comes back
                    // under the "api/Talent/%sDELETE" key.
                    ShowDialog.showWarningDialog(TalentActivity.this,
                            "삭제하시면 복구할 수 없습니다. 그래도 삭제 하시겠습니까?",
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestDeleteTalent();
                        }
                    }, getString(R.string.cancel), getString(R.string.ok));
                    break;
                case R.id.talent_stop_btn:
                    // State "4" is the stopped listing and "5" the listing on sale, matching the
                    // badge texts set in the detail response. Only resuming goes through the
                    // strike and auth checks; stopping asks for confirmation directly.
                    if (talentDetail.state.equals("4")) {
                        if (memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
                            ShowDialog.showReportDialog(TalentActivity.this, memInfo.strikeEndDate);
                            return;
                        }

                        if (CommonUtils.checkAuthRequired(TalentActivity.this)) {
                            return;
                        }

                        showConfirmDialog("판매를 재개 하시겠습니까?", "재개");
                    } else if (talentDetail.state.equals("5")) {
                        showConfirmDialog("판매를 중지 하시겠습니까?", "중지");
                    }
                    break;
                case R.id.talent_update_btn:
                    if (memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(TalentActivity.this, memInfo.strikeEndDate);
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(TalentActivity.this)) {
                        return;
                    }

                    // The whole detail object goes to the editor as the "update" extra; request
                    // code 2003 returning RESULT_OK makes onActivityResult reload the detail.
                    Intent talentInput = new Intent(TalentActivity.this, TalentInputActivity.class);
                    talentInput.putExtra("update", talentDetail);
                    startActivityForResult(talentInput, 2003);
                    break;
            }
        }
    };

    /**
     * Handles header and section taps: back, map, favorite, share, report, profile, and the three
     * collapsible sections.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.talent_detail_back_btn:
                    finishWithResult();
                    break;

                case R.id.talent_detail_map_btn:
                    // 지도에서 위치 보기
                    Intent intent = new Intent(TalentActivity.this, CurrentGpsActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("address", talentDetail.addressNew + " " + talentDetail.addressAdd);
                    intent.putExtra("latLng", talentDetail.latLng);
                    startActivity(intent);
                    break;

                case R.id.talent_detail_zzim_btn:
                    // An empty stored memNo means nobody is logged in; the same test guards
                    // report, comment, call, chat and buy, and sends the user to goToLogin.
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(TalentActivity.this).memNo)) {
                        goToLogin();
                        return;
                    }

                    // The current zzimNo picks add or remove. Each response handler then sets
                    // zzimNo and calls updateZzimState, so the toggle follows the server's answer
                    // rather than the tap.
                    if (zzimNo.equals("0")) {
                        // 즐겨찾기 추가
                        requestZzim();
                    } else {
                        // 즐겨찾기 삭제
                        requestZzimCancel();
                    }
                    break;

                case R.id.talent_detail_share_btn:
                    // Any dialog still open is closed before a new one is made. The four listeners
                    // handle, in order, the Kakao link, SMS, Facebook, and close.
                    shareDialog = CustomDialogShare.closeDialog(shareDialog);
                    shareDialog = new CustomDialogShare(TalentActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Subject and image come from talentDetail when it is set, else from
                            // volunteerTalent, and stay empty strings when neither has loaded;
                            // only the first image becomes the preview.
                            String subject = "", imageUrl = "";
                            if (talentDetail != null) {
                                subject = talentDetail.subject;

                                if (0 < talentDetail.TalentImgs.size()) {
                                    imageUrl = CommonUtils.getShareUrl(talentDetail.memNo,
                                            talentDetail.TalentImgs.get(0).fileName);
                                }
                            } else if (volunteerTalent != null) {
                                subject = volunteerTalent.talent.subject;

                                if (0 < volunteerTalent.talent.TalentImgs.size()) {
                                    imageUrl = CommonUtils.getShareUrl(volunteerTalent.talent.memNo,
                                            volunteerTalent.talent.TalentImgs.get(0).fileName);
                                }
                            }

                            LinkObject.Builder metaBuilder = LinkObject.newBuilder();
                            // The link ends with the Base64 form, without line breaks, of "T-"
                            // plus the talent number; for talent "12" the bytes of "T-12" encode
                            // to "VC0xMg==". The SMS and Facebook handlers build the same suffix.
                            metaBuilder.setWebUrl("https://share.app.example/applink/" + Base64.encodeToString(("T-" + talentNo).getBytes(), Base64.NO_WRAP));
                            com.kakao.message.template.ContentObject.Builder content = com.kakao.message.template.ContentObject.newBuilder(subject, imageUrl, metaBuilder.build());

                            // One feed template carries the content and a single button, both
                            // pointing at the same link object.
                            final com.kakao.message.template.FeedTemplate.Builder feedTemplate = com.kakao.message.template.FeedTemplate.newBuilder(content.build());
                            feedTemplate.addButton(new com.kakao.message.template.ButtonObject("앱으로 보기", metaBuilder.build()));

                            // The result arrives in kakaoCallback, which shows a warning dialog
                            // only on failure.
                            com.kakao.kakaolink.v2.KakaoLinkService.getInstance().sendDefault(TalentActivity.this, feedTemplate.build(), kakaoCallback);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setType replaces the intent's type, so the later image/jpg call
                            // overrides the SMS type set here.
                            Intent smsIntent = new Intent(Intent.ACTION_SEND);
                            smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            smsIntent.setType("vnd.android-dir/mms-sms");

                            // 보내는 메세지 내용
                            StringBuilder builder = new StringBuilder();
                            // The body is a fixed app title line, the subject when either detail
                            // has loaded, then the share link.
                            builder.append("[동네의영웅]" + "\n");
                            if (talentDetail != null) {
                                builder.append(talentDetail.subject + "\n");
                            } else if (volunteerTalent != null) {
                                builder.append(volunteerTalent.talent.subject + "\n");
                            }

                            builder.append("https://share.app.example/applink/");
                            builder.append(Base64.encodeToString(("T-" + talentNo).getBytes(), Base64.NO_WRAP));

                            smsIntent.putExtra("sms_body", builder.toString());

                            // 첫 번째 이미지를 첨부
                            smsIntent.setType("image/jpg");
                            try {
                                // The first pager image is saved as a JPEG file and attached
                                // through a content Uri. Any exception along the way, such as an
                                // empty pager or a drawable that is not a BitmapDrawable, is
                                // caught and printed, and the intent is still sent without the
                                // attachment.
                                Bitmap bitmap = ((BitmapDrawable) imageAdapter.getFirstImage().getDrawable()).getBitmap();
                                File imageFile = CommonUtils.createImageFile("/SMS");

                                FileOutputStream out = new FileOutputStream(imageFile);
                                // 새로운 파일 저장
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();

                                Uri uri = CommonUtils.getFileUri(TalentActivity.this, imageFile);
                                smsIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            startActivity(smsIntent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the Facebook dialog cannot show link content, this tap does
                            // nothing.
                            if (facebookShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                                com.facebook.share.model.ShareLinkContent linkContent = new com.facebook.share.model.ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse("https://share.app.example/applink/" + Base64.encodeToString(("T-" + talentNo).getBytes(), Base64.NO_WRAP)))
                                        .build();
                                facebookShareDialog.show(linkContent);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDialog = CustomDialogShare.closeDialog(shareDialog);
                        }
                    });
                    shareDialog.show();
                    break;

                case R.id.talent_detail_report_btn:
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(TalentActivity.this).memNo)) {
                        goToLogin();
                        return;
                    }

                    // 신고
                    Intent reportIntent = new Intent(TalentActivity.this, ReportActivity.class);
                    // The report screen gets the listing owner's memNo, so the report is about the
                    // member rather than the listing.
                    reportIntent.putExtra("memNo", talentDetail.memNo);
                    startActivity(reportIntent);
                    break;

                case R.id.talent_detail_profile_image:
                    // The profile screen opens only when nextEnabled is true; the owner's memNo
                    // comes from whichever detail has loaded.
                    if (nextEnabled) {
                        Intent intent2 = new Intent(TalentActivity.this, UserProfileActivity.class);
                        if (talentDetail != null) {
                            intent2.putExtra("memNo", talentDetail.memNo);
                        } else if (volunteerTalent != null) {
                            intent2.putExtra("memNo", volunteerTalent.talent.memNo);
                        }
                        startActivity(intent2);
                    }
                    break;

                case R.id.talent_detail_ability_up_layout:
                    // The ability and price sections use CommonUtils expand and collapse; the
                    // reviews section below just flips visibility without animation.
                    if (abilityDownLayout.getVisibility() == View.GONE) {
                        abilityArrow.setSelected(true);
                        CommonUtils.expandView(abilityDownLayout);
                    } else {
                        abilityArrow.setSelected(false);
                        CommonUtils.collapseView(abilityDownLayout);
                    }
                    break;

                case R.id.talent_detail_price_layout:
                    if (priceListLayout.getVisibility() == View.GONE) {
                        CommonUtils.expandView(priceListLayout);
                        priceArrow.setSelected(true);
                    } else {
                        CommonUtils.collapseView(priceListLayout);
                        priceArrow.setSelected(false);
                    }
                    break;

                case R.id.talent_detail_reviews_layout:
                    if (markListLayout.getVisibility() == View.GONE) {
                        reviewsArrow.setSelected(true);
                        markListLayout.setVisibility(View.VISIBLE);
                    } else {
                        reviewsArrow.setSelected(false);
                        markListLayout.setVisibility(View.GONE);
                    }
                    break;

                case R.id.talent_detail_comment_btn:
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(TalentActivity.this).memNo)) {
                        goToLogin();
                        return;
                    }

                    // 재능 Comment 작성
                    Intent intent3 = new Intent(TalentActivity.this, ReviewWriteActivity.class);
                    intent3.putExtra("talentNo", talentNo);
                    intent3.putExtra("insert", true);
                    startActivityForResult(intent3, 2024);
                    break;
            }
        }
    };

    /**
     * The untyped onSuccess casts the result and forwards it to the typed overload, which does
     * nothing. A failure is logged and its message is shown in a warning dialog.
     */
    private ResponseCallback kakaoCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object result) {
            onSuccess((com.kakao.kakaolink.v2.KakaoLinkResponse) result);
        }

        @Override
        public void onFailure(ErrorResult errorResult) {
            Logger.logInfo(logTag, 0, errorResult.toString());

            ShowDialog.showWarningDialog(TalentActivity.this, errorResult.getErrorMessage());
        }

        public void onSuccess(com.kakao.kakaolink.v2.KakaoLinkResponse result) {
        }
    };

    /**
     * Starts login with "type" set to "talent" under request code 2001. On RESULT_OK, member info
     * is refreshed, and the detail is reloaded when the returned intent carries a non-empty
     * "type".
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("type", "talent");
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2001:
                // 로그인 시도
                if (resultCode == RESULT_OK) {
                    requestMemberInfo();

                    if (!TextUtils.isEmpty(data.getStringExtra("type"))) {
                        // 상세 페이지 요청
                        requestTalentDetail();
                    }
                }
                break;

            case 2024:
                if (resultCode == RESULT_OK) {
                    // 변경된 댓글 목록 새로 요청
                    requestRemarks();
                }
                break;

            case 2003:
                // 재능 수정 후 상세 다시 요청
                if (resultCode == RESULT_OK) {
                    requestTalentDetail();
                }
                break;
        }
    }

    /**
     * Every request method follows the same pattern: type is the HTTP method, url is the formatted
     * path, and cmd is the routing key echoed back in base.X_HERO. Detail GET and delete share a
     * URL pattern, so their cmd strings add "GET" and "DELETE" to tell the responses apart. The
     * progress bar shown here is closed at the start of onResponse.
     */
    private void requestTalentDetail() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Talent/%s", talentNo);
        request.cmd = "api/Talent/%sGET";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestZzim() {
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        // Adds a favorite of kind "talent" for this talent number; the new zzimNo comes back in
        // ZzimOkResponse.
        request.url = String.format("api/Zzim?gubun=%s&objectNo=%s", "talent", talentNo);
        request.cmd = "api/Zzim?gubun=%s&objectNo=%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestZzimCancel() {
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Zzim/%s", zzimNo);
        request.cmd = "api/Zzim/%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestDeleteTalent() {
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        // Uses talentDetail.talentNo, so it needs a loaded detail; the delete button can only be
        // reached after one has loaded.
        request.url = String.format("api/Talent/%s", talentDetail.talentNo);
        request.cmd = "api/Talent/%sDELETE";

        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * The action is "resume" or "stop", chosen in showConfirmDialog; a success reloads the detail
     * so the badge and button label follow the new state.
     */
    private void changeTalentState(String action) {
        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        request.url = String.format("api/Talent/%s/%s", talentDetail.talentNo, action);
        request.cmd = "api/Talent/%s/%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestCall() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // Sends an empty mobileNo parameter; the response's data field is the number that the
        // response handler dials.
        request.url = String.format("api/Ansim/%s?mobileNo=%s", talentDetail.memNo, "");
        request.cmd = "api/Ansim/%s?mobileNo=%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestCancelApply() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Apply/%s", talentNo);
        request.cmd = "api/Apply/%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestRemarks() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Report/remark/talent/%s", talentNo);
        request.cmd = "api/Report/remark/talent/%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestVolunteerDetail() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // helpReqNo comes from the intent and is not checked, so a missing extra is formatted into
        // the query as the text "null".
        request.url = String.format("api/HelpReq/talent/%s?helpReqNo=%s", talentNo, helpReqNo);

        Logger.logInfo(logTag, 0, "mTalentNo : " + talentNo +
                ", mHelpReqNo : " + helpReqNo);

        request.cmd = "api/HelpReq/talent/%s?helpReqNo=%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void deleteRemark(String remarkNo) {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Report/remark/talent?remarkNo=%s", remarkNo);
        request.cmd = "api/Report/remark/talent?remarkNo=%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestMemberInfo() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/member/memInfo";
        // The cmd differs from the URL so that this screen's member-info response has its own
        // routing key.
        request.cmd = "api/member/memInfoTalent";

        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * All responses land here. Non-200 statuses are dropped with no message; an outdated app
     * version shows the update dialog and stops. Otherwise Gson parses base.Result into the model
     * for the matching cmd key.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse base) {
            ShowDialog.closeProgressbarTimer(100);

            if (status != 200) {
                return;
            }

            if (CommonUtils.isVersionOutdated(TalentActivity.this, base.version.android)) {
                ShowDialog.showVersionCheckDialog(TalentActivity.this);
                return;
            }

            Gson gson = new Gson();
            switch (base.X_HERO) {
                case "api/Talent/%sGET":
                    // A "failed" code shows the server message, and its button ends the screen
                    // with RESULT_CANCELED.
                    final TalentDetailResponse detailData = gson.fromJson(base.Result, TalentDetailResponse.class);
                    if (detailData.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, detailData.msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                        return;
                    }

                    // 일단 숨기기
                    mapButton.setVisibility(View.GONE);
                    zzimButton.setVisibility(View.GONE);
                    reportButton.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.GONE);
                    tradeLayout.setVisibility(View.GONE);
                    meLayout.setVisibility(View.GONE);
                    reviewAndCommentLayout.setVisibility(View.VISIBLE);

                    // 재능 상세 정보 변경
                    talentDetail = detailData.data;

                    // The deleted-content dialog is shown, but the rest of this branch still fills
                    // the screen behind it until the user closes it.
                    if (talentDetail.state.equals("-1")) {
                        ShowDialog.showDeleteDialog(TalentActivity.this,
                                "이미 삭제된 컨텐츠입니다.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowDialog.closeWarningDialog();
                                finish();
                            }
                        });
                    }

                    // States "1" and "3" share the rejected badge. Only "4" and "5" relabel
                    // stopButton; other states leave its text unchanged.
                    switch (talentDetail.state) {
                        case "-1":
                            typeText.setText("삭제");
                            typeLayout.setBackgroundResource(R.drawable.background_red);
                            break;

                        case "0":
                            typeText.setText("승인대기");
                            typeLayout.setBackgroundResource(R.drawable.background_yellow);
                            break;

                        case "2":
                            typeText.setText("수정대기");
                            typeLayout.setBackgroundResource(R.drawable.background_yellow);
                            break;

                        case "1":
                        case "3":
                            typeText.setText("승인거절");
                            typeLayout.setBackgroundResource(R.drawable.background_red);
                            break;

                        case "4":
                            typeText.setText("판매중단");
                            typeLayout.setBackgroundResource(R.drawable.background_red);
                            stopButton.setText("판매 재개");
                            break;

                        case "5":
                            typeText.setText("판매중");
                            typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                            stopButton.setText("판매 일시 중지");
                            break;
                    }

                    // 내가 등록한 재능이면 거래 버튼 숨김
                    if (talentDetail.memNo.equals(AppPreferences.loadLogin(TalentActivity.this).memNo)) {
                        typeLayout.setVisibility(View.VISIBLE);
                        meLayout.setVisibility(View.VISIBLE);
                    } else {
                        tradeLayout.setVisibility(View.VISIBLE);

                        mapButton.setVisibility(View.VISIBLE);
                        zzimButton.setVisibility(View.VISIBLE);
                        reportButton.setVisibility(View.VISIBLE);
                    }

                    zzimNo = detailData.zzimNo;
                    zzimButton.setSelected(!zzimNo.equals("0"));

                    // The image list is rebuilt each load. The offscreen limit equals the image
                    // count so every page stays alive, and the counter starts at "1/N" and is
                    // hidden when there are no images.
                    images.clear();
                    ImageItem imageItem;
                    for (TalentDetailResponse.TalentImgs image : talentDetail.TalentImgs) {
                        imageItem = new ImageItem();
                        imageItem.id = talentDetail.memNo;

                        imageItem.imgGubun = image.imgGubun;
                        imageItem.fileName = image.fileName;
                        imageItem.fileName_thumb = image.fileName_thumb;
                        imageItem.type = true;

                        images.add(imageItem);
                    }
                    imageAdapter.notifyDataSetChanged();
                    imagePager.setOffscreenPageLimit(images.size());
                    pageCountText.setText("1/" + images.size());

                    if (images.size() == 0) {
                        pageCountText.setVisibility(View.GONE);
                    }

                    if (TextUtils.isEmpty(talentDetail.picture)) {
                        GlideUtils.loadDefaultProfileImage(TalentActivity.this, profileImage);
                    } else {
                        GlideUtils.loadProfileImage(TalentActivity.this,
                                CommonUtils.getShareUrl(detailData.data.memNo, detailData.data.picture), profileImage);
                    }

                    abilityIdText.setText(talentDetail.nickName + " · 마지막 접속 : " + talentDetail.lastAccessDate);

                    // The average review point is scaled by ten and truncated to an int for the
                    // level text: "4.5" becomes 45.0 and shows as "45%".
                    double reviewPoint;
                    reviewPoint = Double.valueOf(talentDetail.reviewAvgPoint);
                    reviewPoint *= 10;

                    levelText.setText((int) reviewPoint + "%");
                    workCountText.setText(talentDetail.totalWorks + "개");
                    // Any isTaxBill value other than "0" shows the issued label.
                    taxText.setText(talentDetail.isTaxBill.equals("0") ? "미발행" : "발행");

                    titleText.setText(talentDetail.subject);

                    paymentText.setText(CommonUtils.formatNumberWithUnit(talentDetail.price, "원"));
                    locationText.setText(talentDetail.addrDong);
                    distanceText.setText(CommonUtils.formatDistance(talentDetail.distance));

                    explainText.setText(talentDetail.contents);

                    // Tags are split on single spaces and each gets a leading "#" and a trailing
                    // space: "yoga pilates" shows "#yoga #pilates ". An empty tag string leaves
                    // the text empty.
                    StringBuilder tag = new StringBuilder();
                    if (talentDetail.tags.length() > 0) {
                        for (String str : talentDetail.tags.split(" ")) {
                            tag.append("#").append(str).append(" ");
                        }
                    }
                    tagText.setText(tag.toString());

                    // When the server sends no price options, one option is built from the
                    // listing's top-level price fields, so the price list and the spinner always
                    // have at least one entry in this branch.
                    prices.clear();
                    prices.addAll(talentDetail.TalentPrices);
                    if (prices.size() == 0) {
                        // 가격 목록이 비어 있으면 기본 가격으로 추가
                        TalentDetailResponse.TalentPrice priceItem = new TalentDetailResponse.TalentPrice();
                        priceItem.priceName = talentDetail.priceName;
                        priceItem.price = talentDetail.price;
                        priceItem.priceCont = talentDetail.priceCont;
                        priceItem.workDay = talentDetail.workDay;

                        prices.add(priceItem);
                    }
                    priceAdapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged so the adapter's new row count is used when
                    // the list height is summed.
                    adjustPriceListHeight();
                    spinnerAdapter.clear();
                    spinnerAdapter.addAll(buildPriceNames());
                    spinnerAdapter.notifyDataSetChanged();
                    asRefundText.setText(talentDetail.asRefund);

                    // Reviews come grouped by member. A group is skipped whole when its first
                    // review is not aimed at the talent owner ("0"); otherwise every review in it
                    // is added, but only those marked "1" are counted. Groups [1,0,1] and [0,1]
                    // add three rows and count two.
                    reviews.clear();
                    ArrayList<TalentDetailResponse.TalentReviews> memReview = talentDetail.ReviewInfo.MemReviews;
                    // 리뷰표시 수량처리
                    int count = 0;
                    for (int i = 0; i < memReview.size(); i++) {
                        ArrayList<TalentDetailResponse.TalentReview> mReviews = memReview.get(i).Review;
                        for (int j = 0; j < mReviews.size(); j++) {
                            // 첫 리뷰가 재능 소유자 대상이 아니면 이 묶음은 건너뜀
                            if (j == 0) {
                                if (mReviews.get(0).isTargetTalentOwner.equals("0")) {
                                    break;
                                }
                            }
                            reviews.add(mReviews.get(j));

                            if (mReviews.get(j).isTargetTalentOwner.equals("1")) {
                                count++;
                            }
                        }
                    }
                    reviewAdapter.notifyDataSetChanged();

                    reviewsCountText.setText("(" + count + ")");

                    // Tells the remark adapter who owns the listing, so it can treat the owner's
                    // remarks differently.
                    remarkAdapter.setUserMemNo(talentDetail.memNo);

                    // Every remark becomes a row, but only Level "0" top-level comments are
                    // counted in the title: two comments with one reply show a count of 2 over
                    // three rows.
                    remarks.clear();
                    count = 0;
                    for (int i = 0; i < talentDetail.TalentRemarks.size(); i++) {
                        if (talentDetail.TalentRemarks.get(i).Level.equals("0")) {
                            count++;
                        }
                        remarks.add(talentDetail.TalentRemarks.get(i));
                    }
                    remarkAdapter.notifyDataSetChanged();

                    commentTitle.setText("댓글 " + count);
                    if (remarks.size() > 0) {
                        commentEmptyText.setVisibility(View.GONE);
                    } else {
                        commentEmptyText.setVisibility(View.VISIBLE);
                    }

                    // The review average goes through CommonUtils.parseHalfValue before reaching
                    // the rating bar.
                    ratingBar.setRating(CommonUtils.parseHalfValue(talentDetail.ReviewInfo.average));

                    // Both expandable lists are collapsed on each load; their arrows keep whatever
                    // selected state they had.
                    priceListLayout.setVisibility(View.GONE);
                    markListLayout.setVisibility(View.GONE);

                    memInfo = base.MemInfo;

                    // The content is revealed only after every field above is filled, so no
                    // half-filled screen is shown.
                    scrollView.setVisibility(View.VISIBLE);
                    break;

                // A failed add is ignored without any message, and zzimNo keeps its old value.
                case "api/Zzim?gubun=%s&objectNo=%s":
                    ZzimOkResponse zzimResponse = gson.fromJson(base.Result, ZzimOkResponse.class);
                    if (zzimResponse.code.equals("failed")) {
                        return;
                    }
                    zzimNo = zzimResponse.zzimNo;
                    updateZzimState();
                    break;

                // The cancel response is not parsed, so any 200 reply clears the favorite locally.
                case "api/Zzim/%s":
                    zzimNo = "0";
                    updateZzimState();
                    break;

                case "api/Talent/%s/%s":
                    DefaultResponse talentResponse = gson.fromJson(base.Result, DefaultResponse.class);
                    if (talentResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, talentResponse.msg);
                        return;
                    }

                    // 재능 상세 다시 요청
                    requestTalentDetail();
                    break;

                // A call starts only when CALL_PHONE is already granted; otherwise the branch
                // returns quietly after the number was fetched, and no permission request is made
                // here.
                case "api/Ansim/%s?mobileNo=%s":
                    TelResponse telResponse = gson.fromJson(base.Result, TelResponse.class);
                    if (telResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, telResponse.msg);
                        return;
                    }
                    // 안심번호 전화연결
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telResponse.data));
                    // 전화 권한이 없으면 중단
                    if (ActivityCompat.checkSelfPermission(TalentActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(phoneIntent);
                    break;

                case "api/Talent/%sDELETE":
                    // A successful delete waits for the dialog's button, then returns RESULT_OK so
                    // the caller can refresh its list.
                    final DefaultResponse deleteResponse = gson.fromJson(base.Result, DefaultResponse.class);
                    if (deleteResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, deleteResponse.msg);
                        return;
                    }

                    ShowDialog.showWarningDialog(TalentActivity.this,
                            "삭제 되었습니다.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    break;

                // After a cancelled application, MainActivity starts with NEW_TASK and CLEAR_TASK,
                // which clears the back stack; the extra keyed by R.string.finish carries
                // "My_Volunteer".
                case "api/Apply/%s":
                    final DefaultResponse applyResponse = gson.fromJson(base.Result, DefaultResponse.class);
                    if (applyResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, applyResponse.msg);
                        return;
                    }

                    // 메인 화면으로 이동
                    Intent goTomain = new Intent(TalentActivity.this, MainActivity.class);
                    goTomain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    goTomain.putExtra(getString(R.string.finish), "My_Volunteer");
                    startActivity(goTomain);
                    break;

                // Unlike the talent branch, a failure only shows the message and keeps the screen
                // open. Here the badge is always shown and the review and comment area always
                // hidden.
                case "api/HelpReq/talent/%s?helpReqNo=%s":
                    VolunteerTalentResponse volunteerResponse = gson.fromJson(base.Result, VolunteerTalentResponse.class);
                    if (volunteerResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, volunteerResponse.msg);
                        return;
                    }

                    // 일단 숨기기
                    mapButton.setVisibility(View.GONE);
                    zzimButton.setVisibility(View.GONE);
                    reportButton.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.VISIBLE);
                    tradeLayout.setVisibility(View.GONE);
                    meLayout.setVisibility(View.GONE);
                    reviewAndCommentLayout.setVisibility(View.GONE);

                    volunteerTalent = volunteerResponse.data;

                    // "apply" and "ready" show the cancel and update row, while "going" and "done"
                    // show the next row; any other value leaves both rows as they were.
                    switch (volunteerState) {
                        case "apply":
                            typeText.setText("지원중");
                            typeLayout.setBackgroundResource(R.drawable.background_blue);

                            volunteerBeforeLayout.setVisibility(View.VISIBLE);
                            volunteerAfterLayout.setVisibility(View.GONE);
                            break;
                        case "ready":
                            typeText.setText("승인대기");
                            typeLayout.setBackgroundResource(R.drawable.background_yellow);

                            volunteerBeforeLayout.setVisibility(View.VISIBLE);
                            volunteerAfterLayout.setVisibility(View.GONE);
                            break;
                        case "going":
                            typeText.setText("진행중");
                            typeLayout.setBackgroundResource(R.drawable.background_blue_green);

                            volunteerBeforeLayout.setVisibility(View.GONE);
                            volunteerAfterLayout.setVisibility(View.VISIBLE);
                            break;
                        case "done":
                            typeText.setText("완료");
                            typeLayout.setBackgroundResource(R.drawable.background_gray);

                            volunteerBeforeLayout.setVisibility(View.GONE);
                            volunteerAfterLayout.setVisibility(View.VISIBLE);
                            break;
                    }

                    images.clear();
                    for (TalentDetailResponse.TalentImgs image : volunteerTalent.talent.TalentImgs) {
                        ImageItem item = new ImageItem();
                        item.id = volunteerTalent.talent.memNo;

                        item.imgGubun = image.imgGubun;
                        item.fileName = image.fileName;
                        item.fileName_thumb = image.fileName_thumb;
                        item.type = true;

                        images.add(item);
                    }
                    imageAdapter.notifyDataSetChanged();
                    imagePager.setOffscreenPageLimit(images.size());
                    pageCountText.setText("1/" + images.size());

                    if (images.size() > 0) {
                        pageCountText.setVisibility(View.VISIBLE);
                    } else {
                        pageCountText.setVisibility(View.GONE);
                    }

                    // The emptiness check looks at picture, but the image loaded is picture_thumb.
                    if (TextUtils.isEmpty(volunteerTalent.talent.picture)) {
                        GlideUtils.loadDefaultProfileImage(TalentActivity.this, profileImage);
                    } else {
                        GlideUtils.loadProfileImage(TalentActivity.this, CommonUtils.getShareUrl(volunteerTalent.talent.memNo,
                                volunteerTalent.talent.picture_thumb), profileImage);
                    }

                    abilityIdText.setText(volunteerTalent.talent.nickName +
                            " · 마지막 접속 : " + volunteerTalent.talent.lastAccessDate);

                    double reviewPoint2;
                    reviewPoint2 = Double.valueOf(volunteerTalent.talent.reviewAvgPoint);
                    reviewPoint2 *= 10;

                    levelText.setText((int) reviewPoint2 + "%");
                    workCountText.setText(volunteerTalent.talent.totalWorks + "개");
                    taxText.setText(volunteerTalent.talent.isTaxBill.equals("0") ? "미발행" : "발행");

                    titleText.setText(volunteerTalent.talent.subject);

                    paymentText.setText(CommonUtils.formatNumberWithUnit(volunteerTalent.talent.price, "원"));
                    locationText.setText(volunteerTalent.talent.addrDong);

                    // The distance is parsed as a double and truncated to whole meters. Under 1000
                    // m it shows meters; otherwise it shows whole kilometers, rounded down: 850
                    // shows "850m" and 1500 shows "1km".
                    int distance = (int) Double.valueOf(volunteerTalent.talent.distance).doubleValue();
                    int distanceKm = distance / 1000;
                    if (distanceKm == 0) {
                        distanceText.setText(distance + "m");
                    } else {
                        distanceText.setText(distanceKm + "km");
                    }

                    explainText.setText(volunteerTalent.talent.contents);

                    StringBuilder builder = new StringBuilder();
                    if (volunteerTalent.talent.tags.length() > 0) {
                        for (String str : volunteerTalent.talent.tags.split(" ")) {
                            builder.append("#").append(str).append(" ");
                        }
                    }
                    tagText.setText(builder.toString());

                    prices.clear();
                    prices.addAll(volunteerTalent.talent.TalentPrices);
                    if (prices.size() == 0) {
                        // 가격 목록이 비어 있으면 기본 가격으로 추가
                        TalentDetailResponse.TalentPrice price = new TalentDetailResponse.TalentPrice();
                        price.priceName = volunteerTalent.talent.priceName;
                        price.price = volunteerTalent.talent.price;
                        price.priceCont = volunteerTalent.talent.priceCont;
                        price.workDay = volunteerTalent.talent.workDay;

                        prices.add(price);
                    }
                    priceAdapter.notifyDataSetChanged();
                    adjustPriceListHeight();
                    // The price section is collapsed after its height is set, so the first tap
                    // expands it to the full measured height.
                    priceListLayout.setVisibility(View.GONE);

                    // Entries are appended to whatever the spinner already holds, without clearing
                    // it first.
                    spinnerAdapter.addAll(buildPriceNames());
                    spinnerAdapter.notifyDataSetChanged();
                    asRefundText.setText(volunteerTalent.talent.asRefund);

                    scrollView.setVisibility(View.VISIBLE);
                    break;

                // Rebuilds the remark rows and the count the same way as the detail load. It then
                // copies the new list into talentDetail.TalentRemarks, because remarkClickListener
                // looks rows up there by position.
                case "api/Report/remark/talent/%s":
                    ReviewResponse remarkListResponse = gson.fromJson(base.Result, ReviewResponse.class);

                    if (remarkListResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, remarkListResponse.msg);
                        return;
                    }

                    remarks.clear();
                    int remarkCount = 0;
                    for (int i = 0; i < remarkListResponse.data.size(); i++) {
                        if (remarkListResponse.data.get(i).Level.equals("0")) {
                            remarkCount++;
                        }
                        remarks.add(remarkListResponse.data.get(i));
                    }
                    remarkAdapter.notifyDataSetChanged();

                    commentTitle.setText("댓글 " + remarkCount);
                    if (remarks.size() > 0) {
                        commentEmptyText.setVisibility(View.GONE);
                    } else {
                        commentEmptyText.setVisibility(View.VISIBLE);
                    }

                    // 상세 데이터의 댓글 목록도 갱신
                    talentDetail.TalentRemarks.clear();
                    talentDetail.TalentRemarks.addAll(remarkListResponse.data);
                    break;

                // The list is reloaded whether or not the delete succeeded; a failure also shows
                // the server message.
                case "api/Report/remark/talent?remarkNo=%s":
                    DefaultResponse deleteRemarkResponse = gson.fromJson(base.Result, DefaultResponse.class);
                    if (deleteRemarkResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, deleteRemarkResponse.msg);
                    }

                    // 실패 여부와 상관없이 댓글 목록 다시 요청
                    requestRemarks();
                    break;

                // Copies the fresh member data into three stored records: nickname, picture and
                // provider into the login basics, bank fields into the account, and identity and
                // company data into a newly built Confirm that replaces the saved one.
                case "api/member/memInfoTalent":
                    MemberMyInfoResponse memberInfo = gson.fromJson(base.Result, MemberMyInfoResponse.class);

                    if (memberInfo.code.equals("failed")) {
                        return;
                    }

                    // 저장된 회원 정보 갱신
                    LoginBasicData basic = AppPreferences.loadLoginBasic(TalentActivity.this);
                    basic.nickName = memberInfo.data.member.nickName;
                    basic.profileName = memberInfo.data.member.picture;
                    basic.thirdPartyProvider = memberInfo.data.member.thirdPartyProvider;
                    AppPreferences.saveLoginBasic(TalentActivity.this, basic);

                    AccountItem account = AppPreferences.loadAccount(TalentActivity.this);
                    account.accBankNo = memberInfo.data.memConfig.accBankNo;
                    account.accNo = memberInfo.data.memConfig.accNo;
                    account.accOwner = memberInfo.data.memConfig.accOwner;
                    AppPreferences.saveAccount(TalentActivity.this, account);

                    ConfirmInfo.Confirm confirm = new ConfirmInfo.Confirm();
                    confirm.memberInfo = new ConfirmInfo.Individual();
                    confirm.memberInfo.name = memberInfo.data.member.name;
                    confirm.memberInfo.mobileNo = memberInfo.data.member.mobileNo;
                    confirm.memberInfo.realConfValue = memberInfo.data.member.realConfValue;
                    confirm.memberInfo.realConfDate = memberInfo.data.member.realConfDate;

                    confirm.memType = memberInfo.data.member.memType;
                    confirm.companyInfo = memberInfo.data.memComTax;

                    AppPreferences.saveConfirm(TalentActivity.this, confirm);
                    break;
            }
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter puts each page's index in the view tag; the gallery gets the whole list
            // and opens at that index.
            int pos = (Integer) view.getTag();

            Intent intent2 = new Intent(TalentActivity.this, GalleryActivity.class);
            intent2.putExtra("image", images);
            intent2.putExtra("position", pos);
            startActivity(intent2);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pages are zero-based, so the counter adds one: the third page shows "3/N".
            pageCountText.setText((position + 1) + "/" + images.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Picking an option clears the spinner's text, shows the product row and replaces any earlier
     * selection with a new item of count 1. Integer.parseInt accepts only a plain integer string
     * such as "15000" and throws on anything else.
     */
    private AdapterView.OnItemClickListener priceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            productSpinner.setText("");
            productLayout.setVisibility(View.VISIBLE);

            TalentDetailResponse.TalentPrice item = prices.get(position);

            buyItem = new TalentBuyItem();
            buyItem.priceName = item.priceName;
            buyItem.buyCnt = 1;
            buyItem.price = Integer.parseInt(item.price);

            buyItem.memNo = AppPreferences.loadLogin(TalentActivity.this).memNo;
            buyItem.talentNo = talentNo;
            // The subject is read back from the title view, which the response handlers have
            // already filled.
            buyItem.subject = titleText.getText().toString();

            buyItem.priceCont = item.priceCont;
            buyItem.workDay = item.workDay;

            buyItem.code = "3001";

            updatePriceText();
        }
    };

    private View.OnClickListener remarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows are looked up in talentDetail.TalentRemarks by the tag position, which matches
            // the adapter rows because the remark refresh copies the same list into it.
            final int position = (int) v.getTag();
            final TalentDetailResponse.TalentRemark comment = talentDetail.TalentRemarks.get(position);

            Intent intent;
            switch (v.getId()) {
                case R.id.adapter_review_reply_btn:
                    // 답글은 그냥 무조건 추가 Comment
                    intent = new Intent(TalentActivity.this, ReviewWriteActivity.class);

                    intent.putExtra("talentNo", talentNo);
                    intent.putExtra("this", comment);
                    intent.putExtra("insert", true);

                    startActivityForResult(intent, 2024);
                    break;

                case R.id.adapter_review_update_btn:
                    intent = new Intent(TalentActivity.this, ReviewWriteActivity.class);
                    intent.putExtra("talentNo", talentNo);

                    // When the edited remark is a reply (Level "1") and the row just above it is a
                    // top-level comment, that comment is passed as "comment". Rows [comment,
                    // reply] editing position 1 pass row 0; a reply under another reply gets no
                    // parent.
                    if (comment.Level.equals("1") && talentDetail.TalentRemarks.size() > 1) {
                        if (talentDetail.TalentRemarks.get(position - 1).Level.equals("0")) {
                            intent.putExtra("comment", talentDetail.TalentRemarks.get(position - 1));
                        }
                    }

                    intent.putExtra("this", comment);

                    startActivityForResult(intent, 2024);
                    break;

                case R.id.adapter_review_delete_btn:
                    // Deletion runs only from the dialog's confirm button; its response reloads
                    // the remark list.
                    ShowDialog.showWarningDialog(TalentActivity.this, "삭제하시겠습니까?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();

                            deleteRemark(comment.remarkNo);
                        }
                    }, "닫기", "삭제");
                    break;
            }
        }
    };

    /**
     * Handles the bottom trade bar and the option panel above it. Call, chat and buy need a login
     * and pass CommonUtils.checkAuthRequired; a true result from that stops the action.
     */
    private View.OnClickListener tradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.talent_trade_bottom_call:
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(TalentActivity.this).memNo)) {
                        goToLogin();
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(TalentActivity.this)) {
                        return;
                    }

                    requestCall();
                    break;

                case R.id.talent_trade_bottom_talk:
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(TalentActivity.this).memNo)) {
                        goToLogin();
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(TalentActivity.this)) {
                        return;
                    }

                    // 채팅을 신청한다
                    Intent chatIntent = new Intent(TalentActivity.this, ChatDetailActivity.class);
                    // Chat opens with an empty SessionID, together with the seller's memNo and
                    // nickname.
                    chatIntent.putExtra("memNo", talentDetail.memNo);
                    chatIntent.putExtra("SessionID", "");
                    chatIntent.putExtra("nickName", talentDetail.nickName);
                    startActivity(chatIntent);
                    break;

                case R.id.talent_trade_bottom_buy_btn:
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(TalentActivity.this).memNo)) {
                        goToLogin();
                        return;
                    }

                    // Buy checks, in order: login, the buyer's strike date, the buyer's auth,
                    // whether the seller is authenticated, and whether the seller is struck out.
                    // Only after all of them does a selected option go to payment; with no option
                    // selected, the panel opens instead.
                    if (memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(TalentActivity.this, memInfo.strikeEndDate);
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(TalentActivity.this)) {
                        return;
                    }

                    // 판매자 인증 및 제재 여부 확인
                    if (talentDetail.isAuthed.equals("0")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, getString(R.string.trade_confirm_check));
                        return;
                    }

                    if (talentDetail.isStrikeout.equals("1")) {
                        ShowDialog.showWarningDialog(TalentActivity.this, getString(R.string.trade_strike_check));
                        return;
                    }

                    if (buyItem != null) {
                        Intent intent = new Intent(TalentActivity.this, PaymentActivity.class);
                        intent.putExtra("buy", buyItem);
                        startActivity(intent);
                        return;
                    }

                    buyBackground.setVisibility(View.VISIBLE);
                    tradeTopBody.setVisibility(View.VISIBLE);
                    break;

                case R.id.talent_trade_top_header:
                    // The header arrow toggles the panel body and the dim overlay together, so the
                    // two stay in step.
                    if (tradeTopBody.getVisibility() == View.GONE) {
                        tradeTopBody.setVisibility(View.VISIBLE);
                        buyBackground.setVisibility(View.VISIBLE);
                    } else {
                        tradeTopBody.setVisibility(View.GONE);
                        buyBackground.setVisibility(View.GONE);
                    }
                    break;

                case R.id.talent_trade_top_product_minus:
                    // The count never drops below 1 on minus; plus has no upper bound.
                    if (buyItem.buyCnt > 1) {
                        --buyItem.buyCnt;
                    }
                    updatePriceText();
                    break;

                case R.id.talent_trade_top_product_plus:
                    ++buyItem.buyCnt;
                    updatePriceText();
                    break;

                case R.id.talent_trade_top_product_del:
                    productLayout.setVisibility(View.GONE);
                    // Clearing buyItem means the next buy tap reopens the option panel instead of
                    // going to payment.
                    buyItem = null;
                    break;

                case R.id.talent_detail_buy_background:
                    buyBackground.setVisibility(View.GONE);
                    tradeTopBody.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Handles the volunteer screen's cancel, update and next buttons.
     */
    private View.OnClickListener volunteerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.talent_volunteer_cancel_btn:
                    // The application is cancelled only after confirmation; success jumps to the
                    // main screen's volunteer tab with a cleared back stack.
                    ShowDialog.showWarningDialog(TalentActivity.this, "취소하시겠습니까?",
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestCancelApply();
                        }
                    }, getString(R.string.cancel), getString(R.string.ok));
                    break;

                case R.id.talent_volunteer_update_btn:
                    if (memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(TalentActivity.this, memInfo.strikeEndDate);
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(TalentActivity.this)) {
                        return;
                    }

                    // 변경 페이지 이동
                    Intent updateIntent = new Intent(TalentActivity.this, VolunteerRegisterActivity.class);
                    // Opens the register screen with the talent data and type true; there is no
                    // result code, so this screen does not reload when it returns.
                    updateIntent.putExtra("talentData", volunteerTalent.talent);
                    updateIntent.putExtra("type", true);
                    startActivity(updateIntent);
                    break;

                case R.id.talent_volunteer_next_btn:
                    // With payment info present, the next step opens the buy detail as a sale;
                    // without it, the tap only reloads the volunteer detail.
                    if (volunteerTalent.paymentInfo != null) {
                        // 구매 넘어가기
                        Intent intent = new Intent(TalentActivity.this, TalentBuyDetailActivity.class);
                        intent.putExtra("type", "sale");
                        intent.putExtra("buyNo", volunteerTalent.paymentInfo.buyNo);
                        intent.putExtra("next", true);
                        startActivity(intent);
                        return;
                    }

                    requestVolunteerDetail();
                    break;
            }
        }
    };

    /**
     * Shows the chosen option's name, its count and the total in int arithmetic without a unit:
     * 15000 × 3 shows 45000 through formatNumberWithUnit.
     */
    private void updatePriceText() {
        productTitle.setText(buyItem.priceName);
        productCount.setText(String.valueOf(buyItem.buyCnt));
        productPrice.setText(CommonUtils.formatNumberWithUnit(String.valueOf(buyItem.price * buyItem.buyCnt), ""));
    }

    /**
     * Builds one label per price in list order, with the formatted price in parentheses, so
     * spinner position i always matches prices.get(i).
     */
    private List<String> buildPriceNames() {
        List<String> priceNames = new ArrayList<>();
        for (int i = 0; i < prices.size(); i++) {
            priceNames.add(prices.get(i).priceName + " (" + CommonUtils.formatNumberWithUnit(prices
                    .get(i).price, "원") + ")");
        }
        return priceNames;
    }

    /**
     * Updates only the button's selected state and a toast whose flag follows the new favorite
     * state; nothing is sent to the server.
     */
    private void updateZzimState() {
        // UI만 최신화 시킨다
        CustomToast toast = new CustomToast(this);
        if (zzimNo.equals("0")) {
            zzimButton.setSelected(false);

            toast.showToast(0, false);
        } else {
            zzimButton.setSelected(true);

            toast.showToast(0, true);
        }
    }

    // 리스트뷰 안에 리스트뷰 높이 조절
    private void adjustPriceListHeight() {
        // A ListView inside a ScrollView would show about one row, so this sums the height of
        // every row and sets that as the list's fixed height. Each row is measured with the list's
        // width as an upper bound and height spec 0, which means unspecified.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                priceListView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < priceAdapter.getCount(); i++) {
            View listItem = priceAdapter.getView(i, null, priceListView);
            listItem.measure(widthMeasureSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = priceListView.getLayoutParams();
        // Dividers are added between rows only: three rows of 60 px with a 1 px divider give 180 +
        // 2 = 182 px.
        params.height = totalHeight + (priceListView.getDividerHeight() * (priceAdapter.getCount() - 1));
        priceListView.setLayoutParams(params);
        priceListView.requestLayout();
    }

    /**
     * The action is chosen from talentDetail.state when the confirm button is pressed, not when
     * the dialog opens.
     */
    private void showConfirmDialog(String body, String right) {
        ShowDialog.showWarningDialog(this, body, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog.closeWarningDialog();

                if (talentDetail.state.equals("4")) {
                    changeTalentState("resume");
                } else if (talentDetail.state.equals("5")) {
                    changeTalentState("stop");
                }
            }
        }, getString(R.string.cancel), right);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same result logic as the header back button.
        finishWithResult();
    }

    private void finishWithResult() {
        // A caller that passed a non-empty "action" extra gets RESULT_OK back; all other callers
        // get RESULT_CANCELED.
        String action = getIntent().getStringExtra("action");
        if (TextUtils.isEmpty(action)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
