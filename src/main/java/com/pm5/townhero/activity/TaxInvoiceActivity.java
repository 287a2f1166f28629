/*
 * Shows one purchase's tax-invoice details, either as an editable request form or as a read-only
 * sheet, depending on the boolean "type" extra. onCreate reads the purchase number and mode, binds
 * the views and applies the mode's labels and field states. The first onResume fetches saved
 * details with a GET. The shared response listener fills the fields from that reply. In request
 * mode, the button validates every field, asks for confirmation and sends a PUT; a successful
 * reply ends the screen with RESULT_OK. The listener is attached only between onResume and
 * onPause, so replies are handled only while the screen is in the foreground.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.TaxInvoiceResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import org.json.JSONObject;

// 세금계산서
public class TaxInvoiceActivity extends BaseActivity {

    /**
     * Used as the log tag in onResume and onPause.
     */
    private String className = getClass().getSimpleName();

    /**
     * Makes the GET run only on the first onResume, so returning from another screen does not
     * reload the fields and overwrite what the user typed.
     */
    private boolean firstResume = true;

    /**
     * True shows the editable request form, false the read-only issued view; it is read from the
     * "type" extra and defaults to false when that extra is absent.
     */
    private boolean isTaxInvoiceRequest = false;
    /**
     * Purchase number from the "buyNo" extra; it is put into the GET path and sent as "buyNo" in
     * the PUT body.
     */
    private String buyNo;

    private TextView titleText;
    private TextView subText;
    private EditText companyName;
    private EditText businessNumber;
    private EditText ceoName;
    private EditText businessType;
    private EditText businessCategory;
    private EditText companyAddress;
    private EditText managerEmail;
    private EditText managerName;
    private EditText managerTel;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_invoice);

        // Both extras must be read before updateViews, which branches on isTaxInvoiceRequest.
        buyNo = getIntent().getStringExtra("buyNo");
        isTaxInvoiceRequest = getIntent().getBooleanExtra("type", false);

        // initViews must run first, because updateViews writes to the fields it assigns.
        initViews();
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.logInfo(className, 0, "onResume");

        // Registered on every resume and removed in onPause, so replies only reach this screen
        // while it is in the foreground.
        RequestManager.getInstance(this).addListener(responseListener);

        // The flag is cleared before the request is sent, so later resumes skip the fetch.
        if (firstResume) {
            firstResume = false;
            requestTaxInvoice();
        }
    }

    @Override
    protected void onPause() {

        // The listener is removed before super.onPause.
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(className, 0, "onPause");

        super.onPause();
    }

    /**
     * Finds the shared action bar inside the include and wires its back icon to clickListener. It
     * binds the header texts, the nine input fields and the submit button, and applies the app
     * typeface to titles and the button.
     */
    private void initViews() {
        View actionBarView = findViewById(R.id.trade_tax_include);

        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.include_actionbar_title);
        actionBarTitle.setText("세금계산서");
        actionBarTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        ImageView actionBarBack = (ImageView) actionBarView.findViewById(R.id.include_actionbar_right_back_btn);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.trade_tax_title);
        titleText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        subText = (TextView) findViewById(R.id.trade_tax_sub_text);

        TextView taxInvoiceOneTitle = (TextView) findViewById(R.id.tax_invoice_one_title);
        taxInvoiceOneTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        TextView taxInvoiceTwoTitle = (TextView) findViewById(R.id.tax_invoice_two_title);
        taxInvoiceTwoTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        TextView taxInvoiceThreeTitle = (TextView) findViewById(R.id.tax_invoice_three_title);
        taxInvoiceThreeTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        TextView taxInvoiceFourTitle = (TextView) findViewById(R.id.tax_invoice_four_title);
        taxInvoiceFourTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        TextView taxInvoiceFiveTitle = (TextView) findViewById(R.id.tax_invoice_five_title);
        taxInvoiceFiveTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        TextView taxInvoiceSixTitle = (TextView) findViewById(R.id.tax_invoice_six_title);
        taxInvoiceSixTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        TextView taxInvoiceSevenTitle = (TextView) findViewById(R.id.tax_invoice_seven_title);
        taxInvoiceSevenTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        // The numbers in the ids follow the form rows. Rows four and seven each hold two fields:
        // business type and category, then manager name and phone.
        companyName = (EditText) findViewById(R.id.tax_invoice_one_text);
        businessNumber = (EditText) findViewById(R.id.tax_invoice_two_text);
        ceoName = (EditText) findViewById(R.id.tax_invoice_three_text);
        businessType = (EditText) findViewById(R.id.tax_invoice_four_first_text);
        businessCategory = (EditText) findViewById(R.id.tax_invoice_four_second_text);
        companyAddress = (EditText) findViewById(R.id.tax_invoice_five_text);
        managerEmail = (EditText) findViewById(R.id.tax_invoice_six_text);
        managerName = (EditText) findViewById(R.id.tax_invoice_seven_first_text);
        managerTel = (EditText) findViewById(R.id.tax_invoice_seven_second_text);

        submitButton = (Button) findViewById(R.id.tax_invoice_btn);
        submitButton.setTypeface(CommonUtils.getAppTypeface((Context) this));
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * Request mode keeps the fields editable and shows the issuing note. View mode strips each
     * field's background and disables it, so they read as plain text, and relabels the button so
     * clickListener simply closes the screen.
     */
    private void updateViews() {
        if (isTaxInvoiceRequest) {
            titleText.setText("세금계산서 요청");
            subText.setText("구매확정 시점에\n'총 결제금액'으로 발급됩니다.");
        } else {
            titleText.setText("세금계산서 발행");
            subText.setText(getString(R.string.tax_explain));

            companyName.setBackground(null);
            businessNumber.setBackground(null);
            ceoName.setBackground(null);
            businessType.setBackground(null);
            businessCategory.setBackground(null);
            companyAddress.setBackground(null);
            managerEmail.setBackground(null);
            managerName.setBackground(null);
            managerTel.setBackground(null);
            companyName.setEnabled(false);
            businessNumber.setEnabled(false);
            ceoName.setEnabled(false);
            businessType.setEnabled(false);
            businessCategory.setEnabled(false);
            companyAddress.setEnabled(false);
            managerEmail.setEnabled(false);
            managerName.setEnabled(false);
            managerTel.setEnabled(false);

            // In view mode, the same button id leads to onBackPressed in clickListener.
            submitButton.setText("닫기");
        }
    }

    /**
     * Shows the progress bar, which the response listener closes whatever code comes back.
     */
    private void requestTaxInvoice() {
        ShowDialog.showProgressbar(this);

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        // url holds the real path with buyNo filled in. cmd keeps the unformatted pattern, which
        // is the literal the response handler matches X_HERO against, so the two strings must stay
        // identical.
        baseRequest.url = String.format("api/TalentBuy/%s/taxBill", buyNo);
        baseRequest.cmd = "api/TalentBuy/%s/taxBill";

        RequestManager.getInstance(this).sendRequest(baseRequest);
    }

    /**
     * Builds the PUT body from the current text of all nine fields. It is reached only from the
     * confirmation dialog after every field has passed the empty check.
     */
    private void submitTaxInvoice() {
        ShowDialog.showProgressbar(this);

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "PUT";
        baseRequest.url = "api/TalentBuy/taxBill";
        baseRequest.cmd = "api/TalentBuy/taxBill";

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("buyNo", buyNo);
            // Always sent as the string "1"; the value is fixed here and does not depend on user
            // input.
            jsonObject.put("isTaxBillReq", "1");

            // Each JSON key is the same name the GET reply uses for that field, so loaded and
            // submitted data line up field for field.
            jsonObject.put("comName", companyName.getText().toString());
            jsonObject.put("businessNo", businessNumber.getText().toString());
            jsonObject.put("ceoName", ceoName.getText().toString());
            jsonObject.put("uptae", businessType.getText().toString());
            jsonObject.put("upjong", businessCategory.getText().toString());
            jsonObject.put("comAddress", companyAddress.getText().toString());
            jsonObject.put("damdangEmail", managerEmail.getText().toString());
            jsonObject.put("damdang", managerName.getText().toString());
            jsonObject.put("damdangTel", managerTel.getText().toString());

            baseRequest.jsonData = jsonObject.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sent after the try block, so the request goes out even if building the JSON threw.
        RequestManager.getInstance(this).sendRequest(baseRequest);
    }

    /**
     * Handles the action bar back icon and the bottom button; the button's meaning depends on the
     * mode.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    onBackPressed();
                    break;

                case R.id.tax_invoice_btn:
                    if (isTaxInvoiceRequest) {
                        // The checks run top to bottom in form order, and only the first empty
                        // field gets a warning. For example, if the company name is filled but the
                        // business number is empty, only the business-number message appears and
                        // nothing is sent.
                        if (TextUtils.isEmpty(companyName.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "회사명을 입력해주세요.");
                        } else if (TextUtils.isEmpty(businessNumber.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "사업자번호를 입력해주세요.");
                        } else if (TextUtils.isEmpty(ceoName.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "대표자명을 입력해주세요.");
                        } else if (TextUtils.isEmpty(businessType.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "업태를 입력해주세요.");
                        } else if (TextUtils.isEmpty(businessCategory.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "업종을 입력해주세요.");
                        } else if (TextUtils.isEmpty(companyAddress.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "사업장 주소를 입력해주세요.");
                        } else if (TextUtils.isEmpty(managerEmail.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "세금계산서 이메일을 입력해주세요.");
                        } else if (TextUtils.isEmpty(managerName.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "담당자를 입력해주세요.");
                        } else if (TextUtils.isEmpty(managerTel.getText().toString())) {
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "연락처를 입력해주세요.");
                        } else {
                            // The last two arguments are the dialog's cancel and confirm labels.
                            // Only confirming runs the listener below.
                            ShowDialog.showWarningDialog(TaxInvoiceActivity.this, "세금계산서를 요청하시겠습니까?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The warning dialog is closed before the progress bar is
                                    // shown by submitTaxInvoice.
                                    ShowDialog.closeWarningDialog();

                                    submitTaxInvoice();
                                }
                            }, "취소", "요청");
                        }
                    } else {
                        onBackPressed();
                    }
                    break;
            }
        }
    };

    /**
     * Handles both requests and tells them apart by X_HERO. Any code other than 200 only closes
     * the progress bar.
     */
    private final RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, BaseResponse baseResponse) {
            ShowDialog.closeProgressbar();

            switch (code) {
                case 200:

                    // An outdated app version stops handling before any parsing, so neither the
                    // fields nor the result are touched.
                    if (CommonUtils.isVersionOutdated(TaxInvoiceActivity.this, baseResponse.version.android)) {
                        ShowDialog.showVersionCheckDialog(TaxInvoiceActivity.this);
                        return;
                    }

                    Gson gson = new Gson();

                    switch (baseResponse.X_HERO) {
                        case "api/TalentBuy/%s/taxBill":

                            TaxInvoiceResponse taxInvoiceResponse = gson.fromJson(baseResponse.Result, TaxInvoiceResponse.class);

                            // A "failed" reply leaves the fields as they were, without a message.
                            if (taxInvoiceResponse.code.equals("failed")) {
                                return;
                            }

                            // In request mode these loaded values stay editable and are what the
                            // user submits unless changed.
                            companyName.setText(taxInvoiceResponse.data.comName);
                            businessNumber.setText(taxInvoiceResponse.data.businessNo);
                            ceoName.setText(taxInvoiceResponse.data.ceoName);
                            businessType.setText(taxInvoiceResponse.data.uptae);
                            businessCategory.setText(taxInvoiceResponse.data.upjong);
                            companyAddress.setText(taxInvoiceResponse.data.comAddress);
                            managerEmail.setText(taxInvoiceResponse.data.damdangEmail);
                            managerName.setText(taxInvoiceResponse.data.damdang);
                            managerTel.setText(taxInvoiceResponse.data.damdangTel);

                            // Only the read-only view switches the address to multi-line text, so
                            // a long disabled address can wrap.
                            if (!isTaxInvoiceRequest) {
                                companyAddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            }
                            break;

                        case "api/TalentBuy/taxBill":

                            DefaultResponse defaultResponse = gson.fromJson(baseResponse.Result, DefaultResponse.class);

                            // On failure the screen stays open and can be submitted again.
                            if (defaultResponse.code.equals("failed")) {
                                return;
                            }

                            // Only a successful PUT returns RESULT_OK; every other exit goes
                            // through onBackPressed with RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Both the action bar back icon and the view-mode button come here, so the caller always gets
     * RESULT_CANCELED unless a submission succeeded.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
