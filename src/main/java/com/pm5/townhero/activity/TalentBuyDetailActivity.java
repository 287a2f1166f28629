/*
 * Shows one trade record, either from the buyer's side or the seller's side as chosen by the
 * "type" extra, and lets the user move that trade between its states. onCreate reads the intent
 * extras and wires every view to one shared click listener. The first onResume fetches the detail.
 * Every server reply comes back through responseListener, which dispatches on the echoed command
 * template, fills the screen and shows at most one action layout for the current state. Action
 * buttons confirm through a warning dialog and then post a chat-action code, and that reply either
 * reloads the detail or jumps to the chat screen. Whichever of buyDetail or saleDetail has loaded
 * decides which member and trade number later requests use.
 */
package com.pm5.townhero.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.TalentBuyDetailAdapter;
import com.pm5.townhero.adapter.TalentBuyPayAdapter2;
import com.pm5.townhero.custom.CustomDialogMoreBuyTalent;
import com.pm5.townhero.custom.CustomListView;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.internal.TalentBuyItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.BuyStateChangeResponse;
import com.pm5.townhero.model.response.TalentBuyDetailResponse;
import com.pm5.townhero.model.response.TalentOptionsResponse;
import com.pm5.townhero.model.response.TalentSaleDetailResponse;
import com.pm5.townhero.model.response.TelResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Responses are handled only while responseListener is registered, which is between onResume and
 * onPause. A reply that completes while the activity is paused never reaches the screen-filling
 * code below.
 */
public class TalentBuyDetailActivity extends BaseActivity {

    /**
     * Taken from the runtime class name and passed to every Logger call in this activity as its
     * tag.
     */
    private String logTag = getClass().getSimpleName();
    private ScrollView scrollView;
    private LinearLayout topLayout;
    private RelativeLayout typeLayout;
    private TextView typeText;
    private TextView dateText;
    private ImageView itemImage;
    private TextView titleText;
    private TextView contentText;
    private TextView priceText;
    private LinearLayout buyerLayout;
    private TextView buyerText;
    private ImageView profileImage;
    private TextView nicknameText;
    private ImageButton chatButton;
    private TextView totalPriceText;
    private TextView totalSaveText;
    private LinearLayout bottomLayout;
    private Button transactionStatementButton;
    private Button taxInvoiceButton;
    private LinearLayout buyLayout; //구매 진행시 사용레이아웃
    private LinearLayout saleLayout; //진행시 판매자 사용레이아웃
    private LinearLayout doneLayout; //구매 완료시 사용레이아웃
    private LinearLayout cancelLayout; //거래 취소시 사용레이아웃
    /**
     * Made visible only for buyer state "0". Its single button runs the direct-cancel flow, which
     * finishes the activity instead of reloading it.
     */
    private RelativeLayout directCancelLayout;
    /**
     * Shared by both sides in state "2". The buyer gets a single left button labelled as a
     * withdrawal. The seller gets reject on the left, accept on the right and a deadline notice.
     * Each response rewrites the labels and visibility for this reason.
     */
    private LinearLayout cancelRequestLayout;
    private Button cancelRequestLeftBtn;
    private Button cancelRequestRightBtn;
    private TextView cancelRequestText;
    private TextView cancelRequestWarningText;
    /**
     * Shared by both sides in state "3". The button row height is rewritten on every response,
     * 30dp for the buyer and 40dp for the seller, because the last value would otherwise carry
     * over.
     */
    private LinearLayout completeRequestLayout;
    private TextView completeRequestWarningText;
    private LinearLayout completeRequestBtnLayout;
    private Button completeRequestLeftBtn;
    private Button completeRequestRightBtn;
    /**
     * Despite its name, the buyer path writes the cancel reason here and the seller path writes
     * the cancel time here, in red.
     */
    private TextView cancelDateText;
    /**
     * The mirror of cancelDateText. The buyer path puts the cancel time or the auto-cancel notice
     * here, and the seller path puts the reason here.
     */
    private TextView cancelReasonText;
    /**
     * Starts visible. The buyer auto-done case hides it, and the seller done case shows it again.
     */
    private LinearLayout doneBtnLayout;
    /**
     * The seller-side button for applying for a tax invoice. The state "4" response enables it
     * only when isTaxBillReq is "1".
     */
    private Button taxInvoiceBtn;
    private TextView doneText;
    private TextView doneWarningText;

    /**
     * Kept so that a new dialog can close the previous one, and so the confirm listener can read
     * the chosen item back from the dialog it belongs to.
     */
    private CustomDialogMoreBuyTalent moreBuyDialog;
    /**
     * Set only by the buy-detail reply and null until then. Because type is fixed for the life of
     * the activity, only one of buyDetail and saleDetail is ever non-null. Branches test buyDetail
     * first to tell which side is active.
     */
    private TalentBuyDetailResponse.TalentBuyDetail buyDetail;
    /**
     * Set only by the sale-detail reply. The buyer's member number, nickname and phone for the
     * call and chat actions are read from its BuyerInfo.
     */
    private TalentSaleDetailResponse.TalentSaleDetail saleDetail;
    private TalentBuyDetailAdapter buyPayAdapter; //구매 결제 항목 리스트 어댑터
    private TalentBuyPayAdapter2 salePayAdapter; //판매 결제 항목 리스트 어댑터
    /**
     * Read from the intent. It is used in the detail URLs and passed on to the cancel, statement,
     * tax invoice and payment screens.
     */
    private String buyNo; //구매 번호
    /**
     * Must be present, since it is compared with equals in onCreate. The exact value "buy" selects
     * the buyer view, and any other value selects the seller view.
     */
    private String type; //화면타입 구매/판매
    /**
     * Handed to the buyer adapter once in initViews. Each response clears and refills this same
     * list, so the adapter keeps reading the current rows after notifyDataSetChanged.
     */
    private ArrayList<TalentBuyDetailResponse.TalentBuyPay> buyPays = new ArrayList<TalentBuyDetailResponse.TalentBuyPay>();  //구매 결제 항목 리스트
    /**
     * Handed to the seller adapter once. It is refilled in place on each sale-detail reply for the
     * same reason as buyPays.
     */
    private ArrayList<TalentSaleDetailResponse.TalentBuyPay> salePays = new ArrayList<TalentSaleDetailResponse.TalentBuyPay>();  //판매 결제 항목 리스트
    /**
     * Used for most dates shown. Cancel times use their own patterns with hours and minutes, or
     * with dashes.
     */
    private String dateFormat = "yyyy.MM.dd";
    /**
     * Makes onResume load the detail only the first time. Later reloads come from onActivityResult
     * or from chat-action replies, so returning from an unrelated screen does not refetch.
     */
    private boolean firstResume = true;
    /**
     * Read from the "next" extra and false when the extra is absent.
     */
    private boolean openNext;   //상단 클릭시 재능 화면 이동을 막을지 여부
    /**
     * Filled by the options reply. Once it is non-empty, the add-purchase button reuses it and
     * opens the dialog without another request.
     */
    private ArrayList<TalentOptionsResponse .TalentOption> options = new ArrayList<TalentOptionsResponse.TalentOption>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // type has to be read before initViews runs, because initViews uses it to pick the title
        // text and the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_buy_detail);

        openNext = getIntent().getBooleanExtra("next", false);
        buyNo = getIntent().getStringExtra("buyNo");
        type = getIntent().getStringExtra("type");
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 0,"onResume");
        // Added on every resume and removed on every pause, so the listener is registered exactly
        // while the activity is in the foreground.
        RequestManager.getInstance(this).addListener(responseListener);
        if (firstResume) {
            firstResume = false;
            clearBadgeCount();
        }
    }

    /**
     * Despite its name, this only reloads the detail for the current side. It is called on the
     * first resume, on any return from chat, on a successful return from the cancel-request
     * screen, and after every chat-action reply except code 3006.
     */
    private void clearBadgeCount() {
        if (type.equals("buy")) {
            requestBuyDetail();
        } else {
            requestSaleDetail();
        }
    }

    @Override
    protected void onPause() {
        // The listener is removed before super.onPause, so no reply handled after this point can
        // touch views of a paused activity.
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(logTag, 0,"onPause");
        super.onPause();
    }

    /**
     * Binds every view and points all clickable ones at clickListener. Every state layout starts
     * hidden, and bottomLayout stays hidden until a buy-detail reply shows it. Response handling
     * relies on these starting states.
     */
    private void initViews() {
        View titleView = findViewById(R.id.talent_buy_detail_include);
        TextView title = (TextView) titleView.findViewById(R.id.include_actionbar_title);
        title.setTypeface(CommonUtils.getAppTypeface(this));
        ImageView back = (ImageView) titleView.findViewById(R.id.include_actionbar_left_back_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(clickListener);
        scrollView = (ScrollView) findViewById(R.id.talent_buy_detail_scroll_view);
        topLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_top_layout);
        topLayout.setOnClickListener(clickListener);
        typeLayout = (RelativeLayout) findViewById(R.id.talent_buy_detail_type_layout);
        typeText = (TextView) findViewById(R.id.talent_buy_detail_type_text);
        typeText.setTypeface(CommonUtils.getAppTypeface(this));
        dateText = (TextView) findViewById(R.id.talent_buy_detail_date_text);
        itemImage = (ImageView) findViewById(R.id.talent_buy_detail_image);
        titleText = (TextView) findViewById(R.id.talent_buy_detail_title);
        contentText = (TextView) findViewById(R.id.talent_buy_detail_content);
        priceText = (TextView) findViewById(R.id.talent_buy_detail_price);
        buyerLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_buyer_layout);
        buyerLayout.setOnClickListener(clickListener);
        buyerText = (TextView) findViewById(R.id.talent_buy_detail_buyer);
        profileImage = (ImageView) findViewById(R.id.talent_buy_detail_profile);
        nicknameText = (TextView) findViewById(R.id.talent_buy_detail_nickname);
        ImageButton call = (ImageButton) findViewById(R.id.talent_buy_detail_call);
        call.setOnClickListener(clickListener);
        chatButton = (ImageButton) findViewById(R.id.talent_buy_detail_chat);
        chatButton.setOnClickListener(clickListener);
        TextView infoText = (TextView) findViewById(R.id.talent_trade_detail_info_text);
        infoText.setTypeface(CommonUtils.getAppTypeface(this));
        CustomListView listView = (CustomListView) findViewById(R.id.talent_buy_detail_list_view);
        listView.setExpanded(true);
        // Only the adapter for the active side is created, so the other adapter field stays null.
        // That is fine because requests, and therefore response branches, follow the same type
        // test.
        if (type.equals("buy")) {
            title.setText("구매 상세");
            buyPayAdapter = new TalentBuyDetailAdapter(this, buyPays);
            listView.setAdapter(buyPayAdapter);
        } else {
            title.setText("판매 상세");
            salePayAdapter = new TalentBuyPayAdapter2(this, salePays);
            listView.setAdapter(salePayAdapter);
        }
        TextView totalText = (TextView) findViewById(R.id.talent_buy_detail_total_title);
        totalText.setTypeface(CommonUtils.getAppTypeface(this));
        totalPriceText = (TextView) findViewById(R.id.talent_buy_detail_total_price);
        totalSaveText = (TextView) findViewById(R.id.talent_buy_detail_total_save);
        bottomLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_bottom_layout);
        // Holds the transaction statement and tax invoice buttons. Only the buyer branch of the
        // response makes it visible.
        bottomLayout.setVisibility(View.GONE);
        transactionStatementButton = (Button) findViewById(R.id.talent_buy_detail_transaction_statement);
        transactionStatementButton.setOnClickListener(clickListener);
        transactionStatementButton.setTypeface(CommonUtils.getAppTypeface(this));
        taxInvoiceButton = (Button) findViewById(R.id.talent_buy_detail_tax_invoice);
        taxInvoiceButton.setOnClickListener(clickListener);
        taxInvoiceButton.setTypeface(CommonUtils.getAppTypeface(this));

        //        구매 진행시 사용 레이아웃
        buyLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_buy_layout);
        buyLayout.setVisibility(View.GONE);
        Button cancelBtn = (Button) findViewById(R.id.talent_buy_detail_cancel_request_btn); //취소요청
        cancelBtn.setOnClickListener(clickListener);
        cancelBtn.setTypeface(CommonUtils.getAppTypeface(this));
        Button addBtn = (Button) findViewById(R.id.talent_buy_detail_add_btn); //추가구매
        addBtn.setOnClickListener(clickListener);
        addBtn.setTypeface(CommonUtils.getAppTypeface(this));
        Button doneBtn = (Button) findViewById(R.id.talent_buy_detail_done_btn); //구매확정
        doneBtn.setOnClickListener(clickListener);
        doneBtn.setTypeface(CommonUtils.getAppTypeface(this));
        //        거래 진행시 판매자 사용 레이아웃
        saleLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_sale_layout);
        saleLayout.setVisibility(View.GONE);
        Button saleBtn = (Button) findViewById(R.id.talent_buy_detail_sale_btn); //구매확정 요청
        saleBtn.setOnClickListener(clickListener);
        saleBtn.setTypeface(CommonUtils.getAppTypeface(this));
        //구매 완료시 사용 레이아웃
        doneLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_done_layout);
        doneLayout.setVisibility(View.GONE);
        doneWarningText = (TextView) findViewById(R.id.talent_buy_detail_done_warning);
        doneWarningText.setVisibility(View.GONE);
        doneBtnLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_done_btn_layout);
        // Visible by default so the seller done case shows its apply button. Only the buyer
        // auto-done case hides it.
        doneBtnLayout.setVisibility(View.VISIBLE);
        doneText = (TextView) findViewById(R.id.talent_buy_detail_done_text);
        doneText.setTypeface(CommonUtils.getAppTypeface(this));
        taxInvoiceBtn = (Button) findViewById(R.id.talent_buy_detail_tax_invoice_btn); //세금계산서 신청
        taxInvoiceBtn.setTypeface(CommonUtils.getAppTypeface(this));
        taxInvoiceBtn.setOnClickListener(clickListener);
        //        직접취소
        directCancelLayout = (RelativeLayout) findViewById(R.id.talent_buy_detail_direct_cancel_layout);
        directCancelLayout.setVisibility(View.GONE);
        Button directCancelBtn = (Button) findViewById(R.id.talent_buy_detail_direct_cancel_btn);
        directCancelBtn.setTypeface(CommonUtils.getAppTypeface(this));
        directCancelBtn.setOnClickListener(clickListener);
        //        취소 요청시 사용 레이아웃 (요청 철회 및 거절)
        cancelRequestLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_cancel_request_layout);
        cancelRequestLayout.setVisibility(View.GONE);
        cancelRequestLeftBtn = (Button) findViewById(R.id.talent_buy_detail_cancel_request_left_btn);
        cancelRequestLeftBtn.setTypeface(CommonUtils.getAppTypeface(this));
        cancelRequestLeftBtn.setOnClickListener(clickListener);
        cancelRequestRightBtn = (Button) findViewById(R.id.talent_buy_detail_cancel_request_right_btn); //취소 요청 수락
        cancelRequestRightBtn.setTypeface(CommonUtils.getAppTypeface(this));
        cancelRequestRightBtn.setOnClickListener(clickListener);
        cancelRequestText = (TextView) findViewById(R.id.talent_buy_detail_cancel_request_text);
        cancelRequestWarningText = (TextView) findViewById(R.id.talent_buy_detail_cancel_request_warning);
        //        구매확정 요청시 사용레이아웃
        completeRequestLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_complete_request_layout);
        completeRequestLayout.setVisibility(View.GONE);
        completeRequestWarningText = (TextView) findViewById(R.id.talent_buy_detail_complete_request_warning);
        completeRequestBtnLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_complete_request_btn_layout);
        completeRequestLeftBtn = (Button) findViewById(R.id.talent_buy_detail_complete_request_left_btn);
        completeRequestLeftBtn.setTypeface(CommonUtils.getAppTypeface(this));
        completeRequestLeftBtn.setOnClickListener(clickListener);
        completeRequestRightBtn = (Button) findViewById(R.id.talent_buy_detail_complete_request_right_btn); //구매확정
        completeRequestRightBtn.setTypeface(CommonUtils.getAppTypeface(this));
        completeRequestRightBtn.setOnClickListener(clickListener);
        //        거래 취소시 사용레이아웃
        cancelLayout = (LinearLayout) findViewById(R.id.talent_buy_detail_cancel_layout);
        cancelLayout.setVisibility(View.GONE);
        cancelDateText = (TextView) findViewById(R.id.talent_buy_detail_cancel_date);
        cancelReasonText = (TextView) findViewById(R.id.talent_buy_detail_cancel_text);
        Button cancelBtn2 = (Button) findViewById(R.id.talent_buy_detail_cancel_btn);
        cancelBtn2.setTypeface(CommonUtils.getAppTypeface(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2026:
                clearBadgeCount();
                break;
            case 2027:
                if (resultCode == RESULT_OK) {
                    clearBadgeCount();
                }
                break;
            case 2029:
                if (resultCode == RESULT_OK) {
                    chatButton.performClick();
                }
                break;
            default:
                break;
        }
    }
    //구매 상세
    private void requestBuyDetail() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/TalentBuy/%s", buyNo);
        request.cmd = "api/TalentBuy/%s";
        RequestManager.getInstance(this).sendRequest(request);
    }
    //판매 상세
    private void requestSaleDetail() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/TalentSell/%s", buyNo);
        request.cmd = "api/TalentSell/%s";
        RequestManager.getInstance(this).sendRequest(request);
    }
    // 거래 상태 변경 코드를 채팅 메시지로 전송 (취소요청 철회/거절/수락, 구매확정 요청/철회/거절/수락)
    private void requestChatAction(String code) {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        if (buyDetail != null) {    //구매의 경우
            request.url = String.format("api/Chat/%s/%s", buyDetail.talentOwner.memNo, code);
        } else if (saleDetail != null) {    //판매의 경우
            request.url = String.format("api/Chat/%s/%s", saleDetail.BuyerInfo.memNo, code);
        }
        Logger.logInfo(logTag, 0, "URL : " + request.url);
        request.cmd = "api/Chat/%s/%s";

        // The body carries messageID "0" and the buyNo of the loaded trade, not the buyNo extra.
        JSONObject data = new JSONObject();
        try {
            data.put("messageID", "0");
            if (buyDetail != null) {    //구매의 경우
                data.put("buyNo", buyDetail.talentBuy.buyNo);
            } else if (saleDetail != null) {    //판매의 경우
                data.put("buyNo", saleDetail.talentBuy.buyNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.jsonData = data.toString();
        Logger.logInfo(logTag, 0, "DATA : " + request.jsonData);
        RequestManager.getInstance(this).sendRequest(request);
    }
    //    직접 취소
    private void requestDirectCancel() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = String.format("api/Chat/%s/3003", buyDetail.talentOwner.memNo);
        request.cmd = "api/Chat/%s/3003";

        JSONObject data = new JSONObject();
        try {
            data.put("messageID", "0");
            data.put("buyNo", buyDetail.talentBuy.buyNo);
            data.put("cancelReason", "254");
            data.put("cancelReasonEtc", "입금 전 취소");
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.jsonData = data.toString();
        Logger.logInfo(logTag, 0, "DATA : " + request.jsonData);
        RequestManager.getInstance(this).sendRequest(request);
    }
    /**
     * Fetches the purchasable options of the bought talent. It is reachable only from the
     * add-purchase button in buyLayout, which shows only after a buy reply, so buyDetail is set.
     */
    private void requestOptions() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Talent/%s/options", buyDetail.talentBuy.talentNo);
        request.cmd = "api/Talent/%s/options";
        RequestManager.getInstance(this).sendRequest(request);
    }
    //    안심번호
    private void requestCall() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        if (type.equals("buy")) {
            if (buyDetail == null) { ShowDialog.closeProgressbar(); return; }
            request.url = String.format("api/Ansim/%s?mobileNo=%s", buyDetail.talentOwner.memNo, buyDetail.talentOwner.mobileNo);
        } else {
            if (saleDetail == null) { ShowDialog.closeProgressbar(); return; }
            request.url = String.format("api/Ansim/%s?mobileNo=%s", saleDetail.BuyerInfo.memNo, saleDetail.BuyerInfo.mobileNo);
        }
        request.cmd = "api/Ansim/%s?mobileNo=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }
    /**
     * One listener serves every clickable view and dispatches on the view id. Most state-changing
     * cases only open a warning dialog whose positive button sends the actual request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    onBackPressed();
                    break;
                case R.id.talent_buy_detail_top_layout:
                    // With the "next" extra set, tapping the top area does nothing.
                    if (openNext) return;
                    // Opens the talent page with the talent number from whichever detail has
                    // loaded. Before the first reply neither is set, so the tap is ignored.
                    if (buyDetail != null) {
                        intent = new Intent(TalentBuyDetailActivity.this, TalentActivity.class);
                        intent.putExtra("talentNo", buyDetail.talentBuy.talentNo);
                        startActivity(intent);
                    } else if (saleDetail != null) {
                        intent = new Intent(TalentBuyDetailActivity.this, TalentActivity.class);
                        intent.putExtra("talentNo", saleDetail.talent.talentNo);
                        startActivity(intent);
                    }
                    break;
                case R.id.talent_buy_detail_buyer_layout:
                    // Only the seller view has a buyer profile to open, so on the buyer side this
                    // tap does nothing.
                    if (saleDetail != null) {
                        intent = new Intent(TalentBuyDetailActivity.this, UserProfileActivity.class);
                        intent.putExtra("memNo", saleDetail.BuyerInfo.memNo);
                        startActivity(intent);
                    }
                    break;
                case R.id.talent_buy_detail_call: //안심번호
                    requestCall();
                    break;
                case R.id.talent_buy_detail_chat:
                    // Opens chat with the other party and an empty SessionID. Request code 2026
                    // makes the detail reload on return. It returns early, without starting
                    // anything, until the matching detail and party have loaded.
                    intent = new Intent(TalentBuyDetailActivity.this, ChatDetailActivity.class);
                    if (type.equals("buy")) {
                        if (buyDetail == null || buyDetail.talentOwner == null) return;
                        intent.putExtra("memNo", buyDetail.talentOwner.memNo);
                        intent.putExtra("SessionID", "");
                        intent.putExtra("nickName", buyDetail.talentOwner.nickName);
                    } else {
                        if (saleDetail == null || saleDetail.BuyerInfo == null) return;
                        intent.putExtra("memNo", saleDetail.BuyerInfo.memNo);
                        intent.putExtra("SessionID", "");
                        intent.putExtra("nickName", saleDetail.BuyerInfo.nickName);
                    }
                    startActivityForResult(intent, 2026);
                    break;
                // One button, two meanings, matching the label set by the response. The buyer
                // withdraws their cancel request with 3004, and the seller rejects the buyer's
                // request with 3005.
                case R.id.talent_buy_detail_cancel_request_left_btn: //취소 요청 철회/거절
                    if (buyDetail != null) {
                        String text = "구매 취소 요청을 철회하시겠습니까?";
                        ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowDialog.closeWarningDialog();
                                requestChatAction("3004");
                            }
                        }, "아니오", "예");
                    } else if (saleDetail != null) {
                        String text = "거래 취소 요청을 거절하시겠습니까?";
                        ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowDialog.closeWarningDialog();
                                requestChatAction("3005");
                            }
                        }, "아니오", "예");
                    }
                    break;
                // This button is visible only in seller state "2", so accepting a cancel request
                // with 3002 is a seller action.
                case R.id.talent_buy_detail_cancel_request_right_btn: //취소 요청 수락
                    String text = "거래 취소 요청을 수락하시겠습니까?";
                    ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestChatAction("3002");
                        }
                    }, "아니오", "예");
                    break;
                case R.id.talent_buy_detail_cancel_request_btn: //거래 취소 요청
                    // The button lives in buyLayout, which only buyer state "1" shows, so
                    // buyDetail is loaded here. On RESULT_OK the 2027 result reloads the detail.
                    intent = new Intent(TalentBuyDetailActivity.this, TalentTradeCancelActivity.class);
                    intent.putExtra("buyNo", buyNo);
                    intent.putExtra("targetMemNo", buyDetail.talentOwner.memNo);
                    startActivityForResult(intent, 2027);
                    break;
                case R.id.talent_buy_detail_sale_btn: //구매 확정 요청
                    // text is declared in an earlier case. A switch body is one scope, so the
                    // later cases assign it without declaring it again.
                    text = "구매 확정 요청을 하시겠습니까?";
                    // This button sits in saleLayout, shown only for seller state "1". The seller
                    // asks the buyer to confirm with 3008.
                    ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestChatAction("3008");
                        }
                    }, "취소", "요청");
                    break;
                case R.id.talent_buy_detail_complete_request_left_btn: //구매 확정 요청 거절/철회
                    // Matches the labels set for state "3". The buyer rejects the confirmation
                    // request with 3010, and the seller withdraws it with 3009.
                    if (buyDetail != null) {
                        text = "구매 확정 요청을 거절하시겠습니까?";
                        ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowDialog.closeWarningDialog();
                                requestChatAction("3010");
                            }
                        }, "아니오", "예");
                    } else if (saleDetail != null) {
                        text = "구매 확정 요청을 철회하시겠습니까?";
                        ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowDialog.closeWarningDialog();
                                requestChatAction("3009");
                            }
                        }, "아니오", "예");
                    }
                    break;
                // Visible only in buyer state "3". It sends the same 3006 as the done button, so
                // its reply also opens chat.
                case R.id.talent_buy_detail_complete_request_right_btn: //구매 확정 요청 수락
                    text = "구매 확정 요청을 수락하시겠습니까?";
                    ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestChatAction("3006");
                        }
                    }, "아니오", "예");
                    break;
                // The buyer confirms the purchase directly from the in-progress state. Because the
                // code is 3006, the reply opens chat instead of reloading.
                case R.id.talent_buy_detail_done_btn: //확정
                    text = "구매확정을 하시겠습니까?\n평점을 작성하시면 영웅머니를 드립니다.";
                    ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestChatAction("3006");
                        }
                    }, "취소", "확정");
                    break;
                case R.id.talent_buy_detail_direct_cancel_btn: //직접 취소
                    text = "정말 구매를 취소하시겠습니까?";
                    ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestDirectCancel();
                        }
                    }, "아니오", "예");
                    break;
                // The first tap fetches options, and the reply opens the dialog. Later taps reuse
                // the cached options straight away.
                case R.id.talent_buy_detail_add_btn: //추가 구매
                    //옵션 확인
                    if (options.size() > 0) showMoreBuyDialog();
                    else requestOptions();
                    break;
                case R.id.talent_buy_detail_transaction_statement: //거래명세서 보기
                    // The response enables this button only when the state number is above 0.
                    intent = new Intent(TalentBuyDetailActivity.this, TransactionStatementActivity.class);
                    intent.putExtra("buyNo", buyNo);
                    startActivity(intent);
                    break;
                case R.id.talent_buy_detail_tax_invoice: //세금계산서 보기(확인)
                    // Opens the invoice screen with the "type" extra set to true. A RESULT_OK
                    // return under 2029 then opens chat.
                    intent = new Intent(TalentBuyDetailActivity.this, TaxInvoiceActivity.class);
                    intent.putExtra("buyNo", buyNo);
                    intent.putExtra("type", true);
                    startActivityForResult(intent, 2029);
                    break;
                case R.id.talent_buy_detail_tax_invoice_btn: //세금계산서 신청
                    // The seller's apply path, started without the "type" extra and without
                    // waiting for a result.
                    intent = new Intent(TalentBuyDetailActivity.this, TaxInvoiceActivity.class);
                    intent.putExtra("buyNo", buyNo);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @SuppressLint("ResourceType")
        @Override
        public void onResponse(int requestCode, BaseResponse response) {
            // Closed first on every reply, whatever its code, so each request's progress bar
            // always closes. Any code other than 200 only does this and returns.
            ShowDialog.closeProgressbar();
            switch (requestCode) {
                case 200:
                    // An outdated app version shows the update dialog and stops before any
                    // parsing.
                    if (CommonUtils.isVersionOutdated(TalentBuyDetailActivity.this, response.version.android)) {
                        ShowDialog.showVersionCheckDialog(TalentBuyDetailActivity.this);
                        return;
                    }

                    Gson gson = new Gson();
                    // X_HERO holds the cmd template the request carried, which pairs each reply
                    // with the request method that sent it.
                    switch (response.X_HERO) {
                        case "api/TalentBuy/%s":
                            TalentBuyDetailResponse buyDetailResponse = gson.fromJson(response.Result, TalentBuyDetailResponse.class);
                            // A "failed" reply shows the server message and leaves the screen as
                            // it was.
                            if (buyDetailResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, buyDetailResponse.msg);
                                return;
                            }

                            // Everything is reset before the one layout for the state is shown,
                            // because this branch also runs after each state change. Without the
                            // reset, an earlier state's layout would stay visible. The two
                            // document buttons are greyed here and recoloured below when allowed.
                            bottomLayout.setVisibility(View.VISIBLE);
                            directCancelLayout.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.GONE);
                            saleLayout.setVisibility(View.GONE);
                            cancelRequestLayout.setVisibility(View.GONE);
                            completeRequestLayout.setVisibility(View.GONE);
                            doneLayout.setVisibility(View.GONE);
                            cancelLayout.setVisibility(View.GONE);
                            transactionStatementButton.setTextColor(getResources().getColor(R.color.gray_153_158_159));
                            taxInvoiceButton.setTextColor(getResources().getColor(R.color.gray_153_158_159));

                            buyDetail = buyDetailResponse.data;
                            // Handles states "0", "1", "2", "3", "4" and "-1". Any other value
                            // falls to default, which leaves every action layout hidden.
                            switch (buyDetail.talentBuy.state) {
                                case "0": //결제대기 - 직접취소버튼
                                    typeText.setText("결제대기");
                                    typeLayout.setBackgroundResource(R.drawable.background_yellow);
                                    directCancelLayout.setVisibility(View.VISIBLE);
                                    dateText.setText("구매일 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyFirstDate, dateFormat));
                                    break;
                                case "1": //진행 - 하단 버튼(추가구매, 취소요청, 구매확정)
                                    typeText.setText("진행");
                                    typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                                    buyLayout.setVisibility(View.VISIBLE);
                                    dateText.setText("구매일 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyFirstDate, dateFormat));
                                    break;
                                // The buyer can only withdraw here, so the right button and the
                                // deadline notice are hidden.
                                case "2": //취소요청 - 사유, 거래취소요청 철회
                                    typeText.setText("취소요청");
                                    typeLayout.setBackgroundResource(R.drawable.background_red);
                                    cancelRequestLayout.setVisibility(View.VISIBLE);
                                    cancelRequestLeftBtn.setText("거래 취소 요청 철회");
                                    cancelRequestRightBtn.setVisibility(View.GONE);
                                    cancelRequestText.setText("취소사유 : " + buyDetail.talentBuy.cancelReason);
                                    cancelRequestWarningText.setVisibility(View.GONE);
                                    dateText.setText("구매일 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyFirstDate, dateFormat));
                                    break;
                                case "3": //완료요청 - 기한까지 미응답시 자동확정, 구매확정요청 거절, 구매확정 수락
                                    typeText.setText("완료요청");
                                    typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                                    completeRequestLayout.setVisibility(View.VISIBLE);
                                    completeRequestWarningText.setVisibility(View.VISIBLE);
                                    completeRequestWarningText.setText("※ " + CommonUtils.convertDateFormat(buyDetail.talentBuy.workDoneDate, dateFormat) + "까지 결정하지 않으시면 자동으로 구매확정 됩니다.");
                                    // The layout params are changed in place and set back so that
                                    // the new height applies.
                                    ViewGroup.LayoutParams params = completeRequestBtnLayout.getLayoutParams();
                                    params.height = CommonUtils.dpToPx(TalentBuyDetailActivity.this, 30);
                                    completeRequestBtnLayout.setLayoutParams(params);
                                    completeRequestLeftBtn.setText("구매 확정 요청 거절");
                                    completeRequestRightBtn.setVisibility(View.VISIBLE);
                                    dateText.setText("구매일 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyFirstDate, dateFormat));
                                    break;
                                case "4": //완료 - 구매확정 요청 미응답으로 자동확정된 경우 안내 표시
                                    typeText.setText("완료");
                                    typeLayout.setBackgroundResource(R.drawable.background_gray);
                                    // With isAutoDone "1", the done layout shows only the
                                    // auto-confirm notice, with its button row hidden. Otherwise
                                    // the buyer sees no done layout at all.
                                    if (buyDetail.talentBuy.isAutoDone.equals("1")) {
                                        doneLayout.setVisibility(View.VISIBLE);
                                        doneWarningText.setVisibility(View.VISIBLE);
                                        doneWarningText.setText(CommonUtils.convertDateFormat(buyDetail.talentBuy.buyDoneDate, dateFormat) + "에 보낸 구매확정요청에 미응답으로 자동 구매확정 됨");
                                        doneBtnLayout.setVisibility(View.GONE);
                                    } else {
                                        doneLayout.setVisibility(View.GONE);
                                    }
                                    dateText.setText("구매일 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyFirstDate, dateFormat) + " / 완료일 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyDoneDate, dateFormat));
                                    break;
                                case "-1": //취소 - 거래취소사유, 거래취소일시
                                    typeText.setText("취소");
                                    typeLayout.setBackgroundResource(R.drawable.background_red);
                                    cancelLayout.setVisibility(View.VISIBLE);
                                    cancelDateText.setText("취소사유 : " + buyDetail.talentBuy.cancelReason);
                                    // With isAutoDone "0", the cancel time is shown with hours and
                                    // minutes. Any other value shows the auto-cancel notice with a
                                    // dash-separated date.
                                    if (buyDetail.talentBuy.isAutoDone.equals("0")) {
                                        cancelReasonText.setText("취소일시 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyDoneDate, "yyyy.MM.dd HH:mm"));
                                    } else {
                                        cancelReasonText.setText(CommonUtils.convertDateFormat(buyDetail.talentBuy.buyDoneDate, "yyyy-MM-dd") + "에 보낸 취소 요청에 응답하지 않아 자동 취소 됨");
                                    }
                                    dateText.setText("구매일 : " + CommonUtils.convertDateFormat(buyDetail.talentBuy.buyFirstDate, dateFormat));
                                    break;
                                default:
                                    break;
                            }
                            // The state string is parsed as an int. For example, "4" gives 4 and
                            // enables the statement button, while "0" and "-1" leave it greyed.
                            if (Integer.parseInt(buyDetail.talentBuy.state) > 0) {
                                transactionStatementButton.setBackgroundResource(R.drawable.selector_login_btn_white);
                                transactionStatementButton.setEnabled(true);
                                transactionStatementButton.setTextColor(getResources().getColorStateList(R.drawable.selector_login_text_blue_green));
                            }
                            // Both conditions must hold. A business owner without isTaxBill "1"
                            // keeps the button greyed.
                            if (buyDetail.talentOwner.memType.equals("C") && buyDetail.talentBuy.isTaxBill.equals("1")) { //사업자인 경우에만
                                taxInvoiceButton.setBackgroundResource(R.drawable.selector_login_btn_white);
                                taxInvoiceButton.setEnabled(true);
                                taxInvoiceButton.setTextColor(getResources().getColorStateList(R.drawable.selector_login_text_blue_green));
                            }
                            // An empty image name loads the bundled placeholder. Otherwise the URL
                            // is built from the owner's member number and the image name, with the
                            // same placeholder shown while it loads.
                            if (TextUtils.isEmpty(buyDetail.talentImg)) {
                                GlideUtils.loadResourceImage(TalentBuyDetailActivity.this, R.drawable.no_img_list, itemImage);
                            } else {
                                GlideUtils.loadImageWithPlaceholder(TalentBuyDetailActivity.this, CommonUtils.getShareUrl(buyDetail.talentOwner.memNo, buyDetail.talentImg), R.drawable.no_img_list, itemImage);
                            }
                            titleText.setText(buyDetail.talentBuy.subject);
                            // Both branches expect at least one pay item, since they read index 0.
                            // Every totalPrice and inPoint must be a plain integer string.
                            int total = 0;
                            int save = 0;
                            // With items priced "10000" and "5000" and points "100" and "50", the
                            // content reads "<first name> 외 1건", total becomes 15000 and save
                            // becomes 150.
                            if (buyDetail.talentBuyPays.size() > 1) {
                                contentText.setText(buyDetail.talentBuyPays.get(0).priceName + " 외 " + (buyDetail.talentBuyPays.size() - 1) + "건");
                                for (TalentBuyDetailResponse.TalentBuyPay pay : buyDetail.talentBuyPays) {
                                    total = total + (Integer.parseInt(pay.totalPrice));
                                    save = save + (Integer.parseInt(pay.inPoint));
                                }
                                priceText.setText("총 " + CommonUtils.formatNumberWithUnit(String.valueOf(total), getString(R.string.won)));
                            } else {
                                contentText.setText(buyDetail.talentBuyPays.get(0).priceName);
                                total = total + (Integer.parseInt(buyDetail.talentBuyPays.get(0).totalPrice));
                                save = save + (Integer.parseInt(buyDetail.talentBuyPays.get(0).inPoint));
                                priceText.setText("총 " + CommonUtils.formatNumberWithUnit(String.valueOf(total), getString(R.string.won)));
                            }
                            if (TextUtils.isEmpty(buyDetail.talentOwner.picture)) {
                                GlideUtils.loadDefaultProfileImage(TalentBuyDetailActivity.this, profileImage);
                            } else {
                                GlideUtils.loadProfileImage(TalentBuyDetailActivity.this, CommonUtils.getShareUrl(buyDetail.talentOwner.memNo, buyDetail.talentOwner.picture), profileImage);
                            }
                            nicknameText.setText(buyDetail.talentOwner.nickName);
                            // The rows are copied into the list the adapter already holds, and
                            // only then is the adapter notified.
                            buyPays.clear();
                            buyPays.addAll(buyDetail.talentBuyPays);
                            buyPayAdapter.notifyDataSetChanged();
                            totalPriceText.setText(CommonUtils.formatNumberWithUnit(String.valueOf(total),""));
                            totalSaveText.setText("예상 적립금 : " + save + getString(R.string.won));
                            // Scrolls back to the top because a reload can arrive while the user
                            // is scrolled down.
                            scrollView.smoothScrollTo(0, 0);
                            break;
                        case "api/TalentSell/%s":
                            TalentSaleDetailResponse saleDetailResponse = gson.fromJson(response.Result, TalentSaleDetailResponse.class);
                            if (saleDetailResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, saleDetailResponse.msg);
                                return;
                            }
                            // The seller side never shows bottomLayout, so the statement and tax
                            // invoice buttons appear only to the buyer.
                            bottomLayout.setVisibility(View.GONE);
                            directCancelLayout.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.GONE);
                            saleLayout.setVisibility(View.GONE);
                            cancelRequestLayout.setVisibility(View.GONE);
                            completeRequestLayout.setVisibility(View.GONE);
                            doneLayout.setVisibility(View.GONE);
                            cancelLayout.setVisibility(View.GONE);
                            saleDetail = saleDetailResponse.data;
                            // The buyer label is shown only in the seller view.
                            buyerText.setVisibility(View.VISIBLE);
                            // Set before the switch so every seller state shows the purchase date.
                            // State "4" overwrites it to add the completion date.
                            dateText.setText("구매일 : " + CommonUtils.convertDateFormat(saleDetail.talentBuy.buyFirstDate, dateFormat));
                            // Seller state "0" is not listed, so it falls to default and no action
                            // layout is shown.
                            switch (saleDetail.talentBuy.state) {
                                case "1": //진행 - 완료요청
                                    typeText.setText(R.string.doing);
                                    typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                                    saleLayout.setVisibility(View.VISIBLE);
                                    break;
                                case "2": //취소요청
                                    typeText.setText(R.string.cancel_request);
                                    typeLayout.setBackgroundResource(R.drawable.background_red);
                                    cancelRequestLayout.setVisibility(View.VISIBLE);
                                    cancelRequestText.setText("취소사유 : " + saleDetail.talentBuy.cancelReason);
                                    cancelRequestWarningText.setText("※ " + CommonUtils.addDaysToDateTime(saleDetail.talentBuy.workDoneDate, dateFormat, 1) + " 자정까지 결정하지 않으면 자동으로 거래취소 됩니다.");
                                    cancelRequestLeftBtn.setText("거래 취소 요청 거절");
                                    cancelRequestRightBtn.setVisibility(View.VISIBLE);
                                    break;
                                case "3": //완료요청
                                    typeText.setText(R.string.work_complete_request);
                                    typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                                    completeRequestLayout.setVisibility(View.VISIBLE);
                                    // The seller can only withdraw their own request here, so the
                                    // warning text and the right button are hidden.
                                    completeRequestWarningText.setVisibility(View.GONE);
                                    ViewGroup.LayoutParams params = completeRequestBtnLayout.getLayoutParams();
                                    params.height = CommonUtils.dpToPx(TalentBuyDetailActivity.this, 40);
                                    completeRequestBtnLayout.setLayoutParams(params);
                                    completeRequestLeftBtn.setText("구매 확정 요청 철회");
                                    completeRequestRightBtn.setVisibility(View.GONE);
                                    break;
                                case "4": //완료
                                    typeText.setText(R.string.complete);
                                    typeLayout.setBackgroundResource(R.drawable.background_gray);
                                    dateText.setText("구매일 : " + CommonUtils.convertDateFormat(saleDetail.talentBuy.buyFirstDate, dateFormat) + " / 완료일 : " + CommonUtils.convertDateFormat(saleDetail.talentBuy.buyDoneDate, dateFormat));
                                    doneLayout.setVisibility(View.VISIBLE);
                                    doneBtnLayout.setVisibility(View.VISIBLE);
                                    doneText.setText("판매 완료");
                                    // With isTaxBillReq "1", the apply button is enabled with
                                    // white text. Otherwise it is disabled and drawn in the
                                    // outline style.
                                    if (saleDetail.talentBuy.isTaxBillReq.equals("1")) {
                                        taxInvoiceBtn.setEnabled(true);
                                        taxInvoiceBtn.setTextColor(getResources().getColor(R.color.white));
                                        taxInvoiceBtn.setBackgroundResource(R.drawable.selector_btn_blue_green);
                                    } else {
                                        taxInvoiceBtn.setEnabled(false);
                                        taxInvoiceBtn.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
                                        taxInvoiceBtn.setBackgroundResource(R.drawable.background_blue_green_line);
                                    }

                                    break;
                                case "-1": //취소 - 거래취소일시, 거래취소사유
                                    typeText.setText(R.string.cancel);
                                    typeLayout.setBackgroundResource(R.drawable.background_red);
                                    cancelLayout.setVisibility(View.VISIBLE);
                                    // The cancel time uses a dash-separated pattern with hours and
                                    // minutes and is coloured red.
                                    cancelDateText.setText("취소일시 : " + CommonUtils.convertDateFormat(saleDetail.talentBuy.buyDoneDate, "yyyy-MM-dd HH:mm"));
                                    cancelDateText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                                    cancelReasonText.setText("취소사유 : " + saleDetail.talentBuy.cancelReason);
                                    break;
                                default:
                                    break;
                            }
                            if (TextUtils.isEmpty(saleDetail.talentImg)) {
                                GlideUtils.loadResourceImage(TalentBuyDetailActivity.this, R.drawable.no_img_list, itemImage);
                            } else {
                                // The seller-side URL uses talent.memNo, where the buyer side uses
                                // talentOwner.memNo.
                                GlideUtils.loadImageWithPlaceholder(TalentBuyDetailActivity.this, CommonUtils.getShareUrl(saleDetail.talent.memNo, saleDetail.talentImg), R.drawable.no_img_list, itemImage);
                            }
                            titleText.setText(saleDetail.talentBuy.subject);
                            // total and save were declared in the buy case. They share the switch
                            // scope, so they are reset here rather than declared again.
                            total = 0;
                            save = 0;
                            if (saleDetail.talentBuyPay.size() > 1) {
                                // Like the buyer side, the count here excludes the first item.
                                // Three items read "<first name> 외 2개".
                                contentText.setText(saleDetail.talentBuyPay.get(0).priceName + " 외 " + (saleDetail.talentBuyPay.size() - 1) + "개");
                                for (TalentSaleDetailResponse.TalentBuyPay pay : saleDetail.talentBuyPay) {
                                    total = total + (Integer.parseInt(pay.totalPrice));
                                    save = save + (Integer.parseInt(pay.inPoint));
                                }
                                // Unlike the buyer view, the seller price has no "총 " prefix.
                                priceText.setText(CommonUtils.formatNumberWithUnit(String.valueOf(total), getString(R.string.won)));
                            } else {
                                contentText.setText(saleDetail.talentBuyPay.get(0).priceName);
                                total = total + (Integer.parseInt(saleDetail.talentBuyPay.get(0).totalPrice));
                                save = save + (Integer.parseInt(saleDetail.talentBuyPay.get(0).inPoint));
                                priceText.setText(CommonUtils.formatNumberWithUnit(String.valueOf(total), getString(R.string.won)));
                            }
                            // The seller view uses the buyer's thumbnail picture field.
                            if (TextUtils.isEmpty(saleDetail.BuyerInfo.picture_thumb)) {
                                GlideUtils.loadDefaultProfileImage(TalentBuyDetailActivity.this, profileImage);
                            } else {
                                GlideUtils.loadProfileImage(TalentBuyDetailActivity.this, CommonUtils.getShareUrl(saleDetail.BuyerInfo.memNo, saleDetail.BuyerInfo.picture_thumb), profileImage);
                            }
                            nicknameText.setText(saleDetail.BuyerInfo.nickName);
                            salePays.clear();
                            salePays.addAll(saleDetail.talentBuyPay);
                            salePayAdapter.notifyDataSetChanged();
                            totalPriceText.setText(CommonUtils.formatNumberWithUnit(String.valueOf(total),""));
                            totalSaveText.setText("예상 적립금 : " + save + getString(R.string.won));
                            scrollView.smoothScrollTo(0, 0);

                            break;
                        case "api/Chat/%s/%s":
                            // data.code echoes the action code that was posted. Only a purchase
                            // confirmation (3006) opens chat; every other code reloads the detail
                            // so the screen shows the new state.
                            BuyStateChangeResponse changeResponse = gson.fromJson(response.Result, BuyStateChangeResponse.class);
                            if (changeResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, changeResponse.msg);
                                return;
                            }
                            switch (changeResponse.data.code) {
                                case "3006": //구매확정시
                                    // performClick goes through the chat case of clickListener, so
                                    // its null guards and the 2026 reload on return still apply.
                                    chatButton.performClick(); //채팅 화면으로 이동
                                    break;
                                default: //그외의 경우
                                    clearBadgeCount();
                                    break;
                            }
                            break;
                        case "api/Talent/%s/options":
                            TalentOptionsResponse optionsResponse = gson.fromJson(response.Result, TalentOptionsResponse.class);
                            if (optionsResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, optionsResponse.msg);
                                return;
                            }
                            // Replaces the cache with the fetched options, then opens the dialog
                            // that the add-purchase tap was waiting for.
                            options.clear();
                            options.addAll(optionsResponse.data);
                            showMoreBuyDialog();
                            break;
                        case "api/Chat/%s/3003":
                            // The reply body is not parsed. The screen closes with RESULT_OK,
                            // unlike the back path, which reports RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case "api/Ansim/%s?mobileNo=%s":
                            TelResponse telResponse = gson.fromJson(response.Result, TelResponse.class);
                            if (telResponse.code.equals("failed")) {
                                ShowDialog.showWarningDialog(TalentBuyDetailActivity.this, telResponse.msg);
                                return;
                            }
                            // The relay number in telResponse.data becomes a tel: URI for
                            // ACTION_CALL.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telResponse.data));
                            // ACTION_CALL requires CALL_PHONE. Without that permission the handler
                            // returns without dialing and without asking for it.
                            if (ActivityCompat.checkSelfPermission(TalentBuyDetailActivity.this, Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // Any code other than 200 ends here, with only the progress bar closed.
                    return;
            }
        }
    };

    /**
     * Any earlier dialog is passed to closeDialog, and the field takes its return value before a
     * new dialog is built. It is reachable only from the buyer view, so buyDetail is set when the
     * confirm listener runs.
     */
    private void showMoreBuyDialog() {
        moreBuyDialog = CustomDialogMoreBuyTalent.closeDialog(moreBuyDialog);
        moreBuyDialog = new CustomDialogMoreBuyTalent(this, options, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreBuyDialog = CustomDialogMoreBuyTalent.closeDialog(moreBuyDialog);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item from the dialog means nothing usable was chosen, so the tap is
                // ignored.
                TalentBuyItem buy = moreBuyDialog.getBuyItem();
                if (buy == null) return;
                // The chosen item is filled with the talent number and subject of the loaded trade
                // and with the current buyNo before it goes to PaymentActivity.
                buy.talentNo = buyDetail.talentBuy.talentNo;
                buy.subject = buyDetail.talentBuy.subject;
                buy.buyNo = buyNo;
                Intent intent = new Intent(TalentBuyDetailActivity.this, PaymentActivity.class);
                intent.putExtra("buy", buy);
                startActivity(intent);
            }
        });
        moreBuyDialog.show();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
