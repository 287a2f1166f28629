/*
 * Screen where the user confirms identity by phone and applies for, or edits, a company membership
 * with a business number check, a bank account and two document images. onCreate binds the views,
 * and refreshViews then fills them from the confirm record stored in AppPreferences. onResume
 * attaches two network listeners and, once per instance, asks for the bank list. Clicks send
 * requests through RequestManager (bank list, business number check) or MultiPartClient (personal
 * or company submission), and each listener routes a reply by its X_HERO value, which matches the
 * request's cmd. The nameVerified and companyVerified flags gate the submissions, and isCardMode
 * decides which document slot a picked image fills.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.pm5.townhero.custom.CustomDialogConfirm;
import com.pm5.townhero.custom.CustomDialogImage2;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.CompanyConfirmRequest;
import com.pm5.townhero.model.response.BankResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.CompanyInfoResponse;
import com.pm5.townhero.model.response.ConfirmCompanyResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.picker.PickerSelectActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CredentialsActivity extends BaseActivity {

    private String logTag = getClass().getSimpleName();

    private TextView personalTab;
    private TextView companyTab;

    private TextView basicCheckText;
    private TextView basicNameText;
    private TextView basicTelText;
    private Button basicButton;

    private RelativeLayout personChangeLayout;

    private LinearLayout companyLayout;

    private BetterSpinner companyTypeSpinner;
    private EditText companyNameEdit;
    private EditText companyNumberEdit;

    private TextView confirmTypeText;
    private LinearLayout rejectionLayout;

    private BetterSpinner businessCategorySpinner;
    private EditText representativeNameEdit;
    private EditText businessConditionEdit;
    private EditText businessTypeEdit;
    private EditText addressEdit;
    private EditText emailEdit;
    private EditText personChargeNameEdit;
    private EditText personChargeTelEdit;

    private BetterSpinner bankSpinner;
    private EditText bankbookEdit;
    private EditText ownerEdit;

    private TextView cardNameText;
    private TextView bankbookCopyNameText;

    private Button companyChangeButton;

    private CustomDialogConfirm rejectionDialog;
    private CustomDialogImage2 imageDialog;
    /**
     * Absolute path of the file handed to the camera app; saved in onSaveInstanceState so the 2015
     * result can still find it if the activity is recreated while the camera runs.
     */
    private String pendingFilePath;

    private ArrayAdapter<String> bankAdapter;

    /**
     * Banks from the bank-list reply, kept in the same order as bankAdapter's items, so a spinner
     * position is also an index into this list.
     */
    private ArrayList<BankResponse.Bank> bankList = new ArrayList<>();

    /**
     * Makes onResume request the bank list only on the first resume of this instance; the reply
     * handler appends to bankList rather than replacing it, so a second request would list every
     * bank twice.
     */
    private boolean firstResume = true;

    /**
     * Set only by showConfirmedInfo, after a phone check result or when the stored record already
     * has realConfValue; both submit buttons stop with a warning while it is false.
     */
    private boolean nameVerified = false;
    /**
     * True after a successful business number check, after fillCompanyInfo, or while the number
     * field equals the stored businessNo; any other edit of that field clears it.
     */
    private boolean companyVerified = false;
    /**
     * 1-based code of the chosen company form: spinner position 0 gives 1. Stays 1 if no item is
     * picked and no stored value is loaded.
     */
    private int companyFormIndex = 1;
    /**
     * Same 1-based rule as companyFormIndex, for the business category spinner.
     */
    private int companyBusiTypeIndex = 1;
    /**
     * 0-based position in bankList, used without offset when the company form is sent.
     */
    private int bankIndex = 0;

    /**
     * Chooses the slot for the next picked or captured image: true for the license copy shown in
     * cardNameText, false for the bankbook copy. It is kept across recreation together with
     * pendingFilePath.
     */
    private boolean isCardMode = true;
    /**
     * Path of a license image chosen on this screen; null until one is picked and reset to null
     * after a successful company submission. accountFileName follows the same rule for the
     * bankbook copy.
     */
    private String licenseFileName;
    private String accountFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credentials);
        // Binds every view field and its listeners, so it must run before refreshViews, which
        // writes into those fields.
        clearBadgeCount();
        refreshViews();

        // Restoring only affects onActivityResult, which the system calls after onCreate when the
        // activity was recreated during a pick or camera session.
        if(savedInstanceState != null) {
            pendingFilePath = savedInstanceState.getString("pendingFilePath");
            isCardMode = savedInstanceState.getBoolean("isCardMode", true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two values the camera and picker results depend on are saved; the form fields
        // rely on the views' own state and on refreshViews.
        outState.putString("pendingFilePath", pendingFilePath);
        outState.putBoolean("isCardMode", isCardMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached before the bank request below, so its reply can be routed to
        // companyAuthListener.
        RequestManager.getInstance(this).addListener(companyAuthListener);
        MultiPartClient.getInstance(this).addListener(confirmListener);

        if(firstResume) {
            firstResume = false;
            requestBankList();
        }
    }

    @Override
    protected void onPause() {
        // Pairs each addListener in onResume, so the two listeners stay attached only while the
        // activity is resumed.
        RequestManager.getInstance(this).removeListener(companyAuthListener);
        MultiPartClient.getInstance(this).removeListener(confirmListener);
        super.onPause();
    }

    /**
     * Sets the action bar title and back button, binds every view field, applies the app typeface,
     * and attaches clickListener, the spinner listeners and the business number watcher.
     */
    private void clearBadgeCount() {
        View include = findViewById(R.id.credentials_include);

        TextView titleView = (TextView) include.findViewById(R.id.include_actionbar_title);
        titleView.setText(R.string.confirm_info);
        titleView.setTypeface(CommonUtils.getAppTypeface(this));

        ImageView backBtn = (ImageView) include.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setOnClickListener(clickListener);
        backBtn.setVisibility(View.VISIBLE);

        personalTab = (TextView) findViewById(R.id.credentials_personal);
        personalTab.setOnClickListener(clickListener);
        personalTab.setTypeface(CommonUtils.getAppTypeface(this));
        // The personal tab starts selected; refreshViews then applies the stored memType.
        personalTab.setSelected(true);

        companyTab = (TextView) findViewById(R.id.credentials_company);
        companyTab.setOnClickListener(clickListener);
        companyTab.setTypeface(CommonUtils.getAppTypeface(this));

        ((TextView) findViewById(R.id.credentials_basic_text)).setTypeface(CommonUtils.getAppTypeface(this));
        basicCheckText = (TextView) findViewById(R.id.credentials_basic_check_text);

        ((RelativeLayout) findViewById(R.id.credentials_basic_name_layout)).setOnClickListener(clickListener);
        basicNameText = (TextView) findViewById(R.id.credentials_basic_name_text);
        ((RelativeLayout) findViewById(R.id.credentials_basic_tel_layout)).setOnClickListener(clickListener);
        basicTelText = (TextView) findViewById(R.id.credentials_basic_tel_text);
        basicButton = (Button) findViewById(R.id.credentials_basic_btn);
        basicButton.setTypeface(CommonUtils.getAppTypeface(this));
        basicButton.setOnClickListener(clickListener);

        personChangeLayout = (RelativeLayout) findViewById(R.id.credentials_person_change_layout);
        Button personChangeButton = (Button) findViewById(R.id.credentials_person_change_btn);
        personChangeButton.setTypeface(CommonUtils.getAppTypeface(this));
        personChangeButton.setOnClickListener(clickListener);

        companyLayout = (LinearLayout) findViewById(R.id.credentials_company_layout);

        ((TextView) findViewById(R.id.credentials_company_text)).setTypeface(CommonUtils.getAppTypeface(this));
        companyTypeSpinner = (BetterSpinner) findViewById(R.id.credentials_company_spinner);
        // Adapter positions map to companyFormIndex as position + 1, and fillCompanyInfo maps a
        // stored code back with code - 1.
        ArrayAdapter<String> adapterType
                = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.company));
        companyTypeSpinner.setAdapter(adapterType);
        companyTypeSpinner.setOnItemClickListener(companyTypeListener);

        companyNameEdit = (EditText) findViewById(R.id.credentials_company_name_edit);

        companyNumberEdit = (EditText) findViewById(R.id.credentials_company_num_edit);
        // Each change clears companyVerified, then sets it back only if the new text equals the
        // stored businessNo. Example: stored "1234567890", deleting a digit makes it false, and
        // typing the digit back makes it true. Any other number needs a new check.
        companyNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputText = s.toString();
                companyVerified = false;
                // The stored record is loaded up to three times per keystroke; all three calls
                // read the same saved data.
                if(AppPreferences.loadConfirm(CredentialsActivity.this).companyInfo != null
                        && !TextUtils.isEmpty(AppPreferences.loadConfirm(CredentialsActivity.this).companyInfo.businessNo)
                        && AppPreferences.loadConfirm(CredentialsActivity.this).companyInfo.businessNo.equals(inputText)) {
                    companyVerified = true;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        Button companyButton = (Button) findViewById(R.id.credentials_company_btn);
        companyButton.setTypeface(CommonUtils.getAppTypeface(this));
        companyButton.setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.credentials_entrepreneur_text)).setTypeface(CommonUtils.getAppTypeface(this));
        confirmTypeText = (TextView) findViewById(R.id.credentials_confirm_type);
        confirmTypeText.setVisibility(View.GONE);

        rejectionLayout = (LinearLayout) findViewById(R.id.credentials_rejection_layout);
        rejectionLayout.setOnClickListener(clickListener);
        rejectionLayout.setVisibility(View.GONE);

        businessCategorySpinner = (BetterSpinner) findViewById(R.id.credentials_entrepreneur_spinner);
        ArrayAdapter<String> adapterBusinessCategory
                = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.entrepreneur));
        businessCategorySpinner.setAdapter(adapterBusinessCategory);
        businessCategorySpinner.setOnItemClickListener(businessTypeListener);

        ((TextView) findViewById(R.id.credentials_representative_text)).setTypeface(CommonUtils.getAppTypeface(this));
        representativeNameEdit = (EditText) findViewById(R.id.credentials_representative_name_edit);

        ((TextView) findViewById(R.id.credentials_business_condition_text)).setTypeface(CommonUtils.getAppTypeface(this));
        businessConditionEdit = (EditText) findViewById(R.id.credentials_business_condition_edit);

        ((TextView) findViewById(R.id.credentials_business_type_text)).setTypeface(CommonUtils.getAppTypeface(this));
        businessTypeEdit = (EditText) findViewById(R.id.credentials_business_type_edit);

        ((TextView) findViewById(R.id.credentials_address_text)).setTypeface(CommonUtils.getAppTypeface(this));
        addressEdit = (EditText) findViewById(R.id.credentials_address_edit);

        ((TextView) findViewById(R.id.credentials_email_text)).setTypeface(CommonUtils.getAppTypeface(this));
        emailEdit = (EditText) findViewById(R.id.credentials_email_edit);

        ((TextView) findViewById(R.id.credentials_person_charge_name_text)).setTypeface(CommonUtils.getAppTypeface(this));
        personChargeNameEdit = (EditText) findViewById(R.id.credentials_person_charge_name_edit);

        ((TextView) findViewById(R.id.credentials_person_charge_tel_text)).setTypeface(CommonUtils.getAppTypeface(this));
        personChargeTelEdit = (EditText) findViewById(R.id.credentials_person_charge_tel_edit);

        ((TextView) findViewById(R.id.credentials_bank_text)).setTypeface(CommonUtils.getAppTypeface(this));
        bankSpinner = (BetterSpinner) findViewById(R.id.credentials_bank_spinner);
        // The bank adapter starts empty and is filled by the bank-list reply in
        // companyAuthListener.
        bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemClickListener(bankListener);

        ((TextView) findViewById(R.id.credentials_bankbook_text)).setTypeface(CommonUtils.getAppTypeface(this));
        bankbookEdit = (EditText) findViewById(R.id.credentials_bankbook_edit);

        ((TextView) findViewById(R.id.credentials_owner_text)).setTypeface(CommonUtils.getAppTypeface(this));
        ownerEdit = (EditText) findViewById(R.id.credentials_owner_edit);

        ((TextView) findViewById(R.id.credentials_card_text)).setTypeface(CommonUtils.getAppTypeface(this));
        cardNameText = (TextView) findViewById(R.id.credentials_card_name_text);
        Button cardButton = (Button) findViewById(R.id.credentials_card_btn);
        cardButton.setTypeface(CommonUtils.getAppTypeface(this));
        cardButton.setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.credentials_bankbook_copy_text)).setTypeface(CommonUtils.getAppTypeface(this));
        bankbookCopyNameText = (TextView) findViewById(R.id.credentials_bankbook_copy_name_text);
        Button bankbookCopyButton = (Button) findViewById(R.id.credentials_bankbook_copy_btn);
        bankbookCopyButton.setTypeface(CommonUtils.getAppTypeface(this));
        bankbookCopyButton.setOnClickListener(clickListener);

        // Its label is set by refreshViews according to memType.
        companyChangeButton = (Button) findViewById(R.id.credentials_company_change_btn);
        companyChangeButton.setTypeface(CommonUtils.getAppTypeface(this));
        companyChangeButton.setOnClickListener(clickListener);
    }

    /**
     * Applies the stored confirm record to the screen. memType sets the tab and the company
     * section, a non-empty realConfValue marks the phone check as done, and a stored companyInfo
     * fills the company form. Runs from onCreate and again after each successful submission, once
     * the new record is saved.
     */
    private void refreshViews() {
        ConfirmInfo.Confirm confirmInfo = AppPreferences.loadConfirm(this);
        // Only "P" counts as personal; any other memType, including "C", opens the company
        // section.
        boolean isPersonal = confirmInfo.memType.equals("P");

        if(isPersonal) {
            personalTab.setSelected(true);
            companyTab.setSelected(false);

            // personChangeLayout is hidden in both branches; only a tap on the personal tab while
            // memType is "C" shows it.
            personChangeLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.GONE);

            companyChangeButton.setText("기업 승인 요청");
        } else {
            personalTab.setSelected(false);
            companyTab.setSelected(true);

            personChangeLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.VISIBLE);

            companyChangeButton.setText("기업회원 수정요청");
        }

        if(!TextUtils.isEmpty(confirmInfo.memberInfo.realConfValue)) {
            showConfirmedInfo(confirmInfo.memberInfo.name, confirmInfo.memberInfo.mobileNo);
        }

        // Company fields are filled even for personal members, but the state display below is
        // applied only when memType is not "P".
        if(confirmInfo.companyInfo != null) {
            fillCompanyInfo(confirmInfo.companyInfo);

            if (!confirmInfo.memType.equals("P")) {
                Logger.logInfo(logTag, 0, "data.state : "+confirmInfo.companyInfo.state);
                // Both views are hidden first, so at most one of them is visible after the switch.
                rejectionLayout.setVisibility(View.GONE);
                confirmTypeText.setVisibility(View.GONE);

                // "0" and "2" show the yellow label, "1" and "3" show the tappable rejection
                // layout instead of a label, "5" shows the blue-green label, and any other value
                // shows the gray one.
                switch (confirmInfo.companyInfo.state) {
                    case "0":
                    case "2":
                        confirmTypeText.setVisibility(View.VISIBLE);
                        confirmTypeText.setText("승인대기");
                        confirmTypeText.setTextColor(getResources().getColor(R.color.yellow_233_175_0));
                        break;

                    case "1":
                    case "3":
                        rejectionLayout.setVisibility(View.VISIBLE);
                        break;

                    case "5":
                        confirmTypeText.setVisibility(View.VISIBLE);
                        confirmTypeText.setText("인증완료");
                        confirmTypeText.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
                        break;

                    default:
                        confirmTypeText.setVisibility(View.VISIBLE);
                        confirmTypeText.setText("미인증");
                        confirmTypeText.setTextColor(getResources().getColor(R.color.gray_167_167_167));
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes match the startActivityForResult calls: 2012 for
        // MobileConfirmActivity, 2002 for PickerSelectActivity, 2015 for the camera. Results that
        // are not RESULT_OK change nothing.
        switch (requestCode) {
            case 2012:
                if(resultCode == RESULT_OK) {
                    // Only the 2012 branch marks the phone check as done, through
                    // showConfirmedInfo.
                    String name = data.getStringExtra("name");
                    String tel = data.getStringExtra("tel");
                    showConfirmedInfo(name, tel);
                }
                break;

            case 2002:
                if(resultCode == RESULT_OK) {
                    // The source dialog stays open while the picker runs and is closed only once a
                    // file comes back.
                    imageDialog = CustomDialogImage2.closeDialog(imageDialog);

                    // Only the last path segment is shown; the full path is kept for the upload.
                    String fileName = data.getStringExtra("fileName");
                    if(isCardMode) {
                        licenseFileName = fileName;
                        cardNameText.setText(CommonUtils.getLastPathSegment(fileName));
                    } else {
                        accountFileName = fileName;
                        bankbookCopyNameText.setText(CommonUtils.getLastPathSegment(fileName));
                    }
                }
                break;

            // The camera result carries no path; the photo was written to pendingFilePath, which
            // launchCamera set before starting it.
            case 2015:
                if(resultCode == RESULT_OK) {
                    imageDialog = CustomDialogImage2.closeDialog(imageDialog);

                    if(isCardMode) {
                        licenseFileName = pendingFilePath;
                        cardNameText.setText(CommonUtils.getLastPathSegment(pendingFilePath));
                    } else {
                        accountFileName = pendingFilePath;
                        bankbookCopyNameText.setText(CommonUtils.getLastPathSegment(pendingFilePath));
                    }
                }
                break;
        }
    }

    /**
     * Reply is handled by companyAuthListener under "api/Service/bank", the cmd value set here.
     */
    private void requestBankList() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Service/bank";
        request.cmd = "api/Service/bank";

        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Opens the progress bar that companyAuthListener closes. The number field is sent as typed;
     * the caller only checks that it has 10 characters.
     */
    private void requestCompanyAuth() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = "api/nice/comAuth";
        request.cmd = "api/nice/comAuth";
        request.data = "secuCode=SECU_CODE_PLACEHOLDER&businessNo=" + companyNumberEdit.getText().toString();

        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Handles both RequestManager replies, bank list and business number check, told apart by
     * X_HERO.
     */
    private RequestManager.ResponseListener companyAuthListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            // Closed on every reply, including the bank list, for which no progress bar was
            // opened.
            ShowDialog.closeProgressbar();

            // A non-200 reply ends silently, with no message, and companyVerified is left
            // unchanged.
            if (statusCode != 200) {
                return;
            }

            // An outdated app version shows the version dialog and skips handling the reply.
            if(CommonUtils.isVersionOutdated(CredentialsActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(CredentialsActivity.this);
                return;
            }

            Gson gson = new Gson();
            switch (response.X_HERO) {
                case "api/Service/bank":
                    BankResponse bankResponse = gson.fromJson(response.Result, BankResponse.class);
                    if(bankResponse.code.equals("failed")) {
                        return;
                    }

                    // Appends; firstResume keeps this to one fill per instance.
                    bankList.addAll(bankResponse.data);
                    List<String> bankResult = new ArrayList<>();
                    for(int i=0; i<bankList.size(); i++) {
                        bankResult.add(bankList.get(i).bankName);
                    }
                    // Names are added in bankList order, so adapter position i is bankList index
                    // i.
                    bankAdapter.addAll(bankResult);
                    bankAdapter.notifyDataSetChanged();

                    // 은행 이름 찾아서 세팅.
                    ConfirmInfo.Confirm confirm = AppPreferences.loadConfirm(CredentialsActivity.this);
                    // Only "C" members with a stored accBankNo get a preset bank.
                    if(confirm.memType.equals("C")
                            && !TextUtils.isEmpty(confirm.companyInfo.accBankNo)) {
                        // If the stored number is not in the list, the spinner stays empty.
                        // bankIndex then keeps its previous value.
                        // keep the selected index in line with the stored bank
                        for(int i=0; i<bankList.size(); i++) {
                            if(bankList.get(i).bankNo.equals(confirm.companyInfo.accBankNo)) {
                                // findBankName is called only after the loop has matched, so it
                                // returns the real name, not its fallback text.
                                bankSpinner.setText(findBankName(confirm.companyInfo.accBankNo));
                                bankIndex = i;
                                break;
                            }
                        }
                    }
                    break;
                case "api/nice/comAuth":
                    CompanyInfoResponse companyInfoResponse = gson.fromJson(response.Result, CompanyInfoResponse.class);
                    // On failure the server message is shown and companyVerified stays as it was.
                    if(companyInfoResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, companyInfoResponse.msg);
                        return;
                    }

                    // Success holds until the number field is edited again, when the TextWatcher
                    // re-evaluates it.
                    ShowDialog.showWarningDialog(CredentialsActivity.this, "인증되었습니다.");
                    companyVerified = true;
                    break;
            }
        }
    };

    /**
     * Handles the two MultiPartClient submissions. Both use the same url, so only the cmd set at
     * send time, returned in X_HERO, tells them apart.
     */
    private MultiPartClient.ResponseListener confirmListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            ShowDialog.closeProgressbar();

            if(statusCode != 200) {
                // Unlike companyAuthListener, a non-200 reply here shows a toast.
                CommonUtils.showToast(CredentialsActivity.this, getString(R.string.http_error));
                return;
            }

            Gson gson = new Gson();
            switch (response.X_HERO) {
                case "api/Member/memComTaxP":
                    DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);
                    if(defaultResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, defaultResponse.msg);
                        return;
                    }

                    ShowDialog.showWarningDialog(CredentialsActivity.this, "개인 인증에 성공하였습니다.");

                    // After a personal switch only memType changes in the stored record, and
                    // refreshViews then shows the personal tab with both panels hidden.
                    ConfirmInfo.Confirm confirm = AppPreferences.loadConfirm(CredentialsActivity.this);
                    confirm.memType = "P";
                    AppPreferences.saveConfirm(CredentialsActivity.this, confirm);

                    refreshViews();
                    break;

                case "api/Member/memComTaxC":
                    ConfirmCompanyResponse confirmCompanyResponse = gson.fromJson(response.Result, ConfirmCompanyResponse.class);
                    if(confirmCompanyResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, confirmCompanyResponse.msg);
                        return;
                    }

                    ShowDialog.showWarningDialog(CredentialsActivity.this, "기업회원 수정요청하였습니다.");

                    // Cleared so a later submission carries new file names only if images are
                    // picked again; refreshViews below refills the shown names from the response
                    // data.
                    licenseFileName = null;
                    accountFileName = null;

                    ConfirmInfo.Confirm confirm2 = AppPreferences.loadConfirm(CredentialsActivity.this);
                    ConfirmInfo.Company previousCompanyInfo = confirm2.companyInfo;
                    // memType comes from the response rather than being forced to "C".
                    confirm2.memType = confirmCompanyResponse.memType;
                    confirm2.companyInfo = confirmCompanyResponse.data;
                    // fall back to the previously stored types when the response leaves them empty
                    if(TextUtils.isEmpty(confirmCompanyResponse.data.comBusiType) && previousCompanyInfo != null) {
                        // confirm2.companyInfo and confirmCompanyResponse.data are the same
                        // object, so these fallbacks reach the saved record. Example: response
                        // comFormType "" with previous "2" saves "2".
                        confirmCompanyResponse.data.comBusiType = previousCompanyInfo.comBusiType;
                    }
                    if(TextUtils.isEmpty(confirmCompanyResponse.data.comFormType) && previousCompanyInfo != null) {
                        confirmCompanyResponse.data.comFormType = previousCompanyInfo.comFormType;
                    }
                    AppPreferences.saveConfirm(CredentialsActivity.this, confirm2);

                    refreshViews();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener companyTypeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the 0-based position to a 1-based code: position 2 gives 3.
            companyFormIndex = position + 1;
        }
    };

    private AdapterView.OnItemClickListener businessTypeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            companyBusiTypeIndex = position + 1;
        }
    };

    private AdapterView.OnItemClickListener bankListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Kept 0-based because it indexes bankList directly.
            bankIndex = position;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked view.
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    closeActivity();
                    break;

                // Tab clicks only switch panels; they send nothing and save nothing.
                case R.id.credentials_personal:
                    personalTab.setSelected(true);
                    companyTab.setSelected(false);

                    ConfirmInfo.Confirm confirm3 = AppPreferences.loadConfirm(CredentialsActivity.this);
                    // The switch-to-personal panel appears only for members stored as "C".
                    if(confirm3.memType.equals("C")) {
                        personChangeLayout.setVisibility(View.VISIBLE);
                    }
                    companyLayout.setVisibility(View.GONE);
                    break;

                case R.id.credentials_company:
                    personalTab.setSelected(false);
                    companyTab.setSelected(true);

                    personChangeLayout.setVisibility(View.GONE);
                    companyLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.credentials_basic_name_layout:
                case R.id.credentials_basic_tel_layout:
                case R.id.credentials_basic_btn:
                    // Name, phone and the check button all open the phone check; its result
                    // returns under 2012.
                    Intent intent = new Intent(CredentialsActivity.this, MobileConfirmActivity.class);
                    startActivityForResult(intent, 2012);
                    break;

                case R.id.credentials_person_change_btn:
                    // Switching to personal membership needs a completed phone check first.
                    if(!nameVerified) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "개인 인증 후 다시 시도해 주세요.");
                        return;
                    }

                    ShowDialog.showProgressbar(CredentialsActivity.this);

                    BaseRequest request = new BaseRequest();
                    request.type = "PUT";
                    request.url = "api/Member/memComTax";
                    // cmd "api/Member/memComTaxP" is what confirmListener matches on, since the
                    // url is shared with the company submission.
                    request.cmd = "api/Member/memComTaxP";

                    CompanyConfirmRequest companyConfirmRequest = new CompanyConfirmRequest();
                    companyConfirmRequest.memType = "P";
                    companyConfirmRequest.isNameCheck = "1";

                    // Sends only memType "P" and isNameCheck; the reply is handled in
                    // confirmListener.
                    MultiPartClient.getInstance(CredentialsActivity.this).execute2(request, companyConfirmRequest);
                    break;

                case R.id.credentials_company_btn:
                    // Exactly 10 characters are required before the check is sent; the content is
                    // not checked here.
                    if(companyNumberEdit.getText().toString().length() == 10) {
                        requestCompanyAuth();
                    } else {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, getString(R.string.company_number_error));
                    }
                    break;

                case R.id.credentials_card_btn:
                    // Set before the dialog opens, so the result handler puts the image in the
                    // license slot; the bankbook button sets false for the other slot.
                    isCardMode = true;
                    showImageSourceDialog();
                    break;

                case R.id.credentials_bankbook_copy_btn:
                    isCardMode = false;
                    showImageSourceDialog();
                    break;

                case R.id.credentials_company_change_btn:
                    // 개인인증
                    if(!nameVerified) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "개인 인증 후 다시 시도해 주세요.");
                        return;
                    }

                    // 기업유형
                    if(TextUtils.isEmpty(companyTypeSpinner.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "기업 유형을 선택해 주세요.");
                        return;
                    }

                    // 기업명
                    if(TextUtils.isEmpty(companyNameEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "기업명을 입력해 주세요.");
                        return;
                    }

                    // 사업자 번호
                    if(TextUtils.isEmpty(companyNumberEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "사업자 번호를 입력해 주세요.");
                        return;
                    }

                    // 사업자번호 인증
                    if(!companyVerified) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "기업 인증 후 다시 시도해 주세요.");
                        return;
                    }

                    // 사업자유형
                    if(TextUtils.isEmpty(businessCategorySpinner.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "사업자 유형을 선택해 주세요.");
                        return;
                    }

                    // 대표자명
                    if(TextUtils.isEmpty(representativeNameEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "대표자명을 입력해 주세요.");
                        return;
                    }

                    // 업태
                    if(TextUtils.isEmpty(businessConditionEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "업태를 입력해 주세요.");
                        return;
                    }

                    // 업종
                    if(TextUtils.isEmpty(businessTypeEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "업종을 입력해 주세요.");
                        return;
                    }

                    // 사업장 주소
                    if(TextUtils.isEmpty(addressEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "사업장 주소를 입력해 주세요.");
                        return;
                    }

                    // 세금계산서 이메일
                    if(TextUtils.isEmpty(emailEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "세금계산서 이메일을 입력해 주세요.");
                        return;
                    }

                    // 담당자명
                    if(TextUtils.isEmpty(personChargeNameEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "담당자명을 입력해 주세요.");
                        return;
                    }

                    // 담당자 연락처
                    if(TextUtils.isEmpty(personChargeTelEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "담당자 연락처를 입력해 주세요.");
                        return;
                    }

                    // 은행
                    if(TextUtils.isEmpty(bankSpinner.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "은행을 선택해 주세요.");
                        return;
                    }

                    // 계좌번호
                    if(TextUtils.isEmpty(bankbookEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "계좌번호를 입력해 주세요.");
                        return;
                    }

                    // 예금주
                    if(TextUtils.isEmpty(ownerEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "예금주를 입력해 주세요.");
                        return;
                    }

                    // 사업자 등록증 사본
                    if(TextUtils.isEmpty(cardNameText.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "사업자등록증 사본을 추가해 주세요.");
                        return;
                    }

                    // 사업자 통장 사본
                    if(TextUtils.isEmpty(bankbookCopyNameText.getText().toString())) {
                        ShowDialog.showWarningDialog(CredentialsActivity.this, "사업자/대표자명 통장 사본을 추가해 주세요.");
                        return;
                    }

                    ShowDialog.showProgressbar(CredentialsActivity.this);

                    BaseRequest request2 = new BaseRequest();
                    request2.type = "PUT";
                    request2.url = "api/Member/memComTax";
                    request2.cmd = "api/Member/memComTaxC";

                    CompanyConfirmRequest companyConfirmRequest2 = new CompanyConfirmRequest();
                    companyConfirmRequest2.memType = "C";
                    companyConfirmRequest2.isNameCheck = "1";
                    companyConfirmRequest2.isCompanyCheck = "1";
                    // Codes are sent as decimal strings, e.g. index 3 becomes "3".
                    companyConfirmRequest2.comFormType = String.valueOf(companyFormIndex);
                    companyConfirmRequest2.comName = companyNameEdit.getText().toString();
                    companyConfirmRequest2.businessNo = companyNumberEdit.getText().toString();
                    companyConfirmRequest2.comBusiType = String.valueOf(companyBusiTypeIndex);
                    companyConfirmRequest2.ceoName = representativeNameEdit.getText().toString();
                    companyConfirmRequest2.uptae = businessConditionEdit.getText().toString();
                    companyConfirmRequest2.upjong = businessTypeEdit.getText().toString();
                    companyConfirmRequest2.comAddress = addressEdit.getText().toString();
                    // bankIndex comes from the bank spinner or from the stored bank matched in the
                    // bank-list reply.
                    companyConfirmRequest2.accBankNo = bankList.get(bankIndex).bankNo;
                    companyConfirmRequest2.accNo = bankbookEdit.getText().toString();
                    companyConfirmRequest2.accOwner = ownerEdit.getText().toString();
                    companyConfirmRequest2.damdangName = personChargeNameEdit.getText().toString();
                    companyConfirmRequest2.damdangEmail = emailEdit.getText().toString();
                    companyConfirmRequest2.damdangTel = personChargeTelEdit.getText().toString();
                    companyConfirmRequest2.fileName_comLiceCopy = licenseFileName;
                    companyConfirmRequest2.fileName_comAccCopy = accountFileName;

                    // The reply comes back under cmd "api/Member/memComTaxC" in confirmListener,
                    // which closes the progress bar.
                    MultiPartClient.getInstance(CredentialsActivity.this).execute2(request2, companyConfirmRequest2);
                    break;

                case R.id.credentials_rejection_layout:
                    // Any open rejection dialog is closed before a new one shows the stored
                    // rejectReason; its button cancels it.
                    rejectionDialog = CustomDialogConfirm.closeDialog(rejectionDialog);
                    rejectionDialog = new CustomDialogConfirm(CredentialsActivity.this, AppPreferences.loadConfirm(CredentialsActivity.this).companyInfo.rejectReason,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rejectionDialog.cancel();
                                }
                            });
                    rejectionDialog.show();
                    break;
            }
        }
    };

    /**
     * Marks the phone check as done by setting nameVerified and shows the confirmed name and
     * number, with the button relabelled for a new check.
     */
    private void showConfirmedInfo(String name, String tel) {
        nameVerified = true;

        basicCheckText.setText(R.string.confirm_done);
        basicCheckText.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
        basicNameText.setText(name);
        basicNameText.setTextColor(getResources().getColor(R.color.black_38_38_38));
        basicTelText.setText(tel);
        basicTelText.setTextColor(getResources().getColor(R.color.black_38_38_38));
        basicButton.setText("재인증");
    }

    private void fillCompanyInfo(ConfirmInfo.Company companyInfo) {
        // Set first, so a stored company can be resubmitted without a new business number check.
        companyVerified = true;

        try {
            Logger.logInfo(logTag, 0, "comFormType : "+companyInfo.comFormType);
            // A stored comFormType of "3" selects array item 2 and sets companyFormIndex to 3; an
            // empty value or one of 0 or below leaves both unchanged.
            if(!TextUtils.isEmpty(companyInfo.comFormType) && Integer.parseInt(companyInfo.comFormType) > 0) {
                companyTypeSpinner.setText(getResources().getStringArray(R.array.company)[Integer.parseInt(companyInfo.comFormType) - 1]);
                companyFormIndex = Integer.parseInt(companyInfo.comFormType);
            }

            companyNameEdit.setText(companyInfo.comName);
            companyNumberEdit.setText(companyInfo.businessNo);
            Logger.logInfo(logTag, 0, "comBusiType : "+companyInfo.comBusiType);

            // A comBusiType of "0" skips the category and every field below, so only form, name
            // and number are shown.
            if(!companyInfo.comBusiType.equals("0")) {
                if(!TextUtils.isEmpty(companyInfo.comBusiType) && Integer.parseInt(companyInfo.comBusiType) > 0) {
                    businessCategorySpinner.setText(getResources().getStringArray(R.array.entrepreneur)[Integer.parseInt(companyInfo.comBusiType) - 1]);
                    companyBusiTypeIndex = Integer.parseInt(companyInfo.comBusiType);
                }

                representativeNameEdit.setText(companyInfo.ceoName);
                businessConditionEdit.setText(companyInfo.uptae);
                businessTypeEdit.setText(companyInfo.upjong);
                addressEdit.setText(companyInfo.comAddress);
                emailEdit.setText(companyInfo.damdangEmail);
                personChargeNameEdit.setText(companyInfo.damdangName);
                personChargeTelEdit.setText(companyInfo.damdangTel);
                bankbookEdit.setText(companyInfo.accNo);
                ownerEdit.setText(companyInfo.accOwner);

                // Stored file names fill these labels, which is enough for the submit validation
                // to pass.
                cardNameText.setText(companyInfo.comLiceCopy);
                bankbookCopyNameText.setText(companyInfo.comAccCopy);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a three-way dialog: pick from storage (result 2002), take a photo through launchCamera
     * (result 2015), or close. The dialog stays open for the first two and is closed in
     * onActivityResult on success.
     */
    private void showImageSourceDialog() {
        imageDialog = CustomDialogImage2.closeDialog(imageDialog);
        imageDialog = new CustomDialogImage2(CredentialsActivity.this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CredentialsActivity.this, PickerSelectActivity.class);
                        intent.putExtra("type", "image");
                        startActivityForResult(intent, 2002);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchCamera();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageDialog = CustomDialogImage2.closeDialog(imageDialog);
                    }
                });
        imageDialog.show();
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes ahead only if some app handles ACTION_IMAGE_CAPTURE; otherwise nothing happens and
        // no message is shown.
        if(intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // If the file cannot be created, the exception is printed and the camera is not
                // started.
                photoFile = CommonUtils.createImageFile("/Pictures");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if(photoFile != null) {
                // Stored before the camera starts, so the 2015 result and any saved instance state
                // have the path.
                pendingFilePath = photoFile.getAbsolutePath();
                Logger.logInfo(logTag, 0, "File Path : "+pendingFilePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.getFileUri(this, photoFile));
                startActivityForResult(intent, 2015);
            }
        }
    }

    /**
     * Linear search of bankList by bankNo; returns a prompt text when no bank matches.
     */
    private String findBankName(String bankNo) {
        for(int i=0; i<bankList.size(); i++) {
            if(bankList.get(i).bankNo.equals(bankNo)) {
                return bankList.get(i).bankName;
            }
        }
        return "은행을 선택해주세요";
    }

    @Override
    public void onBackPressed() {
        // Back press takes the same path as the action bar back button.
        closeActivity();
    }

    private void closeActivity() {
        // Always reports RESULT_CANCELED, even after a successful submission.
        setResult(RESULT_CANCELED);
        finish();
    }
}
