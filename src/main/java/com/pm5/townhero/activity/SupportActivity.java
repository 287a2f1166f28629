/*
 * Shows one help request in detail and lets the viewer act on it: bookmark it with the zzim
 * toggle, share it, report or call its owner, chat, volunteer for it, buy the linked talent, or,
 * as its owner, edit, end or delete it. The "talentNo" extra picks one of two modes. Without it,
 * the plain detail endpoint fills helpDetail. With it, the MY endpoint fills volunteerDetail and
 * reveals the price and payment sections. Requests go to the shared RequestManager, and one
 * responseListener, attached only while the activity is resumed, routes each reply by its cmd key
 * into view updates. Child screens report back through onActivityResult, which reloads the detail
 * or closes the input panel.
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.ImagePagerAdapter;
import com.pm5.townhero.adapter.TalentBuyPayAdapter;
import com.pm5.townhero.custom.CustomDialogShare;
import com.pm5.townhero.custom.CustomListView;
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
import com.pm5.townhero.model.response.HelpDetailResponse;
import com.pm5.townhero.model.response.HelpRequestDetailVolunteerResponse;
import com.pm5.townhero.model.response.MemInfoResponse;
import com.pm5.townhero.model.response.MemberMyInfoResponse;
import com.pm5.townhero.model.response.TalentManagerResponse;
import com.pm5.townhero.model.response.TelResponse;
import com.pm5.townhero.model.response.ZzimOkResponse;
import com.pm5.townhero.model.response.item.TalentBuyPay;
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
import java.util.Date;

/**
 * Extends BaseActivity. The fields hold the loaded detail in one of two shapes, plus the lists
 * behind the image pager, the talent spinner and the payment list. The adapters over those lists
 * are built once in initViews and refreshed in place by notifyDataSetChanged whenever a response
 * refills a list.
 */
public class SupportActivity extends BaseActivity {

    /**
     * Tag passed to every Logger call. getSimpleName is evaluated on the runtime class, so a
     * subclass would log under its own name.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * Read from the "next" extra in onCreate, defaulting to true. When false, taps on the profile
     * image or the rating row do nothing instead of opening UserProfileActivity.
     */
    private boolean nextEnabled = true;
    /**
     * Makes onResume load the detail only on the first resume. Later resumes, such as returning
     * from a child screen, keep the shown data; reloads then come from onActivityResult or from a
     * response handler.
     */
    private boolean firstLoad = true;

    /**
     * Id of the help request, taken from the "helpNo" extra. It is formatted into the help-request
     * and zzim-add URLs and into all three share links.
     */
    private String helpNo;
    /**
     * Mode switch for the whole screen. Empty selects the plain help-request view. Non-empty
     * selects the MY endpoint, hides the zzim and share buttons in initViews and makes responses
     * fill volunteerDetail.
     */
    private String talentNo;
    /**
     * Set from the payment screen's "payment" extra after a successful purchase and reset to null
     * just before each new purchase starts. A non-empty value makes goBack report RESULT_OK to the
     * caller.
     */
    private String paymentNo;
    /**
     * Server id of the current zzim, where "0" means none. The zzim button adds when it is "0" and
     * deletes this id otherwise. Both zzim responses write it back before updateZzimState redraws
     * the button.
     */
    private String zzimNo = "0";
    /**
     * Copied from the plain detail response. A value of "1" stops the next button with the
     * already-applied warning.
     */
    private String isMyApply;

    /**
     * Filled by the plain detail response. Map, report, profile and call read it first and fall
     * back to volunteerDetail when it is still null.
     */
    private HelpDetailResponse.HelpDetail helpDetail;
    /**
     * Filled by the MY detail response. Its talent holds the owner, price and location used by the
     * call, chat, buy and detail buttons of the trade layouts.
     */
    private HelpRequestDetailVolunteerResponse.HelpRequestDetailVolunteer volunteerDetail;

    /**
     * Talents from requestTalentList, kept in the same order as the titles put into talentAdapter,
     * so a spinner position indexes straight into this list when the next button builds its
     * intent.
     */
    private ArrayList<TalentManagerResponse.TalentManagerItem> talentList = new ArrayList<>();

    /**
     * Position last picked in the product spinner. It starts at 0 and is read only when the
     * spinner layout is visible and its text is non-empty.
     */
    private int selectedTalentIndex = 0;

    /**
     * Shared by reference with imagePagerAdapter and sent whole to GalleryActivity. Each detail
     * response clears and refills this same list object and then notifies the adapter, so the
     * pager and the list never diverge.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    private ImagePagerAdapter imagePagerAdapter;

    /**
     * Holds only the talent subjects shown by productSpinner. It is created empty in initViews and
     * filled from the talent list response.
     */
    private ArrayAdapter<String> talentAdapter;

    /**
     * Backing list for paymentAdapter. It is replaced in place from the MY detail response's
     * payment info.
     */
    private ArrayList<TalentBuyPay> paymentList = new ArrayList<>();
    private TalentBuyPayAdapter paymentAdapter;

    /**
     * Member info attached to detail responses. A non-empty strikeEndDate makes the next, update
     * and buy actions show the report dialog instead of going on. While it is still null, those
     * checks are skipped.
     */
    private MemInfoResponse memInfo;


    //region - ui

    private CustomDialogShare shareDialog;

    /**
     * Receives Facebook SDK results. onActivityResult forwards every result to it, so the outcome
     * of a Facebook share reaches the SDK.
     */
    private com.facebook.CallbackManager facebookCallbackManager;
    /**
     * Created once in onCreate and reused each time the Facebook option of the share dialog is
     * tapped.
     */
    private com.facebook.share.widget.ShareDialog facebookShareDialog;

    /**
     * Scrolled back to the top at the end of initViews.
     */
    private ScrollView scrollView;

    /**
     * Map, zzim and report buttons are hidden when the logged-in member owns the request. The zzim
     * and share buttons are hidden in MY mode.
     */
    private ImageView mapButton;
    private ImageView zzimButton;
    private ImageView shareButton;
    private ImageView reportButton;

    private ImageView profileImage;
    private TextView nicknameText;

    /**
     * Pages over imageItems through imagePagerAdapter. The count label below it tracks the
     * selected page.
     */
    private ViewPager viewPager;
    private TextView viewPagerCount;

    /**
     * The arrow's selected state mirrors whether abilityDownLayout is expanded. Both start
     * collapsed.
     */
    private ImageView abilityUpDownIcon;
    private LinearLayout abilityDownLayout;

    private TextView levelText;
    private TextView workCountText;

    private TextView titleText;
    private TextView locationText;
    private TextView distanceText;

    private TextView explainContent;

    /**
     * Visible by default and hidden by the MY detail response, which has no time to show.
     */
    private LinearLayout dateLayout;
    private TextView dateContent;

    private TextView publishContent;

    private TextView tagsText;

    private ScaleRatingBar ratingBar;
    private TextView ratingCount;

    /**
     * Price and refund section, shown only in MY mode.
     */
    private LinearLayout youInfoLayout;

    private TextView priceName;
    private TextView priceWon;
    private TextView priceWork;
    private TextView priceContent;

    private TextView asContent;

    /**
     * Full-screen layer shown behind the open input panel; tapping it closes the panel. It opens
     * and closes together with inputTopBody, secondLayout and the header's selected state.
     */
    private View inputScreen;

    /**
     * The top and bottom input layouts are shown to visitors who do not own the request and hidden
     * for owners and in MY mode.
     */
    private LinearLayout inputTopLayout;
    private LinearLayout inputBottomLayout;

    private ImageView inputTopHeader;
    private LinearLayout inputTopBody;

    /**
     * The second radio button reveals the product spinner. That visibility then decides both
     * whether a talent must be chosen and whether its talentNo is sent to
     * VolunteerRegisterActivity.
     */
    private RadioGroup radioGroup;

    private RelativeLayout productSpinnerLayout;
    private BetterSpinner productSpinner;

    private LinearLayout secondLayout;

    /**
     * Owner-only delete, update and end buttons, shown when the request's memNo matches the
     * logged-in member.
     */
    private LinearLayout meLayout;

    /**
     * Payment rows and totals, shown in MY mode only once payment info exists.
     */
    private LinearLayout paymentInfoLayout;

    private TextView totalPriceText;
    private TextView totalSaveText;

    /**
     * Shown in MY mode while there is no payment info yet, offering call, chat and buy.
     */
    private LinearLayout tradeBeforeLayout;
    /**
     * Shown in MY mode once payment info exists, offering call, chat and the purchase detail.
     */
    private LinearLayout tradeAfterLayout;

    /**
     * Owner's edit and end buttons. Both are hidden once the request's state is "6".
     */
    Button updateButton;
    Button endButton;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_support);

        Logger.logInfo(logTag, 1, "onCreate");

        // Both ids come from the launching intent. talentNo is never changed afterwards, so the
        // mode chosen here holds for the life of the screen.
        helpNo = getIntent().getStringExtra("helpNo");
        talentNo = getIntent().getStringExtra("talentNo");

        // Defaults to true when the extra is absent.
        nextEnabled = getIntent().getBooleanExtra("next", true);

        // The Facebook callback manager and share dialog must exist before any result can arrive
        // in onActivityResult, which uses the manager on every call.
        facebookCallbackManager = com.facebook.CallbackManager.Factory.create();
        facebookShareDialog = new com.facebook.share.widget.ShareDialog(this);

        // Builds the views only. The network load waits for onResume so that the response listener
        // is attached before any reply can come back.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.logInfo(logTag, 1, "onResume");

        // Attached here and removed in onPause, so the listener is registered only while the
        // activity is resumed.
        RequestManager.getInstance(this).addListener(responseListener);

        // Clearing the flag before the request keeps later resumes from reloading.
        if (firstLoad) {
            firstLoad = false;
            // An empty talentNo loads the plain help request; otherwise the MY variant with the
            // talent is loaded.
            if (TextUtils.isEmpty(talentNo)) {
                requestHelpDetail();
            } else {
                requestMyHelpDetail();
            }
        }
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, matching the registration in onResume.
        RequestManager.getInstance(this).removeListener(responseListener);

        Logger.logInfo(logTag, 1, "onPause");

        super.onPause();
    }

    /**
     * Looks up every view, wires the click listeners and sets the starting visibility. The
     * mode-specific sections start GONE and are revealed only by the detail response handlers.
     * Must run after setContentView and before the first request, since the response handlers
     * write into these fields.
     */
    private void initViews() {
        // The back button shares detailClickListener with map, zzim, share and report; the
        // listener tells them apart by view id.
        findViewById(R.id.help_request_detail_view_back_btn).setOnClickListener(detailClickListener);

        mapButton = (ImageView) findViewById(R.id.help_request_detail_view_map_btn);
        mapButton.setOnClickListener(detailClickListener);

        zzimButton = (ImageView) findViewById(R.id.help_request_detail_view_zzim_btn);
        zzimButton.setOnClickListener(detailClickListener);

        shareButton = (ImageView) findViewById(R.id.help_request_detail_view_share_btn);
        shareButton.setOnClickListener(detailClickListener);

        reportButton = (ImageView) findViewById(R.id.help_request_detail_view_report_btn);
        reportButton.setOnClickListener(detailClickListener);

        scrollView = (ScrollView) findViewById(R.id.help_request_detail_view_scroll_view);

        profileImage = (ImageView) findViewById(R.id.help_request_detail_view_profile_image);
        profileImage.setOnClickListener(profileClickListener);
        nicknameText = (TextView) findViewById(R.id.help_request_detail_view_id_layout);

        // The adapter wraps the imageItems list itself, so refilling that list and calling
        // notifyDataSetChanged is enough to update the pager.
        imagePagerAdapter = new ImagePagerAdapter(this, imageItems);
        imagePagerAdapter.setClickListener(imageClickListener);
        viewPager = (ViewPager) findViewById(R.id.help_request_detail_view_view_pager);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPagerCount = (TextView) findViewById(R.id.help_request_detail_view_view_pager_count);

        // The ability header and the rating row share profileClickListener with the profile image.
        // The header toggles the ability section, while the profile image and rating row open the
        // profile.
        findViewById(R.id.help_request_detail_view_ability_up_layout).setOnClickListener(profileClickListener);
        abilityUpDownIcon = (ImageView) findViewById(R.id.help_request_detail_view_ability_up_down);
        abilityDownLayout = (LinearLayout) findViewById(R.id.help_request_detail_view_ability_down_layout);
        // Starts collapsed, so the first tap on the ability header expands it.
        abilityDownLayout.setVisibility(View.GONE);
        levelText = (TextView) findViewById(R.id.help_request_detail_view_level);
        workCountText = (TextView) findViewById(R.id.help_request_detail_view_work_count);

        titleText = (TextView) findViewById(R.id.help_request_detail_view_title_text);
        titleText.setTypeface(CommonUtils.getAppTypeface(this));
        locationText = (TextView) findViewById(R.id.help_request_detail_view_location_text);
        distanceText = (TextView) findViewById(R.id.help_request_detail_view_distance_text);

        TextView explainTitle = (TextView) findViewById(R.id.help_request_detail_view_explain_title);
        explainTitle.setTypeface(CommonUtils.getAppTypeface(this));
        explainContent = (TextView) findViewById(R.id.help_request_detail_view_explain_content);

        dateLayout = (LinearLayout) findViewById(R.id.help_request_detail_view_date_layout);
        // Forced visible here; only the MY response hides it again.
        dateLayout.setVisibility(View.VISIBLE);
        TextView dateTitle = (TextView) findViewById(R.id.help_request_detail_view_date_title);
        dateTitle.setTypeface(CommonUtils.getAppTypeface(this));
        dateContent = (TextView) findViewById(R.id.help_request_detail_view_date_content);

        TextView publishTitle = (TextView) findViewById(R.id.help_request_detail_view_publish_title);
        publishTitle.setTypeface(CommonUtils.getAppTypeface(this));
        publishContent = (TextView) findViewById(R.id.help_request_detail_view_publish_content);

        tagsText = (TextView) findViewById(R.id.help_request_detail_view_tag_text);

        findViewById(R.id.support_default_info_rating_layout).setOnClickListener(profileClickListener);
        TextView ratingTitle = (TextView) findViewById(R.id.support_default_info_rating_main);
        ratingTitle.setTypeface(CommonUtils.getAppTypeface(this));
        ratingBar = (ScaleRatingBar) findViewById(R.id.support_default_info_rating_bar);
        ratingCount = (TextView) findViewById(R.id.support_default_info_rating_count);

        youInfoLayout = (LinearLayout) findViewById(R.id.support_you_info_layout);
        youInfoLayout.setVisibility(View.GONE);

        TextView priceTitle = (TextView) findViewById(R.id.support_you_info_price_main);
        priceTitle.setTypeface(CommonUtils.getAppTypeface(this));
        priceName = (TextView) findViewById(R.id.support_you_info_price_name);
        priceWon = (TextView) findViewById(R.id.support_you_info_price_won);
        priceWork = (TextView) findViewById(R.id.support_you_info_price_work);
        priceContent = (TextView) findViewById(R.id.support_you_info_price_content);

        TextView asTitle = (TextView) findViewById(R.id.support_you_info_as_main);
        asTitle.setTypeface(CommonUtils.getAppTypeface(this));
        asContent = (TextView) findViewById(R.id.support_you_info_as_content);

        inputScreen = findViewById(R.id.support_input_screen);
        // The overlay and the whole input panel start hidden until a detail response decides who
        // the viewer is.
        inputScreen.setVisibility(View.GONE);
        inputScreen.setOnClickListener(inputClickListener);

        inputTopLayout = (LinearLayout) findViewById(R.id.support_input_top_layout);
        inputTopLayout.setVisibility(View.GONE);

        inputTopHeader = (ImageView) findViewById(R.id.support_input_top_header);
        inputTopHeader.setOnClickListener(inputClickListener);
        inputTopBody = (LinearLayout) findViewById(R.id.support_input_top_body);
        inputTopBody.setOnClickListener(inputClickListener);
        // The body stays closed until the header or the support button opens it.
        inputTopBody.setVisibility(View.GONE);

        radioGroup = (RadioGroup) findViewById(R.id.support_input_radio_group);
        radioGroup.setOnCheckedChangeListener(radioCheckListener);

        productSpinnerLayout = (RelativeLayout) findViewById(R.id.support_input_product_spinner_layout);
        productSpinnerLayout.setVisibility(View.GONE);
        productSpinner = (BetterSpinner) findViewById(R.id.support_input_product_spinner);
        // Created without items; the talent list response fills it with subjects.
        talentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        productSpinner.setAdapter(talentAdapter);
        // Tapping the spinner with no loaded talents only shows a warning. Picks are recorded by
        // spinnerItemListener.
        productSpinner.setOnClickListener(inputClickListener);
        productSpinner.setOnItemClickListener(spinnerItemListener);

        inputBottomLayout = (LinearLayout) findViewById(R.id.support_input_bottom_layout);
        inputBottomLayout.setVisibility(View.GONE);
        findViewById(R.id.support_input_bottom_call_btn).setOnClickListener(inputClickListener);
        findViewById(R.id.support_input_bottom_talk_btn).setOnClickListener(inputClickListener);
        Button supportButton = (Button) findViewById(R.id.support_input_bottom_support_btn);
        supportButton.setTypeface(CommonUtils.getAppTypeface(this));
        supportButton.setOnClickListener(inputClickListener);

        // Opened and closed together with inputTopBody in every path of inputClickListener and in
        // onActivityResult.
        secondLayout = (LinearLayout) findViewById(R.id.support_input_bottom_second_layout);
        secondLayout.setVisibility(View.GONE);
        secondLayout.setOnClickListener(inputClickListener);

        Button cancelButton = (Button) findViewById(R.id.support_input_bottom_cancel_btn);
        cancelButton.setTypeface(CommonUtils.getAppTypeface(this));
        cancelButton.setOnClickListener(inputClickListener);

        Button nextButton = (Button) findViewById(R.id.support_input_bottom_next_btn);
        nextButton.setTypeface(CommonUtils.getAppTypeface(this));
        nextButton.setOnClickListener(inputClickListener);

        meLayout = (LinearLayout) findViewById(R.id.support_me_layout);
        meLayout.setVisibility(View.GONE);

        Button deleteButton = (Button) findViewById(R.id.support_me_del_btn);
        deleteButton.setTypeface(CommonUtils.getAppTypeface(this));
        deleteButton.setOnClickListener(meClickListener);
        // Kept as fields, unlike the delete button, because the detail response hides them when
        // the request's state is "6".
        updateButton = (Button) findViewById(R.id.support_me_update_btn);
        updateButton.setTypeface(CommonUtils.getAppTypeface(this));
        updateButton.setOnClickListener(meClickListener);
        endButton = (Button) findViewById(R.id.support_me_end_btn);
        endButton.setTypeface(CommonUtils.getAppTypeface(this));
        endButton.setOnClickListener(meClickListener);

        paymentInfoLayout = (LinearLayout) findViewById(R.id.help_request_detail_view_payment_info_layout);
        paymentInfoLayout.setVisibility(View.GONE);

        TextView paymentInfoTitle = (TextView) findViewById(R.id.help_request_detail_view_payment_info_text);
        paymentInfoTitle.setTypeface(CommonUtils.getAppTypeface(this));

        CustomListView paymentListView = (CustomListView) findViewById(R.id.help_request_detail_view_payment_info_list_view);
        // The adapter wraps paymentList, which the MY response refills in place.
        paymentAdapter = new TalentBuyPayAdapter(this, paymentList);
        paymentListView.setExpanded(true);
        paymentListView.setAdapter(paymentAdapter);

        TextView totalTitle = (TextView) findViewById(R.id.help_request_detail_view_payment_info_total_title);
        totalTitle.setTypeface(CommonUtils.getAppTypeface(this));
        totalPriceText = (TextView) findViewById(R.id.help_request_detail_view_payment_info_total_price);
        totalSaveText = (TextView) findViewById(R.id.help_request_detail_view_payment_info_total_save);

        tradeBeforeLayout = (LinearLayout) findViewById(R.id.support_trade_before_layout);
        tradeBeforeLayout.setVisibility(View.GONE);
        findViewById(R.id.help_request_detail_view_buy_call_btn).setOnClickListener(buyClickListener);
        findViewById(R.id.help_request_detail_view_buy_talk_btn).setOnClickListener(buyClickListener);
        Button buyButton = (Button) findViewById(R.id.help_request_detail_view_buy_btn);
        buyButton.setTypeface(CommonUtils.getAppTypeface(this));
        buyButton.setOnClickListener(buyClickListener);

        tradeAfterLayout = (LinearLayout) findViewById(R.id.support_trade_after_layout);
        tradeAfterLayout.setVisibility(View.GONE);
        findViewById(R.id.help_request_detail_view_done_call_btn).setOnClickListener(volunteerClickListener);
        findViewById(R.id.help_request_detail_view_done_talk_btn).setOnClickListener(volunteerClickListener);
        Button detailButton = (Button) findViewById(R.id.support_you_buy_detail_btn);
        detailButton.setTypeface(CommonUtils.getAppTypeface(this));
        detailButton.setOnClickListener(volunteerClickListener);

        // In MY mode the zzim and share buttons are hidden. Their handlers work on helpNo as a
        // help request and read helpDetail.
        if (TextUtils.isEmpty(talentNo) == false) {
            zzimButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        // Resets the scroll position after the views are set up.
        scrollView.smoothScrollTo(0, 0);
    }

    //region - click listener

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Handles the top bar. Back goes through goBack so the result code reflects a
            // completed payment or an "action" extra.
            switch (view.getId()) {
                case R.id.help_request_detail_view_back_btn:
                    goBack();
                    break;
                case R.id.help_request_detail_view_map_btn:
                    // Uses the plain detail if loaded, otherwise the talent's location. If neither
                    // has loaded yet, the tap does nothing. The address extra joins the new-style
                    // address and the additional part with a space, for example "Main St 10" plus
                    // "Apt 3" gives "Main St 10 Apt 3".
                    if (helpDetail != null) {
                        Intent mapIntent = new Intent(SupportActivity.this, CurrentGpsActivity.class);
                        mapIntent.putExtra("type", 2);
                        mapIntent.putExtra("latLng", helpDetail.latLng);
                        mapIntent.putExtra("address", helpDetail.addressNew + " " + helpDetail.addressAdd);
                        startActivity(mapIntent);
                    } else if (volunteerDetail != null) {
                        Intent mapIntent = new Intent(SupportActivity.this, CurrentGpsActivity.class);
                        mapIntent.putExtra("type", 2);
                        mapIntent.putExtra("latLng", volunteerDetail.talent.latLng);
                        mapIntent.putExtra("address", volunteerDetail.talent.addressNew + " " + volunteerDetail.talent.addressAdd);
                        startActivity(mapIntent);
                    }
                    break;
                case R.id.help_request_detail_view_zzim_btn:
                    // An empty memNo in the stored login sends the user to LoginActivity. Its
                    // result, under request code 2001, refreshes member info.
                    String loginMemNo = AppPreferences.loadLogin(SupportActivity.this).memNo;
                    if (TextUtils.isEmpty(loginMemNo)) {
                        startLogin();
                        return;
                    }
                    // A non-"0" zzimNo means a zzim exists and is deleted by id. "0" adds one for
                    // this help request. The response handlers then update zzimNo and the button.
                    if (!zzimNo.equals("0")) {
                        deleteZzim();
                    } else {
                        addZzim();
                    }
                    break;
                case R.id.help_request_detail_view_share_btn:
                    // Closes any share dialog still open before building a new one, so only one is
                    // held in shareDialog.
                    shareDialog = CustomDialogShare.closeDialog(shareDialog);
                    // The four listeners are, in order, the Kakao link, SMS, Facebook and close
                    // actions.
                    shareDialog = new CustomDialogShare(SupportActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads helpDetail, so this option relies on the plain detail having
                            // loaded.
                            String subject = helpDetail.subject;
                            String imageUrl = null;
                            // The first request image, if any, becomes the feed thumbnail. With no
                            // images imageUrl stays null.
                            if (helpDetail.HelpReqImgs != null && helpDetail.HelpReqImgs.size() > 0) {
                                imageUrl = CommonUtils.getShareUrl(helpDetail.memNo, helpDetail.HelpReqImgs.get(0).fileName);
                            }

                            LinkObject.Builder builder = LinkObject.newBuilder();
                            // The link carries "H-" followed by helpNo, Base64-encoded without
                            // line breaks. For helpNo "12" the encoded text is "H-12". The SMS and
                            // Facebook options build the same link.
                            String url = "https://share.app.example/applink/" + Base64.encodeToString(("H-" + helpNo).getBytes(), Base64.NO_WRAP);
                            builder.setWebUrl(url);
                            com.kakao.message.template.ContentObject.Builder params = com.kakao.message.template.ContentObject.newBuilder(subject, imageUrl, builder.build());

                            FeedTemplate.Builder localParams = FeedTemplate.newBuilder(params.build());
                            // The feed's button opens the same link as the content.
                            localParams.addButton(new ButtonObject("앱으로 보기", builder.build()));

                            // Sends the feed through KakaoLinkService. Success or failure comes
                            // back to kakaoCallback.
                            com.kakao.kakaolink.v2.KakaoLinkService.getInstance().sendDefault(SupportActivity.this, localParams.build(), kakaoCallback);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds a send intent whose text body holds a fixed bracketed prefix,
                            // the subject and the share link, each on its own line.
                            Intent smsIntent = new Intent(Intent.ACTION_SEND);
                            smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.putExtra("sms_body", "[동네의영웅]\n" + helpDetail.subject + "\nhttps://share.app.example/applink/" + Base64.encodeToString(("H-" + helpNo).getBytes(), Base64.NO_WRAP));

                            // Intent.setType replaces the earlier type, so the intent is finally
                            // sent as an image share.
                            smsIntent.setType("image/jpg");

                            try {
                                // Takes the bitmap shown by the first pager image. If there is no
                                // such view or it does not hold a BitmapDrawable, the exception is
                                // caught below.
                                Bitmap bitmap = ((BitmapDrawable) imagePagerAdapter.getFirstImage().getDrawable()).getBitmap();

                                // The bitmap is written as a JPEG at quality 100 into a new file.
                                // The stream is closed in finally even when compress throws.
                                File file = CommonUtils.createImageFile("/SMS");
                                FileOutputStream outputStream = new FileOutputStream(file);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                } finally {
                                    outputStream.close();
                                }

                                // The file is attached as the stream through the Uri that
                                // CommonUtils.getFileUri builds for it.
                                smsIntent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getFileUri(SupportActivity.this, file));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(smsIntent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Shows the Facebook dialog only if it can show link content.
                            // Otherwise the tap does nothing.
                            if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                                com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder().setContentUrl(Uri.parse("https://share.app.example/applink/" + Base64.encodeToString(("H-" + helpNo).getBytes(), Base64.NO_WRAP))).build();
                                facebookShareDialog.show(content);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The close option dismisses the dialog and stores the result of
                            // closeDialog back into the field.
                            shareDialog = CustomDialogShare.closeDialog(shareDialog);
                        }
                    });
                    shareDialog.show();
                    break;
                case R.id.help_request_detail_view_report_btn:
                    // Reporting requires a login. The reported member is the owner of whichever
                    // detail has loaded.
                    String memNo = AppPreferences.loadLogin(SupportActivity.this).memNo;
                    if (TextUtils.isEmpty(memNo)) {
                        startLogin();
                        return;
                    }
                    if (helpDetail != null) {
                        Intent reportIntent = new Intent(SupportActivity.this, ReportActivity.class);
                        reportIntent.putExtra("memNo", helpDetail.memNo);
                        startActivity(reportIntent);
                    } else if (volunteerDetail != null) {
                        Intent reportIntent = new Intent(SupportActivity.this, ReportActivity.class);
                        reportIntent.putExtra("memNo", volunteerDetail.talent.memNo);
                        startActivity(reportIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the Kakao link result. onSuccess(Object) casts to KakaoLinkResponse and delegates
     * to the typed overload, which does nothing.
     */
    private com.kakao.network.callback.ResponseCallback kakaoCallback = new com.kakao.network.callback.ResponseCallback() {
        @Override
        public void onSuccess(Object o) {
            onSuccess((com.kakao.kakaolink.v2.KakaoLinkResponse) o);
        }

        @Override
        public void onFailure(ErrorResult errorResult) {
            // A failure is logged and its message is shown in a warning dialog.
            Logger.logInfo(logTag, 0, errorResult.toString());
            ShowDialog.showWarningDialog(SupportActivity.this, errorResult.getErrorMessage());
        }

        public void onSuccess(com.kakao.kakaolink.v2.KakaoLinkResponse result) {
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position is zero-based, so selecting the third of five images shows "3/5".
            viewPagerCount.setText((position + 1) + "/" + imageItems.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped view's tag is unboxed to the page position. That position and the whole
            // image list go to GalleryActivity.
            int position = (int) view.getTag();
            Intent imageIntent = new Intent(SupportActivity.this, GalleryActivity.class);
            imageIntent.putExtra("image", imageItems);
            imageIntent.putExtra("position", position);
            startActivity(imageIntent);
        }
    };

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.help_request_detail_view_profile_image:
                case R.id.support_default_info_rating_layout:
                    // Opens the profile of the plain detail's owner, or else the talent's owner.
                    // Nothing happens when navigation is disabled by the "next" extra or no detail
                    // has loaded.
                    if (nextEnabled) {
                        if (helpDetail != null) {
                            Intent profileIntent = new Intent(SupportActivity.this, UserProfileActivity.class);
                            profileIntent.putExtra("memNo", helpDetail.memNo);
                            startActivity(profileIntent);
                        } else if (volunteerDetail != null) {
                            Intent profileIntent = new Intent(SupportActivity.this, UserProfileActivity.class);
                            profileIntent.putExtra("memNo", volunteerDetail.talent.memNo);
                            startActivity(profileIntent);
                        }
                    }
                    break;
                case R.id.help_request_detail_view_ability_up_layout:
                    // Toggles the ability section on its current visibility and keeps the arrow's
                    // selected state in step: GONE expands, anything else collapses.
                    if (abilityDownLayout.getVisibility() == View.GONE) {
                        abilityUpDownIcon.setSelected(true);
                        CommonUtils.expandView(abilityDownLayout);
                    } else {
                        abilityUpDownIcon.setSelected(false);
                        CommonUtils.collapseView(abilityDownLayout);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Handles the visitor input panel. Every path that opens or closes it changes
            // inputTopBody, inputScreen, the header's selected state and secondLayout together.
            switch (view.getId()) {
                case R.id.support_input_top_header:
                    // Opening the panel from its header requires a login. The header tap toggles
                    // between open and closed.
                    String loginMemNo = AppPreferences.loadLogin(SupportActivity.this).memNo;
                    if (TextUtils.isEmpty(loginMemNo)) {
                        startLogin();
                        return;
                    }

                    if (inputTopBody.getVisibility() == View.GONE) {
                        inputTopBody.setVisibility(View.VISIBLE);
                        inputScreen.setVisibility(View.VISIBLE);
                        inputTopHeader.setSelected(true);
                        secondLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputTopBody.setVisibility(View.GONE);
                        inputScreen.setVisibility(View.GONE);
                        inputTopHeader.setSelected(false);
                        secondLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.support_input_product_spinner:
                    // Only warns when no talents are loaded. The dropdown itself is shown by the
                    // spinner.
                    if (talentList.size() == 0) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.register_supernatural_powers_empty));
                    }
                    break;
                case R.id.support_input_bottom_call_btn:
                    String memberNo = AppPreferences.loadLogin(SupportActivity.this).memNo;
                    if (TextUtils.isEmpty(memberNo)) {
                        startLogin();
                        return;
                    }

                    // When CommonUtils.checkAuthRequired returns true, the action stops here.
                    // Otherwise the relay number is requested and dialed from the response.
                    if (CommonUtils.checkAuthRequired(SupportActivity.this))
                        return;

                    callPhone();
                    break;
                case R.id.support_input_bottom_talk_btn:
                    String memNo = AppPreferences.loadLogin(SupportActivity.this).memNo;
                    if (TextUtils.isEmpty(memNo)) {
                        startLogin();
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(SupportActivity.this))
                        return;

                    // Opens a chat with the request owner, passing an empty SessionID and the
                    // owner's nickname.
                    Intent chatIntent = new Intent(SupportActivity.this, ChatDetailActivity.class);
                    chatIntent.putExtra("memNo", helpDetail.memNo);
                    chatIntent.putExtra("SessionID", "");
                    chatIntent.putExtra("nickName", helpDetail.nickName);
                    startActivity(chatIntent);
                    break;
                case R.id.support_input_bottom_support_btn:
                    String memberNo1 = AppPreferences.loadLogin(SupportActivity.this).memNo;
                    if (TextUtils.isEmpty(memberNo1)) {
                        startLogin();
                        return;
                    }

                    // Unlike the header, the support button only opens the panel and never closes
                    // it.
                    if (inputTopBody.getVisibility() == View.GONE) {
                        inputTopBody.setVisibility(View.VISIBLE);
                        inputScreen.setVisibility(View.VISIBLE);
                        inputTopHeader.setSelected(true);
                        secondLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Tapping the overlay and pressing cancel close the panel the same way.
                case R.id.support_input_screen:
                    inputTopBody.setVisibility(View.GONE);
                    inputScreen.setVisibility(View.GONE);
                    inputTopHeader.setSelected(false);
                    secondLayout.setVisibility(View.GONE);
                    break;
                case R.id.support_input_bottom_cancel_btn:
                    inputTopBody.setVisibility(View.GONE);
                    inputScreen.setVisibility(View.GONE);
                    inputTopHeader.setSelected(false);
                    secondLayout.setVisibility(View.GONE);
                    break;
                case R.id.support_input_bottom_next_btn:

                    // Checks run in a fixed order and the first failure shows its message and
                    // stops. The order is: active strike, auth required, owner not authed ("0"),
                    // owner struck out ("1"), already applied, deadline passed, state "-1", state
                    // "6", any state other than "5", and finally no talent chosen while the
                    // spinner is shown.
                    if (memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(SupportActivity.this, memInfo.strikeEndDate);
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(SupportActivity.this))
                        return;

                    if (helpDetail.isAuthed.equals("0")) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.trade_confirm_check));
                        return;
                    }

                    if (helpDetail.isStrikeout.equals("1")) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.trade_strike_check));
                        return;
                    }

                    if (!TextUtils.isEmpty(isMyApply) && isMyApply.equals("1")) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.trade_already_check));
                        return;
                    }

                    // Compares a time from CommonUtils.getNtpTime with the parsed limitDate. If no
                    // time comes back, the deadline check is skipped. For example, a limitDate of
                    // 10:00 and a current time of 10:01 show the date warning.
                    Date curTime = CommonUtils.getNtpTime();
                    if (curTime != null && curTime.after(CommonUtils.parseDateTime(helpDetail.limitDate))) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.trade_date_check));
                        return;
                    }

                    // States "-1" and "6" each get their own message. Any other state except "5"
                    // gets the not-approved message, so only "5" passes.
                    if (helpDetail.state.equals("-1")) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.already_help_request_delete_msg));
                        return;
                    }

                    if (helpDetail.state.equals("6")) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.already_help_request_end_msg));
                        return;
                    }

                    if (helpDetail.state.equals("5") == false) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.not_approval_help_request_msg));
                        return;
                    }

                    // A talent must be chosen only when the second radio option has revealed the
                    // spinner. An empty spinner text means nothing was picked.
                    if (productSpinnerLayout.getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(productSpinner.getText().toString())) {
                            ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.supernatural_powers_select));
                            return;
                        }
                    }

                    Intent volunteerIntent = new Intent(SupportActivity.this, VolunteerRegisterActivity.class);
                    if (productSpinnerLayout.getVisibility() == View.VISIBLE) {
                        // selectedTalentIndex indexes talentList directly because the spinner's
                        // titles were built from it in the same order.
                        volunteerIntent.putExtra("talentNo", talentList.get(selectedTalentIndex).talentNo);
                    }
                    volunteerIntent.putExtra("helpData", helpDetail);
                    // The result arrives under request code 2016. A "finish" value of "left"
                    // closes the input panel.
                    startActivityForResult(volunteerIntent, 2016);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener meClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.support_me_del_btn:
                    // After confirmation, sends the "delete" action. Its success returns a
                    // "delete" flag to the caller and finishes this screen.
                    ShowDialog.showWarningDialog(SupportActivity.this, "삭제하시면 복구할 수 없습니다.\n그래도 삭제하시겠습니까?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowDialog.closeWarningDialog();
                            requestHelpAction("delete");
                        }
                    }, "취소", "삭제");
                    break;
                case R.id.support_me_update_btn:

                    if (memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(SupportActivity.this, memInfo.strikeEndDate);
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(SupportActivity.this))
                        return;

                    // Sends the current helpDetail for editing. A RESULT_OK under request code
                    // 2021 reloads the plain detail.
                    Intent supportIntent = new Intent(SupportActivity.this, SupportInputActivity.class);
                    supportIntent.putExtra("update", helpDetail);
                    startActivityForResult(supportIntent, 2021);
                    break;
                case R.id.support_me_end_btn:
                    // After confirmation, sends the "done" action. Its success reloads the detail,
                    // which hides the update and end buttons if the state is now "6".
                    ShowDialog.showWarningDialog(SupportActivity.this, "정말 종료 처리하시겠습니까?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowDialog.closeWarningDialog();
                            requestHelpAction("done");
                        }
                    }, "취소", "종료");
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener volunteerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Buttons of the after-trade layout, which is shown only when volunteerDetail has
            // payment info.
            switch (view.getId()) {
                case R.id.help_request_detail_view_done_call_btn:
                    callPhone();
                    break;
                case R.id.help_request_detail_view_done_talk_btn:
                    Intent chatIntent = new Intent(SupportActivity.this, ChatDetailActivity.class);
                    chatIntent.putExtra("memNo", volunteerDetail.talent.memNo);
                    chatIntent.putExtra("SessionID", "");
                    chatIntent.putExtra("nickName", volunteerDetail.talent.nickName);
                    startActivity(chatIntent);
                    break;
                case R.id.support_you_buy_detail_btn:
                    Intent buyIntent = new Intent(SupportActivity.this, TalentBuyDetailActivity.class);
                    // Opens the purchase in "buy" view using the buyNo of the loaded payment info.
                    buyIntent.putExtra("buyNo", volunteerDetail.paymentInfo.buyNo);
                    buyIntent.putExtra("type", "buy");
                    startActivity(buyIntent);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Buttons of the before-trade layout, shown in MY mode while there is no payment info.
            switch (view.getId()) {
                case R.id.help_request_detail_view_buy_call_btn:
                    callPhone();
                    break;
                case R.id.help_request_detail_view_buy_talk_btn:
                    Intent chatIntent = new Intent(SupportActivity.this, ChatDetailActivity.class);
                    chatIntent.putExtra("memNo", volunteerDetail.talent.memNo);
                    chatIntent.putExtra("SessionID", "");
                    chatIntent.putExtra("nickName", volunteerDetail.talent.nickName);
                    startActivity(chatIntent);
                    break;
                case R.id.help_request_detail_view_buy_btn:

                    // Like the next button, buying is stopped by an active strike, missing auth,
                    // an unauthed talent owner ("0") or a struck-out one ("1").
                    if (memInfo != null && !TextUtils.isEmpty(memInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(SupportActivity.this, memInfo.strikeEndDate);
                        return;
                    }

                    if (CommonUtils.checkAuthRequired(SupportActivity.this))
                        return;

                    if (volunteerDetail.talent.isAuthed.equals("0")) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.trade_confirm_check));
                        return;
                    }

                    if (volunteerDetail.talent.isStrikeout.equals("1")) {
                        ShowDialog.showWarningDialog(SupportActivity.this, getString(R.string.trade_strike_check));
                        return;
                    }

                    // Cleared before a new purchase, so only a purchase that returns RESULT_OK
                    // sets it again.
                    paymentNo = null;

                    // Builds a one-unit purchase from the talent, charged to the logged-in member.
                    // The price string must parse as an int, since Integer.parseInt throws
                    // otherwise.
                    TalentBuyItem buyItem = new TalentBuyItem();
                    buyItem.priceName = volunteerDetail.talent.priceName;
                    buyItem.buyCnt = 1;
                    buyItem.price = Integer.parseInt(volunteerDetail.talent.price);
                    buyItem.memNo = AppPreferences.loadLogin(SupportActivity.this).memNo;
                    buyItem.talentNo = volunteerDetail.talent.talentNo;
                    buyItem.subject = volunteerDetail.talent.subject;
                    buyItem.priceCont = volunteerDetail.talent.priceCont;
                    buyItem.workDay = volunteerDetail.talent.workDay;
                    buyItem.code = "3001";

                    Intent paymentIntent = new Intent(SupportActivity.this, PaymentActivity.class);
                    paymentIntent.putExtra("buy", buyItem);
                    // A RESULT_OK under request code 2022 stores the payment id and reloads the
                    // detail in the current mode.
                    startActivityForResult(paymentIntent, 2022);
                    break;
                default:
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            // The first radio hides the spinner and the second shows it. The spinner's visibility
            // is the only record of the choice.
            switch (checkId) {
                case R.id.support_input_first_radio_btn:
                    productSpinnerLayout.setVisibility(View.GONE);
                    break;
                case R.id.support_input_second_radio_btn:
                    productSpinnerLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener spinnerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logInfo(logTag, 0, "OnItemClickListener");
            // Stores the picked position for use when the next button builds its intent.
            selectedTalentIndex = position;
        }
    };

    //endregion

    //region - util

    private void startLogin() {
        // Every login prompt on this screen goes through here with type "support" and request code
        // 2001.
        Intent loginIntent = new Intent(SupportActivity.this, LoginActivity.class);
        loginIntent.putExtra("type", "support");
        startActivityForResult(loginIntent, 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded before the switch, for every request code, so Facebook results are never
        // dropped.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // After a login, refreshes the stored member info. If the login screen returned a
            // non-empty "type" extra, it also reloads the plain detail so ownership and zzim state
            // reflect the new member.
            case 2001:
                if (resultCode == RESULT_OK) {
                    requestMemberInfo();

                    if (TextUtils.isEmpty(data.getStringExtra("type")) == false)
                        requestHelpDetail();
                }
                break;
            // A "left" value from VolunteerRegisterActivity closes the input panel, leaving the
            // detail as it was.
            case 2016:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("finish").equals("left")) {
                        inputTopBody.setVisibility(View.GONE);
                        inputScreen.setVisibility(View.GONE);
                        inputTopHeader.setSelected(false);
                        secondLayout.setVisibility(View.GONE);
                    }
                }
                break;
            // The payment id is kept only if data came back. The reload follows the screen's mode,
            // so the after-trade layout can appear once payment info exists.
            case 2022:
                if (resultCode == RESULT_OK) {
                    if (data != null)
                        paymentNo = data.getStringExtra("payment");

                    if (TextUtils.isEmpty(talentNo)) {
                        requestHelpDetail();
                    } else {
                        requestMyHelpDetail();
                    }
                }
                break;
            case 2021:
                // 요청 수정 후 상세 다시 요청
                if (resultCode == RESULT_OK) {
                    // Reloads the plain detail whatever the mode.
                    requestHelpDetail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cmd string is the key the response switch matches against X_HERO, so it must stay
     * identical to that case label.
     */
    private void requestHelpDetail() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/HelpReq/%s", helpNo);
        request.cmd = "api/HelpReq/%sGET";
        sendRequest(request);
    }

    private void requestMyHelpDetail() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // For helpNo "12" and talentNo "7", the URL is "api/HelpReq/MY/12?talentNo=7". The cmd
        // keeps the unformatted template as its routing key.
        request.url = String.format("api/HelpReq/MY/%s?talentNo=%s", helpNo, talentNo);
        request.cmd = "api/HelpReq/MY/%s?talentNo=%s";
        sendRequest(request);
    }

    private void requestTalentList() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // Loads the member's own talents with the fixed "sale" segment. The response appends them
        // to talentList and rebuilds the spinner titles.
        request.url = String.format("api/Talent/MY/%s", "sale");
        request.cmd = "api/Talent/MY/%s";
        sendRequest(request);
    }

    private void addZzim() {
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        // Adds a zzim for this help request, with "helpreq" as the gubun. The reply carries the
        // new zzimNo.
        request.url = String.format("api/Zzim?gubun=%s&objectNo=%s", "helpreq", helpNo);
        request.cmd = "api/Zzim?gubun=%s&objectNo=%s";
        sendRequest(request);
    }

    private void deleteZzim() {
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        // Deletes by the stored zzimNo. The handler then resets it to "0".
        request.url = String.format("api/Zzim/%s", zzimNo);
        request.cmd = "api/Zzim/%s";
        sendRequest(request);
    }

    private void callPhone() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";

        // Asks for a number for the owner of whichever detail has loaded, with an empty mobileNo.
        // The response handler dials the returned number.
        if (helpDetail != null) {
            request.url = String.format("api/Ansim/%s?mobileNo=%s", helpDetail.memNo, "");
        } else if (volunteerDetail != null) {
            request.url = String.format("api/Ansim/%s?mobileNo=%s", volunteerDetail.talent.memNo, "");
        }

        request.cmd = "api/Ansim/%s?mobileNo=%s";
        sendRequest(request);
    }

    private void requestHelpAction(String action) {
        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        // The action is "delete" or "done". Appending it to the cmd gives two distinct keys,
        // "api/HelpReq/%s/%sdelete" and "api/HelpReq/%s/%sdone", so the response switch can handle
        // them separately.
        request.url = String.format("api/HelpReq/%s/%s", helpDetail.helpReqNo, action);
        request.cmd = "api/HelpReq/%s/%s" + action;
        sendRequest(request);
    }

    private void sendRequest(BaseRequest request) {
        // The progress bar shown here is closed at the start of onResponse, whatever the error
        // code.
        ShowDialog.showProgressbar(this);
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Sent straight to the manager, without the progress bar. Its cmd "api/member/memInfoSupport"
     * differs from the URL and routes the reply to the member-info case.
     */
    private void requestMemberInfo() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/member/memInfo";
        request.cmd = "api/member/memInfoSupport";
        RequestManager.getInstance(this).sendRequest(request);
    }

    private void updateZzimState() {
        // Redraws the zzim button from zzimNo and shows a toast whose flag is true when a zzim now
        // exists.
        CustomToast customToast = new CustomToast(this);
        if (zzimNo.equals("0")) {
            zzimButton.setSelected(false);
            customToast.showToast(0, false);
        } else {
            zzimButton.setSelected(true);
            customToast.showToast(0, true);
        }
    }

    //endregion

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int errorCode, BaseResponse response) {
            // The progress bar is closed first, for any error code.
            ShowDialog.closeProgressbar();

            // Only code 200 is handled; other codes just close the progress bar.
            switch (errorCode) {
                case 200:
                    // An outdated app version shows the version dialog and skips all routing.
                    if (CommonUtils.isVersionOutdated(SupportActivity.this, response.version.android)) {
                        ShowDialog.showVersionCheckDialog(SupportActivity.this);
                        return;
                    }

                    Gson gson = new Gson();

                    // Routes by X_HERO, which carries the cmd string set when the request was
                    // built.
                    switch (response.X_HERO) {
                        case "api/HelpReq/%sGET":
                            HelpDetailResponse detailResponse = gson.fromJson(response.Result, HelpDetailResponse.class);
                            // A "failed" code only shows the server message and leaves the screen
                            // as it was.
                            if (detailResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, detailResponse.msg);
                            } else {
                                // Hides every role-specific section first, so a reload after a
                                // role change, such as after login, starts from a clean layout.
                                inputTopLayout.setVisibility(View.GONE);
                                inputTopBody.setVisibility(View.GONE);
                                inputBottomLayout.setVisibility(View.GONE);
                                meLayout.setVisibility(View.GONE);
                                tradeBeforeLayout.setVisibility(View.GONE);
                                tradeAfterLayout.setVisibility(View.GONE);

                                helpDetail = detailResponse.data;
                                isMyApply = detailResponse.isMyApply;

                                // State "-1" shows a dialog whose confirm closes the dialog and
                                // finishes the screen. The rest of the handler still fills the
                                // views underneath.
                                if (helpDetail.state.equals("-1")) {
                                    ShowDialog.showDeleteDialog(SupportActivity.this, "이미 삭제된 컨텐츠입니다.", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShowDialog.closeWarningDialog();
                                            finish();
                                        }
                                    });
                                }

                                // The zzim button is selected whenever the server's zzimNo is not
                                // "0".
                                zzimNo = detailResponse.zzimNo;
                                zzimButton.setSelected(!zzimNo.equals("0"));

                                // Clears and refills the list the pager adapter holds, keeping the
                                // server's imgGubun for each image.
                                imageItems.clear();
                                for (HelpDetailResponse.HelpDetailImage imageString : helpDetail.HelpReqImgs) {
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.id = helpDetail.memNo;
                                    imageItem.imgGubun = imageString.imgGubun;
                                    imageItem.fileName = imageString.fileName;
                                    imageItem.fileName_thumb = imageString.fileName_thumb;
                                    imageItem.type = false;
                                    imageItems.add(imageItem);
                                }
                                imagePagerAdapter.notifyDataSetChanged();
                                // Sets the offscreen limit to the image count, so every image page
                                // stays built once loaded.
                                viewPager.setOffscreenPageLimit(imageItems.size());
                                // The label resets to the first page. It is hidden when there are
                                // no images, since it would read "1/0".
                                viewPagerCount.setText("1/" + imageItems.size());
                                if (imageItems.size() > 0)
                                    viewPagerCount.setVisibility(View.VISIBLE);
                                else
                                    viewPagerCount.setVisibility(View.GONE);

                                // Uses the default profile image when there is no thumbnail name.
                                // Otherwise the URL comes from getShareUrl with the owner's memNo.
                                if (TextUtils.isEmpty(helpDetail.picture_thumb)) {
                                    GlideUtils.loadDefaultProfileImage(SupportActivity.this, profileImage);
                                } else {
                                    GlideUtils.loadProfileImage(SupportActivity.this, CommonUtils.getShareUrl(helpDetail.memNo, helpDetail.picture_thumb), profileImage);
                                }
                                nicknameText.setText(helpDetail.nickName + " · 마지막 접속 : " + helpDetail.lastAccessDate);

                                // The average review point is multiplied by 10 and truncated to an
                                // int, so "4.57" shows as "45%".
                                double reviewAvgPoint = Double.valueOf(helpDetail.reviewAvgPoint) * 10;
                                levelText.setText((int) (reviewAvgPoint) + "%");
                                // The work count is the sum of the owner's buy and sell counts, so
                                // "3" and "4" show "7개". The same sum appears in brackets next to
                                // the rating.
                                workCountText.setText((Integer.parseInt(detailResponse.MemTalentBuyCnt.buy) + Integer.parseInt(detailResponse.MemTalentBuyCnt.sell)) + "개");

                                titleText.setText(helpDetail.subject);
                                locationText.setText(helpDetail.addrDong);
                                // The distance is truncated to whole meters. Below 1000 it shows
                                // in meters and otherwise in whole kilometers, so "850.9" gives
                                // "850m" and "1534.7" gives "1km".
                                int distance = (int) Double.valueOf(helpDetail.distance).doubleValue();
                                int distanceKm = distance / 1000;
                                if (distanceKm == 0)
                                    distanceText.setText(distance + "m");
                                else
                                    distanceText.setText(distanceKm + "km");

                                explainContent.setText(helpDetail.contents);

                                dateContent.setText(helpDetail.doTime);

                                publishContent.setText("~ " + CommonUtils.convertDateFormat(helpDetail.limitDate, "yyyy.MM.dd HH:mm"));

                                // Each space-separated tag gets a leading "#" and a trailing
                                // space, so "cleaning moving" shows "#cleaning #moving ". An empty
                                // tags string shows nothing.
                                StringBuilder buffer = new StringBuilder();
                                if (helpDetail.tags.length() > 0) {
                                    for (String tag : helpDetail.tags.split(" ")) {
                                        buffer.append("#");
                                        buffer.append(tag);
                                        buffer.append(" ");
                                    }
                                }
                                tagsText.setText(buffer.toString());

                                // An owner gets the delete, update and end controls, without map,
                                // zzim or report. Any other viewer gets the input panel, with its
                                // body still closed.
                                if (helpDetail.memNo.equals(AppPreferences.loadLogin(SupportActivity.this).memNo)) {
                                    mapButton.setVisibility(View.GONE);
                                    zzimButton.setVisibility(View.GONE);
                                    reportButton.setVisibility(View.GONE);

                                    meLayout.setVisibility(View.VISIBLE);
                                } else {
                                    inputTopLayout.setVisibility(View.VISIBLE);
                                    inputTopBody.setVisibility(View.GONE);
                                    inputBottomLayout.setVisibility(View.VISIBLE);
                                }

                                ratingBar.setRating(CommonUtils.parseHalfValue(helpDetail.reviewAvgPoint));
                                ratingCount.setText("(" + (Integer.parseInt(detailResponse.MemTalentBuyCnt.buy) + Integer.parseInt(detailResponse.MemTalentBuyCnt.sell)) + ")");

                                // Refreshed on every plain detail load, so the strike checks use
                                // the latest data.
                                memInfo = response.MemInfo;

                                // The member's own talents are loaded only when a stored access
                                // token exists.
                                if (!TextUtils.isEmpty(AppPreferences.loadLogin(SupportActivity.this).access_token))
                                    requestTalentList();

                                // State "6" hides the owner's update and end buttons; delete stays
                                // visible.
                                if (helpDetail.state.equals("6")) {
                                    updateButton.setVisibility(View.GONE);
                                    endButton.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case "api/Talent/MY/%s":
                            TalentManagerResponse talentResponse = gson.fromJson(response.Result, TalentManagerResponse.class);
                            if (!talentResponse.code.equals("failed")) {
                                // New talents are appended to talentList, and the spinner titles
                                // are rebuilt from the whole list.
                                talentList.addAll(talentResponse.data);

                                ArrayList<String> talentTitle = new ArrayList<>();
                                for (int i = 0; i < talentList.size(); i++) {
                                    talentTitle.add(talentList.get(i).subject);
                                }

                                // The adapter is cleared and refilled so its positions line up
                                // with talentList.
                                talentAdapter.clear();
                                talentAdapter.addAll(talentTitle);
                                talentAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "api/Zzim?gubun=%s&objectNo=%s":
                            ZzimOkResponse zzimResponse = gson.fromJson(response.Result, ZzimOkResponse.class);
                            if (zzimResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, zzimResponse.msg);
                            } else {
                                // A successful add stores the new zzimNo, then updateZzimState
                                // selects the button and shows the toast.
                                zzimNo = zzimResponse.zzimNo;
                                updateZzimState();
                            }
                            break;
                        case "api/Zzim/%s":
                            DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);
                            if (defaultResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, defaultResponse.msg);
                            } else {
                                // A successful delete resets zzimNo to "0", so the next tap adds
                                // again.
                                zzimNo = "0";
                                updateZzimState();
                            }
                            break;
                        case "api/Ansim/%s?mobileNo=%s":
                            TelResponse telResponse = gson.fromJson(response.Result, TelResponse.class);
                            if (telResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, telResponse.msg);
                            } else {
                                // Dials the number returned in the response data. Without the
                                // CALL_PHONE permission the handler returns before starting the
                                // call.
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telResponse.data));
                                // Without the call permission the call is skipped
                                if (ActivityCompat.checkSelfPermission(SupportActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                startActivity(phoneIntent);
                            }
                            break;
                        case "api/Chat/%s/%s":
                            DefaultResponse chatResponse = gson.fromJson(response.Result, DefaultResponse.class);
                            if (chatResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, chatResponse.msg);
                            }
                            break;
                        // A successful delete returns RESULT_OK with a "delete" flag to the caller
                        // and finishes the screen.
                        case "api/HelpReq/%s/%sdelete":
                            DefaultResponse deleteResponse = gson.fromJson(response.Result, DefaultResponse.class);
                            if (deleteResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, deleteResponse.msg);
                            } else {
                                Intent result = new Intent();
                                result.putExtra("delete", true);
                                setResult(RESULT_OK, result);
                                finish();
                            }
                            break;
                        // A successful end reloads the plain detail.
                        case "api/HelpReq/%s/%sdone":
                            DefaultResponse doneResponse = gson.fromJson(response.Result, DefaultResponse.class);
                            if (doneResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, doneResponse.msg);
                            } else {
                                requestHelpDetail();
                            }
                            break;
                        case "api/HelpReq/MY/%s?talentNo=%s":
                            HelpRequestDetailVolunteerResponse myResponse = gson.fromJson(response.Result, HelpRequestDetailVolunteerResponse.class);
                            if (myResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(SupportActivity.this, myResponse.msg);
                            } else {
                                // MY mode hides the date and owner sections and all trade
                                // sections, shows the price section, then reveals one trade layout
                                // below according to the payment info.
                                dateLayout.setVisibility(View.GONE);
                                meLayout.setVisibility(View.GONE);
                                youInfoLayout.setVisibility(View.VISIBLE);
                                inputTopLayout.setVisibility(View.GONE);
                                inputBottomLayout.setVisibility(View.GONE);
                                tradeBeforeLayout.setVisibility(View.GONE);
                                tradeAfterLayout.setVisibility(View.GONE);
                                paymentInfoLayout.setVisibility(View.GONE);

                                volunteerDetail = myResponse.data;

                                imageItems.clear();
                                // Refills the shared image list from the talent's images. Here
                                // imgGubun comes from CommonUtils.getMediaTypeCode on the file
                                // name rather than from the server.
                                for (HelpRequestDetailVolunteerResponse.TalentImage imageString : volunteerDetail.talent.TalentImgs) {
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.id = volunteerDetail.talent.memNo;
                                    imageItem.imgGubun = CommonUtils.getMediaTypeCode(imageString.fileName);
                                    imageItem.fileName = imageString.fileName;
                                    imageItem.fileName_thumb = imageString.fileName_thumb;
                                    imageItem.type = false;
                                    imageItems.add(imageItem);
                                }
                                imagePagerAdapter.notifyDataSetChanged();
                                viewPager.setOffscreenPageLimit(imageItems.size());
                                viewPagerCount.setText("1/" + imageItems.size());
                                if (imageItems.size() > 0)
                                    viewPagerCount.setVisibility(View.VISIBLE);
                                else
                                    viewPagerCount.setVisibility(View.GONE);

                                if (TextUtils.isEmpty(volunteerDetail.talent.picture_thumb)) {
                                    GlideUtils.loadDefaultProfileImage(SupportActivity.this, profileImage);
                                } else {
                                    GlideUtils.loadProfileImage(SupportActivity.this, CommonUtils.getShareUrl(volunteerDetail.talent.memNo, volunteerDetail.talent.picture_thumb), profileImage);
                                }
                                nicknameText.setText(volunteerDetail.talent.nickName + " · 마지막 접속 : " + volunteerDetail.talent.lastAccessDate);

                                // Uses the same arithmetic as the plain view: the average times
                                // 10, truncated, shown as a percentage, and the buy plus sell
                                // counts.
                                double reviewAvgPoint = Double.valueOf(volunteerDetail.talent.reviewAvgPoint) * 10;
                                levelText.setText((int) (reviewAvgPoint) + "%");
                                workCountText.setText((Integer.parseInt(myResponse.data.MemTalentBuyCnt.buy) + Integer.parseInt(myResponse.data.MemTalentBuyCnt.sell)) + "개");

                                titleText.setText(volunteerDetail.talent.subject);
                                locationText.setText(volunteerDetail.talent.addrDong);
                                // Same rule as the plain view, so 999 m shows "999m" and 2500 m
                                // shows "2km".
                                int volDistance = (int) Double.valueOf(volunteerDetail.talent.distance).doubleValue();
                                int volDistanceKm = volDistance / 1000;
                                if (volDistanceKm == 0)
                                    distanceText.setText(volDistance + "m");
                                else
                                    distanceText.setText(volDistanceKm + "km");

                                explainContent.setText(volunteerDetail.talent.contents);

                                priceName.setText(volunteerDetail.talent.priceName);
                                // The price is formatted with CommonUtils.formatNumberWithUnit and
                                // the won unit appended.
                                priceWon.setText(CommonUtils.formatNumberWithUnit(volunteerDetail.talent.price, "원"));
                                priceWork.setText("작업일 : " + volunteerDetail.talent.workDay);
                                priceContent.setText(volunteerDetail.talent.priceCont);

                                asContent.setText(volunteerDetail.talent.asRefund);

                                ratingBar.setRating(CommonUtils.parseHalfValue(volunteerDetail.talent.reviewAvgPoint));
                                ratingCount.setText("(" + (Integer.parseInt(volunteerDetail.MemTalentBuyCnt.buy) + Integer.parseInt(volunteerDetail.MemTalentBuyCnt.sell)) + ")");

                                // Without payment info only the before-trade buttons appear. With
                                // it, the after-trade buttons and the payment list and totals
                                // appear.
                                if (volunteerDetail.paymentInfo == null) {
                                    tradeBeforeLayout.setVisibility(View.VISIBLE);
                                } else {
                                    tradeAfterLayout.setVisibility(View.VISIBLE);

                                    paymentInfoLayout.setVisibility(View.VISIBLE);

                                    // Sums each row's totalPrice and inPoint as ints. Rows of
                                    // "10000"/"100" and "5000"/"50" give 15000 and 150.
                                    int totalSave = 0;
                                    int totalPrice = 0;
                                    for (TalentBuyPay talentBuyPay : volunteerDetail.paymentInfo.talentBuyPay) {
                                        int price = Integer.parseInt(talentBuyPay.totalPrice);
                                        int save = Integer.parseInt(talentBuyPay.inPoint);
                                        totalPrice += price;
                                        totalSave += save;
                                    }

                                    totalPriceText.setText(CommonUtils.formatNumberWithUnit(String.valueOf(totalPrice), ""));
                                    totalSaveText.setText("예상 적립금 : " + totalSave + getString(R.string.won));

                                    // Replaces the adapter's rows in place with the talent's
                                    // payment rows.
                                    paymentList.clear();
                                    paymentList.addAll(volunteerDetail.paymentInfo.talentBuyPay);
                                    paymentAdapter.notifyDataSetChanged();
                                }

                                memInfo = response.MemInfo;
                            }
                            break;
                        case "api/member/memInfoSupport":
                            // Copies the member's nickname, picture and provider, the account
                            // details and the confirmation data into AppPreferences. Each stored
                            // record is loaded, changed and saved back. A "failed" code leaves the
                            // stored data untouched.
                            MemberMyInfoResponse memberResponse = gson.fromJson(response.Result, MemberMyInfoResponse.class);
                            if (!memberResponse.code.equals("failed")) {
                                LoginBasicData loginBasicData = AppPreferences.loadLoginBasic(SupportActivity.this);
                                loginBasicData.nickName = memberResponse.data.member.nickName;
                                loginBasicData.profileName = memberResponse.data.member.picture;
                                loginBasicData.thirdPartyProvider = memberResponse.data.member.thirdPartyProvider;
                                AppPreferences.saveLoginBasic(SupportActivity.this, loginBasicData);

                                AccountItem accountItem = AppPreferences.loadAccount(SupportActivity.this);
                                accountItem.accBankNo = memberResponse.data.memConfig.accBankNo;
                                accountItem.accNo = memberResponse.data.memConfig.accNo;
                                accountItem.accOwner = memberResponse.data.memConfig.accOwner;
                                AppPreferences.saveAccount(SupportActivity.this, accountItem);

                                // Builds a fresh confirmation record from the member's name,
                                // mobile number, confirmation value and date, member type and
                                // company tax info.
                                ConfirmInfo.Confirm confirm = new ConfirmInfo.Confirm();

                                confirm.memberInfo = new ConfirmInfo.Individual();
                                confirm.memberInfo.name = memberResponse.data.member.name;
                                confirm.memberInfo.mobileNo = memberResponse.data.member.mobileNo;
                                confirm.memberInfo.realConfValue = memberResponse.data.member.realConfValue;
                                confirm.memberInfo.realConfDate = memberResponse.data.member.realConfDate;
                                confirm.memType = memberResponse.data.member.memType;
                                confirm.companyInfo = memberResponse.data.memComTax;

                                AppPreferences.saveConfirm(SupportActivity.this, confirm);
                            }

                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the back button, so the result code is set
        // the same way.
        goBack();
    }

    private void goBack() {
        // Returns RESULT_OK when the caller passed an "action" extra or a payment finished here,
        // and RESULT_CANCELED only when both are empty. After a purchase, paymentNo is non-empty,
        // so the caller gets RESULT_OK.
        if (TextUtils.isEmpty(getIntent().getStringExtra("action")) && TextUtils.isEmpty(paymentNo)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
