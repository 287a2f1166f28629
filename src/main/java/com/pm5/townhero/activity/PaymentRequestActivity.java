/*
 * Lets the user pick one of their own talents and one of its price entries, edit the price
 * details, and POST a payment request to the endpoint built from the memNo passed in the intent,
 * then hand the server's reply back to the calling activity. onResume registers requestCallback
 * with the shared RequestManager and, until the list has arrived, requests the talent list;
 * onPause unregisters the callback. Responses come back through requestCallback and are told apart
 * by X_HERO, which is compared with the cmd template each request sets. The two spinner listeners
 * fill the price spinner and the edit fields, and the send button validates those fields before
 * sendPaymentRequest reads talents at the selected indexes.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.PaymentRequestResponse;
import com.pm5.townhero.model.response.UserTalentListResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentRequestActivity extends BaseActivity {
    private String tag = getClass().getSimpleName();

    /**
     * Member number taken from the "memNo" intent extra; it goes only into the payment request
     * URL, while the talent list is fetched for the logged-in member.
     */
    private String memNo;

    private RelativeLayout progressLayout;
    private BetterSpinner talentSpinner;
    private ArrayAdapter<String> talentAdapter;
    private LinearLayout talentLayout;
    private ImageView talentImage;
    private TextView talentTitle;
    private TextView workTitle;
    private TextView workPrice;

    private BetterSpinner priceSpinner;
    private ArrayAdapter<String> priceAdapter;

    private EditText priceTitle;
    private EditText priceAmount;
    private EditText priceContent;
    private EditText priceWork;

    /**
     * Talents of the logged-in member in server order; the talent spinner's positions index into
     * this list, so both must be filled from the same response.
     */
    private ArrayList<UserTalentListResponse.UserTalent> talents;

    /**
     * Stays true until a successful talent list response has been applied, and guards against
     * appending the list to talentAdapter a second time.
     */
    private boolean needsTalentLoad = true;

    private List<String> priceNames = new ArrayList<>();

    /**
     * -1 means nothing chosen yet; sendPaymentRequest reads both indexes directly, so sending is
     * only reached once the spinner text checks show a talent and a price were picked.
     */
    private int selectedTalentIndex = -1;
    private int selectedPriceIndex = -1;

    // 재능선택 아이템 클릭 리스너
    private AdapterView.OnItemClickListener talentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logInfo(tag, 0, "mTalentItemClickListener : " + position);

            // The talent detail block starts hidden in clearBadgeCount and is shown on the first
            // talent pick.
            CommonUtils.expandView(talentLayout);

            selectedTalentIndex = position;

            UserTalentListResponse.UserTalent userTalent = talents.get(selectedTalentIndex);
            // Uses the first image's thumbnail, or the placeholder drawable when the talent has no
            // images.
            if (userTalent.talentImgs.size() == 0) {
                GlideUtils.loadResourceImage(PaymentRequestActivity.this, R.drawable.no_img_list, talentImage);
            } else {
                String imageUrl = CommonUtils.getShareUrl(userTalent.memNo, userTalent.talentImgs.get(0).fileName_thumb);
                GlideUtils.loadImageWithPlaceholder(PaymentRequestActivity.this, imageUrl, R.drawable.no_img_list, talentImage);
            }

            talentTitle.setText(userTalent.subject);

            // The price spinner is rebuilt from the chosen talent, so its positions line up with
            // userTalent.talentPrices for priceItemClickListener.
            priceNames.clear();
            for (int i = 0; i < userTalent.talentPrices.size(); i++) {
                priceNames.add(userTalent.talentPrices.get(i).priceName);
            }

            priceAdapter.clear();
            priceAdapter.addAll(priceNames);
            priceAdapter.notifyDataSetChanged();

            // With no price entries the index goes back to -1 and the spinner text is blanked, so
            // the send button stops at the "no price selected" warning instead of indexing an
            // empty list.
            if (userTalent.talentPrices.size() == 0) {
                selectedPriceIndex = -1;
                priceSpinner.setText("");
                return;
            }
            // The first price entry is preselected, e.g. a talent with prices [A, B] shows A and
            // fills the fields from A without the user opening the price spinner.
            selectedPriceIndex = 0;
            priceSpinner.setText(userTalent.talentPrices.get(selectedPriceIndex).priceName);

            showPriceDetails(userTalent, selectedPriceIndex);
        }
    };

    // 가격선택 아이템 클릭 리스너
    private AdapterView.OnItemClickListener priceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logInfo(tag, 0, "mPriceItemClickListener : " + position);

            selectedPriceIndex = position;

            // The price spinner only has items after a talent was picked, so selectedTalentIndex
            // is a valid position here.
            UserTalentListResponse.UserTalent userTalent = talents.get(selectedTalentIndex);

            showPriceDetails(userTalent, selectedPriceIndex);
        }
    };

    // 버튼클릭 리스너
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    cancelRequest();
                    break;

                case R.id.payment_request_send_btn:
                    // Checks run in order and only the first failing one shows a dialog; nothing
                    // is sent until every field is filled.
                    if (TextUtils.isEmpty(talentSpinner.getText().toString())) {
                        ShowDialog.showWarningDialog(PaymentRequestActivity.this, getString(R.string.talent_unselected_msg));
                    } else if (TextUtils.isEmpty(priceSpinner.getText().toString())) {
                        ShowDialog.showWarningDialog(PaymentRequestActivity.this, "선택된 가격이 없습니다.");
                    } else if (TextUtils.isEmpty(priceTitle.getText().toString())) {
                        ShowDialog.showWarningDialog(PaymentRequestActivity.this, "가격명을 입력해 주세요.");
                    } else if (TextUtils.isEmpty(priceAmount.getText().toString())) {
                        ShowDialog.showWarningDialog(PaymentRequestActivity.this, "가격을 입력해 주세요.");
                    } else if (Integer.parseInt(priceAmount.getText().toString()) < 5000 && !priceAmount.getText().toString().equals("00000")) {
                        ShowDialog.showWarningDialog(PaymentRequestActivity.this, getString(R.string.min_payment_msg));
                    } else if (TextUtils.isEmpty(priceWork.getText().toString())) {
                        ShowDialog.showWarningDialog(PaymentRequestActivity.this, "작업일(기간)을 입력해 주세요.");
                    } else {
                        // The overlay stays visible until requestCallback receives any response,
                        // whatever its status.
                        progressLayout.setVisibility(View.VISIBLE);

                        sendPaymentRequest();
                    }
                    break;
            }
        }
    };

    /**
     * Handles responses for both requests sent from this screen; it only receives them while
     * registered between onResume and onPause.
     */
    private RequestManager.ResponseListener requestCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse response) {
            progressLayout.setVisibility(View.GONE);

            // A non-OK status ends handling silently once the overlay has been hidden, leaving the
            // screen as it was.
            if (status != HttpURLConnection.HTTP_OK) {
                return;
            }

            // An outdated app version stops handling before the body is parsed.
            if (CommonUtils.isVersionOutdated(PaymentRequestActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(PaymentRequestActivity.this);
                return;
            }

            Gson gson = new Gson();

            // X_HERO carries the cmd template set by the sending method, not the formatted URL, so
            // these cases must match the strings in requestTalentList and sendPaymentRequest.
            switch (response.X_HERO) {
                case "api/Talent/hero/%s":
                    // A repeated talent list response after the first successful one is ignored,
                    // because talentAdapter.addAll appends rather than replaces.
                    if (!needsTalentLoad) {
                        break;
                    }
                    UserTalentListResponse userTalentListResponse = gson.fromJson(response.Result, UserTalentListResponse.class);
                    if (userTalentListResponse.code.equals("failed")) {
                        return;
                    }
                    // Cleared only after a non-failed response, so a failed load is retried on the
                    // next onResume.
                    needsTalentLoad = false;

                    talents.clear();
                    talents.addAll(userTalentListResponse.data);

                    List<String> talentNames = new ArrayList<>();
                    for (int i = 0; i < talents.size(); i++) {
                        talentNames.add(talents.get(i).subject);
                    }

                    talentAdapter.addAll(talentNames);
                    talentAdapter.notifyDataSetChanged();
                    break;

                case "api/Chat/%s/2001":
                    PaymentRequestResponse paymentRequestResponse = gson.fromJson(response.Result, PaymentRequestResponse.class);
                    if (paymentRequestResponse.code.equals("failed")) {
                        return;
                    }

                    // The created request is returned under the "info" extra with RESULT_OK and
                    // the screen closes.
                    Intent data = new Intent();
                    data.putExtra("info", paymentRequestResponse.data);

                    setResult(Activity.RESULT_OK, data);

                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_request);

        Intent intent = getIntent();
        // Read once here; a null extra would be formatted into the chat URL as "null".
        memNo = intent.getStringExtra("memNo");

        // Created before the views and before onResume can request or receive the talent list.
        talents = new ArrayList<>();

        clearBadgeCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume because onPause removes it, keeping exactly one registration
        // while visible.
        RequestManager.getInstance(this).addListener(requestCallback);

        if (needsTalentLoad) {
            // The flag is cleared when the list arrives, so resuming after a pause fetches the
            // list again only if it has not arrived yet.

            // 재능목록 불러오기
            requestTalentList();
        }
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance(PaymentRequestActivity.this).removeListener(requestCallback);

        super.onPause();
    }

    // 화면 구성요소 초기화하기
    private void clearBadgeCount() {
        // Finds and configures every view this screen uses and wires the shared click and item
        // listeners.
        progressLayout = (RelativeLayout) findViewById(R.id.payment_request_progress_layout);
        // Registering a click listener makes the overlay clickable, so while visible it takes taps
        // instead of the views beneath; the switch has no case for its id, so those taps do
        // nothing.
        progressLayout.setOnClickListener(buttonClickListener);
        progressLayout.setVisibility(View.GONE);

        View includeView = findViewById(R.id.payment_request_include);
        TextView actionBarTitle = (TextView) includeView.findViewById(R.id.include_actionbar_title);
        actionBarTitle.setText("결제 요청");
        actionBarTitle.setTypeface(CommonUtils.getAppTypeface(this));
        ImageView backButton = (ImageView) includeView.findViewById(R.id.include_actionbar_right_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(buttonClickListener);

        talentLayout = (LinearLayout) findViewById(R.id.payment_request_talent_layout);
        talentLayout.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.payment_request_title);
        title.setTypeface(CommonUtils.getAppTypeface(this));

        talentSpinner = (BetterSpinner) findViewById(R.id.payment_request_talent_spinner);
        talentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        talentSpinner.setAdapter(talentAdapter);
        talentSpinner.setOnItemClickListener(talentItemClickListener);

        talentImage = (ImageView) findViewById(R.id.payment_request_image);
        talentTitle = (TextView) findViewById(R.id.payment_request_talent_title);
        workTitle = (TextView) findViewById(R.id.payment_request_work_title);
        workPrice = (TextView) findViewById(R.id.payment_request_work_price);

        TextView priceTextView = (TextView) findViewById(R.id.payment_request_price_text);
        priceTextView.setTypeface(CommonUtils.getAppTypeface(this));

        priceSpinner = (BetterSpinner) findViewById(R.id.payment_request_price_spinner);
        priceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        priceSpinner.setAdapter(priceAdapter);
        priceSpinner.setOnItemClickListener(priceItemClickListener);

        priceTitle = (EditText) findViewById(R.id.payment_request_price_title);
        priceAmount = (EditText) findViewById(R.id.payment_request_price_amount);
        priceContent = (EditText) findViewById(R.id.payment_request_price_content);
        priceWork = (EditText) findViewById(R.id.payment_request_price_work);

        Button sendButton = (Button) findViewById(R.id.payment_request_send_btn);
        sendButton.setTypeface(CommonUtils.getAppTypeface(this));
        sendButton.setOnClickListener(buttonClickListener);
    }

    // 가격세부정보 표시하기
    private void showPriceDetails(UserTalentListResponse.UserTalent userTalent, int index) {
        // index must be a valid position in talentPrices; both callers pass a position taken from
        // the spinner built from that list.
        UserTalentListResponse.UserTalentPrice talentPrice = userTalent.talentPrices.get(index);
        workTitle.setText(talentPrice.priceName);
        // The label shows the price with the "원" unit, while the editable amount field below
        // receives the raw price text that validation parses.
        workPrice.setText(CommonUtils.formatNumberWithUnit(talentPrice.price, "원"));
        // The price name is copied into the editable subject field; the request later sends the
        // edited text as "subject" but takes "priceName" from the stored entry.
        priceTitle.setText(talentPrice.priceName);
        priceAmount.setText(talentPrice.price);
        priceContent.setText(talentPrice.priceCont);
        priceWork.setText(talentPrice.workDay);
    }

    // 재능 목록을 불러오는 요청을 보내는 함수
    private void requestTalentList() {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        // Lists the logged-in member's own talents, read from saved login preferences.
        baseRequest.url = String.format("api/Talent/hero/%s", AppPreferences.loadLogin(this).memNo);
        baseRequest.cmd = "api/Talent/hero/%s";

        RequestManager.getInstance(this).sendRequest(baseRequest);
    }

    // 결제 요청을 보내는 함수
    private void sendPaymentRequest() {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "POST";
        // The formatted URL targets the member passed to this screen, while cmd keeps the
        // unformatted template that the callback compares with X_HERO.
        baseRequest.url = String.format("api/Chat/%s/2001", memNo);
        baseRequest.cmd = "api/Chat/%s/2001";

        JSONObject jsonObject = new JSONObject();

        try {
            // memNo here is the talent owner's number from the list, distinct from the memNo field
            // used in the URL.
            jsonObject.put("memNo", talents.get(selectedTalentIndex).memNo);
            jsonObject.put("talentNo", talents.get(selectedTalentIndex).talentNo);
            jsonObject.put("subject", priceTitle.getText().toString());
            jsonObject.put("priceName", talents.get(selectedTalentIndex).talentPrices.get(selectedPriceIndex).priceName);
            jsonObject.put("priceCont", priceContent.getText().toString());
            jsonObject.put("price", priceAmount.getText().toString());
            // The quantity is always sent as "1".
            jsonObject.put("buyCnt", "1");
            jsonObject.put("workDay", priceWork.getText().toString());
            // A talent with no images makes get(0) throw; the catch prints it, and the JSON is
            // still sent without imgFileName because it is the last key put.
            jsonObject.put("imgFileName", talents.get(selectedTalentIndex).talentImgs.get(0).fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        baseRequest.jsonData = jsonObject.toString();

        Logger.logInfo(tag, 0, "mTargetMemNo : " + memNo + ", jsonData : " + baseRequest.jsonData);

        RequestManager.getInstance(this).sendRequest(baseRequest);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the action bar back button, returning
        // RESULT_CANCELED.
        cancelRequest();
    }

    // Activity를 종료시키는 함수
    private void cancelRequest() {
        // The result is set before finish so the caller can tell a cancel from a successful
        // request.
        setResult(RESULT_CANCELED);

        finish();
    }
}
