/*
 * Runs the refund request form. It shows the held amount passed in the "mHold" extra, lets the
 * user type an amount or tick a checkbox to take all of it, and submits a POST to
 * "api/Money/request". Each resume registers responseCallback and fetches both the bank list and
 * the saved bank account. The account reply fills the owner, bank name and account number fields
 * and supplies the values sent with the request. A successful reply opens RefundSuccessActivity
 * with the returned details and finishes this screen; a failed reply shows the server's message.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AccountResponse;
import com.pm5.townhero.model.response.BankResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

public class RefundRequestActivity extends BaseActivity {
    private String logTag = getClass().getSimpleName();
    /**
     * Holds the raw "mHold" extra. clearBadgeCount reads it, so it must be non-null and at least
     * one character long, or substring throws.
     */
    private String holdAmount;
    private EditText moneyEdit;
    private TextView holdText;
    /**
     * Set by the bank account reply even when its code is "failed". The submit button needs both
     * this and its data to be present.
     */
    private AccountResponse accountInfo;
    private boolean resultInitialized = true;
    private InputMethodManager inputMethodManager;
    /**
     * Stays null until the bank list reply arrives. The account reply reads it to turn a bank
     * number into a bank name.
     */
    private BankResponse bankList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_request);
        Intent intent = getIntent();
        holdAmount = intent.getStringExtra("mHold");
        clearBadgeCount();
    }

    private void clearBadgeCount() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.activity_refund_request_layout);
        layout.setOnClickListener(clickListener);

        View header = findViewById(R.id.hero_money_include);
        TextView titleText = (TextView) header.findViewById(R.id.include_actionbar_title);
        titleText.setText("보유금 환급신청");
        titleText.setTypeface(CommonUtils.getAppTypeface(RefundRequestActivity.this));

        ImageView backBtn = (ImageView) header.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(clickListener);

        holdText = (TextView)findViewById(R.id.activity_refund_request_hold);
        // Drops the last character of the extra, so a seven-character value shows its first six.
        // This shown text is what later gets compared with, and copied into, the amount field.
        holdText.setText(holdAmount.substring(0,holdAmount.length() - 1));

        final CheckBox totalCheckBox = (CheckBox)findViewById(R.id.activity_refund_request_total);
        totalCheckBox.setOnClickListener(clickListener);

        moneyEdit = (EditText)findViewById(R.id.activity_refund_request_money);
        moneyEdit.setOnClickListener(clickListener);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the checkbox in step with typing. It compares holdText's text to the typed
                // string with equals, commas included, so a typed "12000" does not match a shown
                // "12,000".
                if(holdText.getText().equals(moneyEdit.getText().toString())) {
                    totalCheckBox.setChecked(true);
                }else {
                    totalCheckBox.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btn = (Button)findViewById(R.id.activity_refund_request_btn);
        btn.setOnClickListener(clickListener);

        TextView accountText = (TextView)findViewById(R.id.activity_refund_request_account_text);
        TextView moneyText = (TextView)findViewById(R.id.activity_refund_request_money_text);
        TextView ableMoneyText = (TextView)findViewById(R.id.activity_refund_request_able_money_text);

        Typeface bm = Typeface.createFromAsset(getAssets(), "font/bmdohyeon.ttf.mp3");

        accountText.setTypeface(bm);
        moneyText.setTypeface(bm);
        ableMoneyText.setTypeface(bm);
        btn.setTypeface(bm);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.activity_refund_request_total:
                    CheckBox box = (CheckBox)v;
                    // Ticking copies the shown held amount into the field and unticking clears it;
                    // the cursor then moves to the end. The setText call also fires the
                    // TextWatcher, which evaluates the box again.
                    if(box.isChecked()) {
                        moneyEdit.setText(holdText.getText());
                    }else {
                        moneyEdit.setText("");
                    }
                    moneyEdit.setSelection(moneyEdit.getText().length());
                    break;
                case R.id.include_actionbar_right_back_btn:
                    goBack();
                    break;
                case R.id.activity_refund_request_btn:
                    Logger.logError("holdText", holdText.getText().toString().replace(",", ""));
                    Logger.logError("moneyEdit", moneyEdit.getText().toString().replace(",", ""));

                    try {
                    // Empty input, or an amount below 10000 once commas are removed, shows the
                    // minimum-amount warning. For example, "9,500" parses to 9500 and is rejected.
                    if(moneyEdit.getText().toString().isEmpty() || moneyEdit.getText().toString() == "" || Integer.parseInt(moneyEdit.getText().toString().replace(",", "")) < 10000) {
                        ShowDialog.showWarningDialog(RefundRequestActivity.this, "최소 환급 가능 금액은 10,000원 이상입니다.");
                        return;
                    }
                    // The held amount must cover the request. A held "12,000" against an entered
                    // "15,000" gives 12000 < 15000, which shows the over-limit warning.
                    if(Integer.parseInt(holdText.getText().toString().replace(",","")) < Integer.parseInt(moneyEdit.getText().toString().replace(",",""))) {
                        ShowDialog.showWarningDialog(RefundRequestActivity.this, "신청 금액을 가능 금액이하로 입력해 주세요.");
                        return;
                    }
                    } catch (NumberFormatException e) {
                        ShowDialog.showWarningDialog(RefundRequestActivity.this, "신청 금액을 가능 금액이하로 입력해 주세요.");
                        return;
                    }
                    // Without a loaded account there is nothing to send, so the tap does nothing
                    // and shows no message.
                    if(accountInfo == null || accountInfo.data == null) {
                        return;
                    }
                    requestRefund();
                    break;
                case R.id.activity_refund_request_money:
                    // Tapping the field moves the cursor to the end, so new digits are added after
                    // the existing text.
                    moneyEdit.setSelection(moneyEdit.getText().length());
                    break;
                case R.id.activity_refund_request_layout:
                    // A tap on the background closes the soft keyboard.
                    inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 0, "onResume");
        RequestManager.getInstance(this).addListener(responseCallback);
        // Both lookups are sent on each resume. The account handler fills the bank name only if
        // the bank list reply was handled first; if the account reply comes first, that reply
        // leaves the bank field unfilled.
        sendGetRequest("api/Service/bank");
        sendGetRequest("api/Member/bankAccount");
    }

    @Override
    public void onPause() {
        // Unregistered here so that replies arriving while the screen is paused are not handled by
        // it.
        RequestManager.getInstance(this).removeListener(responseCallback);
        super.onPause();
    }

    private RequestManager.ResponseListener responseCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int responseCode, BaseResponse response) {
            if (responseCode != 200) {
                CommonUtils.showToast(RefundRequestActivity.this, getString(R.string.http_error));
                return;
            }
            if(CommonUtils.isVersionOutdated(RefundRequestActivity.this, response.version.android)){
                ShowDialog.showVersionCheckDialog(RefundRequestActivity.this);
                return;
            }
            Gson gson = new Gson();
            // Replies are told apart by their tag, which carries the cmd path each request set.
            switch (response.X_HERO) {
                case "api/Member/bankAccount":
                    // accountInfo is assigned before the failure check, so a failed reply still
                    // replaces any earlier account.
                    AccountResponse accountList = gson.fromJson(response.Result, AccountResponse.class);
                    accountInfo = accountList;
                    if(accountInfo.code.equals("failed")) {
                        return;
                    }

                    TextView nameText = (TextView)findViewById(R.id.activity_refund_request_name);
                    nameText.setText(accountInfo.data.accOwner);
                    // Each of the three account fields is made non-focusable and non-clickable, so
                    // they only display the loaded values.
                    nameText.setFocusable(false);
                    nameText.setClickable(false);

                    TextView bankText = (TextView)findViewById(R.id.activity_refund_request_bank);

                    String accountBank = accountInfo.data.accBankNo;
                    // Linear search for the bank whose bankNo equals the account's accBankNo. The
                    // loop does nothing if the bank list has not arrived or the account has no
                    // bank number. It does not stop at a match, so the last match wins.
                    for(int i = 0; bankList != null && bankList.data != null && i < bankList.data.size(); i++) {
                        if(!TextUtils.isEmpty(accountBank)) {
                            if (accountBank.equals(bankList.data.get(i).bankNo)) {
                                bankText.setText(bankList.data.get(i).bankName);
                            }
                        }
                    }
                    bankText.setFocusable(false);
                    bankText.setClickable(false);

                    TextView accountText = (TextView)findViewById(R.id.activity_refund_request_account);
                    accountText.setText(accountInfo.data.accNo);
                    accountText.setFocusable(false);
                    accountText.setClickable(false);
                    break;
                case "api/Service/bank":
                    BankResponse bankInfo = gson.fromJson(response.Result, BankResponse.class);
                    bankList = bankInfo;
                    // A failed bank list is still stored in bankList before the check returns.
                    if(bankList.code.equals("failed")) {
                        return;
                    }
                    break;
                case "api/Money/request":
                    // The refund reply is read with the account model, and its data supplies the
                    // values handed on to the success screen.
                    AccountResponse requestInfo = gson.fromJson(response.Result, AccountResponse.class);
                    if(requestInfo.code.equals("failed")) {
                        // On failure the form stays open and shows the server's msg.
                        ShowDialog.showWarningDialog(RefundRequestActivity.this, requestInfo.msg);
                        return;
                    }

                    // The extras come from the request's answer and use the keys
                    // RefundSuccessActivity reads. finish() removes this form from the back stack.
                    Intent intent = new Intent(RefundRequestActivity.this, RefundSuccessActivity.class);
                    intent.putExtra("mReqVol", requestInfo.data.reqVol);
                    intent.putExtra("mAccBankNo", requestInfo.data.accBankNo);
                    intent.putExtra("mAccOwner", requestInfo.data.accOwner);
                    intent.putExtra("mAccNo", requestInfo.data.accNo);
                    intent.putExtra("mTitle", requestInfo.data.title);
                    intent.putExtra("mMsg", requestInfo.data.msg);
                    startActivity(intent);
                    finish();
                    break;

            }

        }
    };

    /**
     * url and cmd both get the path, which comes back as the reply tag that responseCallback
     * switches on.
     */
    private void sendGetRequest(String type) {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format(type);
        request.cmd = String.format(type);

        RequestManager networkAdapter = RequestManager.getInstance(this);
        networkAdapter.sendRequest(request);
    }

    private void requestRefund() {
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = String.format("api/Money/request");
        request.cmd = String.format("api/Money/request");
        // Form-encoded body with the amount stripped of commas, plus the loaded account's bank
        // number, account number and owner. For example, an entered "15,000" is sent as
        // reqVol=15000.
        request.data = "reqVol=" + moneyEdit.getText().toString().replace(",", "") + "&accBankNo=" + accountInfo.data.accBankNo + "&accNo=" + accountInfo.data.accNo + "&accOwner=" + accountInfo.data.accOwner;

        RequestManager networkAdapter = RequestManager.getInstance(this);
        networkAdapter.sendRequest(request);
    }
}
