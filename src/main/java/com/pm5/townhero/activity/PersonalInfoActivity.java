/*
 * Shows and edits the signed-in member's profile: picture, nickname, email, verification state and
 * payout bank account, plus logout and withdrawal. Stored preferences fill the views in onCreate,
 * while the bank list and all server results arrive through listeners that are registered in
 * onResume and removed in onPause, so responses are handled only while the screen is resumed. Each
 * plain request sets a cmd string, and mApiListener switches on the response's X_HERO field using
 * those same strings to choose a handler; picture uploads go through a separate multipart client
 * and listener. Child screens report back through onActivityResult by request code. The screen
 * finishes with RESULT_OK when something changed, or with a logout extra after stored data is
 * cleared.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.CustomDialogImage;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.AccountItem;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.ChatFileMessageRequest;
import com.pm5.townhero.model.response.BankResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.ProfileFileResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.picker.PickerSelectActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity extends BaseActivity {
    /**
     * Log tag taken from the runtime class name, so log lines name this screen.
     */
    private String tag = getClass().getSimpleName();

    private ImageView mProfileImg;
    private TextView mNickName, mEmail, mConfirm;
    private LinearLayout mChange, mConfirmLayout;

    private EditText mName, mAccount;
    private BetterSpinner mBank;
    private ArrayAdapter<String> mBankAdapter;

    /**
     * Banks from the bank-list response, kept in the same order as the names in the spinner
     * adapter, so a spinner position indexes straight into this list.
     */
    private ArrayList<BankResponse.Bank> mBankList = new ArrayList<>();

    private CustomDialogImage mPhotoDialog;
    /**
     * Absolute path of the file the camera app was told to write to; set in takePhoto and read
     * back when request 2015 returns OK.
     */
    private String mCameraPath;
    /**
     * Index into mBankList of the chosen bank; stays -1 until the user picks one or a stored bank
     * number matches a loaded bank.
     */
    private int mSelectedBank = -1;

    /**
     * When true, the next onResume fetches the bank list. It starts true so the first resume loads
     * the list, and it is set again after the verification screen returns if this screen was
     * opened with the next flag.
     */
    private boolean mResumeLoad = true;
    /**
     * Records that the nickname or picture changed, which makes finishWithResult report RESULT_OK
     * to the caller.
     */
    private boolean mIsChange = false;

    private boolean mStartNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_info);
        // The "next" extra asks this screen to open the verification screen straight away.
        mStartNext = getIntent().getBooleanExtra("next", false);

        // init must run before bindProfile and the performClick below, because it looks up the
        // views and attaches the click listener they use.
        init();
        bindProfile();

        // Clicking the layout reuses mClickListener, which starts CredentialsActivity with request
        // code 2020, so the user lands on verification first.
        if(mStartNext) {
            mConfirmLayout.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 0, "onResume");
        // Both listeners are added here and removed in onPause, so this screen receives responses
        // only while it is resumed.
        RequestManager.getInstance(this).addListener(mApiListener);
        MultiPartClient.getInstance(this).addListener(mMultiPartRequestListener);

        // The flag is cleared before the request, so later resumes, such as returning from the
        // nickname screen, do not fetch and append the bank list again.
        if (mResumeLoad) {
            mResumeLoad = false;
            requestBankList();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(mApiListener);
        MultiPartClient.getInstance(this).removeListener(mMultiPartRequestListener);
        Logger.logInfo(tag, 1, "onPause");
        super.onPause();
    }

    /**
     * Looks up every view, applies the app typeface to the titles, and routes all buttons through
     * the shared mClickListener, which tells them apart by view id.
     */
    private void init() {
        View includeAlert = this.findViewById(R.id.personal_info_include);
        TextView titleText = (TextView) includeAlert.findViewById(R.id.include_actionbar_title);
        titleText.setText("내 정보");
        titleText.setTypeface(CommonUtils.getAppTypeface(this));
        ImageView leftButton = (ImageView) includeAlert.findViewById(R.id.include_actionbar_left_back_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(mClickListener);

        mProfileImg = (ImageView) findViewById(R.id.personal_info_profile);
        ImageView post = (ImageView) findViewById(R.id.personal_info_camera_btn);
        post.setOnClickListener(mClickListener);
        TextView nicknameTitle =
                (TextView) findViewById(R.id.personal_info_nickname_title);
        nicknameTitle.setTypeface(CommonUtils.getAppTypeface(this));
        LinearLayout mod = (LinearLayout) findViewById(R.id.personal_info_nickname_btn);
        mod.setOnClickListener(mClickListener);
        mNickName = (TextView) findViewById(R.id.personal_info_nickname_text);
        TextView emailTitle = (TextView) findViewById(R.id.personal_info_email_title);
        emailTitle.setTypeface(CommonUtils.getAppTypeface(this));
        mEmail = (TextView) findViewById(R.id.personal_info_email_edit);
        // Shows the stored login id; bindProfile may replace it with a placeholder label for a
        // Kakao login that has no id.
        mEmail.setText(AppPreferences.loadLoginBasic(this).id);
        TextView passwordTitle = (TextView) findViewById(R.id.personal_info_password_title);
        passwordTitle.setTypeface(CommonUtils.getAppTypeface(this));
        mChange = (LinearLayout) findViewById(R.id.personal_info_password_btn);
        mChange.setOnClickListener(mClickListener);
        mConfirmLayout = (LinearLayout) findViewById(R.id.personal_info_confirm_layout);
        mConfirmLayout.setOnClickListener(mClickListener);
        TextView auth = (TextView) findViewById(R.id.personal_info_confirm);
        auth.setTypeface(CommonUtils.getAppTypeface(this));
        mConfirm = (TextView) findViewById(R.id.personal_info_confirm_state);
        TextView accountTitle = (TextView) findViewById(R.id.personal_info_account_title);
        accountTitle.setTypeface(CommonUtils.getAppTypeface(this));
        mName = (EditText) findViewById(R.id.personal_info_name_edit);
        mBank = (BetterSpinner) findViewById(R.id.personal_info_account_spinner);
        // The adapter starts empty; the bank-list response fills it later.
        mBankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        mBank.setAdapter(mBankAdapter);
        mBank.setOnItemClickListener(this.mItemClickListener);
        mAccount = (EditText) findViewById(R.id.personal_info_account_edit);
        Button account = (Button) findViewById(R.id.personal_info_account_btn);
        account.setOnClickListener(mClickListener);
        TextView logout = (TextView) findViewById(R.id.personal_info_logout_btn);
        logout.setOnClickListener(mClickListener);
        TextView withdrawal = (TextView) findViewById(R.id.personal_info_withdraw_btn);
        withdrawal.setOnClickListener(mClickListener);
    }

    /**
     * Fills the views from stored preferences only, with no network call.
     */
    private void bindProfile() {
        // With no stored picture name the default avatar is shown; otherwise the image URL is
        // built from the member number and the stored picture name.
        if(TextUtils.isEmpty(AppPreferences.loadLoginBasic(this).profileName)){
            GlideUtils.loadDefaultProfileImage(this, mProfileImg);
        } else {
            GlideUtils.loadProfileImage(this, CommonUtils.getShareUrl(AppPreferences.loadLogin(this).memNo,
                    AppPreferences.loadLoginBasic(this).profileName), mProfileImg);
        }

        mNickName.setText(AppPreferences.loadLoginBasic(this).nickName);

        // A non-empty thirdPartyProvider greys out the password row and makes it unclickable. A
        // Kakao login with an empty stored id also gets a placeholder label instead of a blank
        // email.
        if (!TextUtils.isEmpty(AppPreferences.loadLoginBasic(this).thirdPartyProvider)) {
            if (AppPreferences.loadLoginBasic(this).thirdPartyProvider.equals("kakao")
                    && TextUtils.isEmpty(AppPreferences.loadLoginBasic(this).id)) {
                mEmail.setText("Kakao 계정");
            }
            mChange.setBackgroundResource(R.drawable.background_dark_gray);
            mChange.setClickable(false);
        }

        // Owner name and account number are set only when stored non-empty, so the fields keep
        // their layout state otherwise. The bank is not restored here; it is matched later, once
        // the bank list arrives.
        AccountItem accountItem = AppPreferences.loadAccount(this);

        if (!TextUtils.isEmpty(accountItem.accOwner)) {
            mName.setText(accountItem.accOwner);
        }

        if (!TextUtils.isEmpty(accountItem.accNo)) {
            mAccount.setText(accountItem.accNo);
        }

        updateConfirmState();
    }

    /**
     * Chooses the verification label and its color from the stored confirmation data. Member type
     * P counts as verified when realConfValue is non-empty. Any other type reads the company
     * state: 0 or 2 shows pending, 1 or 3 shows rejected, 5 shows verified, and any other value,
     * such as 4, shows unverified.
     */
    private void updateConfirmState() {
        if(AppPreferences.loadConfirm(this).memType.equals("P")) {
            if(TextUtils.isEmpty(AppPreferences.loadConfirm(this).memberInfo.realConfValue)) {
                mConfirm.setText("(미인증)");
                mConfirm.setTextColor(getResources().getColor(R.color.gray_167_167_167));
            } else {
                mConfirm.setText("(인증완료)");
                mConfirm.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
            }

        } else {
            ConfirmInfo.Company data = AppPreferences.loadConfirm(this).companyInfo;
            Logger.logInfo(tag, 0, "data.state : " + data.state);
            switch (data.state) {
                case "0":
                case "2":
                    mConfirm.setText("(승인대기)");
                    mConfirm.setTextColor(getResources().getColor(R.color.yellow_233_175_0));
                    break;
                case "1":
                case "3":
                    mConfirm.setText("(승인거절)");
                    mConfirm.setTextColor(getResources().getColor(R.color.red_212_26_49));
                    break;
                case "5":
                    mConfirm.setText("(인증완료)");
                    mConfirm.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
                    break;
                default :
                    mConfirm.setText("(미인증)");
                    mConfirm.setTextColor(getResources().getColor(R.color.gray_167_167_167));
                    break;
            }
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes both the adapter and mBankList, since the two are filled in the
            // same order.
            mSelectedBank = position;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // All buttons share this listener, and the view id selects the action.
            switch (view.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    finishWithResult();
                    break;
                case R.id.personal_info_camera_btn:
                    showPhotoDialog();
                    break;
                case R.id.personal_info_nickname_btn:
                    Intent modIntent = new Intent(PersonalInfoActivity.this, NicknameChangeActivity.class);
                    // Request code 2011 makes onActivityResult reload the nickname from
                    // preferences and mark the screen as changed.
                    startActivityForResult(modIntent, 2011);
                    break;
                case R.id.personal_info_password_btn:
                    Intent pwIntent = new Intent(PersonalInfoActivity.this, PasswordChangeActivity.class);
                    // Started without a request code, so nothing on this screen reacts when the
                    // password screen closes.
                    startActivity(pwIntent);
                    break;
                case R.id.personal_info_confirm_layout:
                    Intent authIntent = new Intent(PersonalInfoActivity.this, CredentialsActivity.class);
                    // Request code 2020 makes onActivityResult refresh the verification label.
                    startActivityForResult(authIntent, 2020);
                    break;
                case R.id.personal_info_account_btn:
                    // Fields are checked in the order name, bank, account number, and only the
                    // first empty one is reported. The bank check reads the spinner's text, not
                    // mSelectedBank.
                    if (TextUtils.isEmpty(mName.getText().toString())) {
                        ShowDialog.showWarningDialog(PersonalInfoActivity.this, "이름을 입력해 주세요.");
                    } else if (TextUtils.isEmpty(mBank.getText().toString())) {
                        ShowDialog.showWarningDialog(PersonalInfoActivity.this, "은행을 선택해 주세요.");
                    } else if (TextUtils.isEmpty(mAccount.getText().toString())) {
                        ShowDialog.showWarningDialog(PersonalInfoActivity.this, "계좌번호를 입력해 주세요.");
                    } else {
                        requestBankAccount();
                    }
                    break;
                case R.id.personal_info_logout_btn:
                    // requestLogout runs only after the user confirms in the dialog, which is
                    // closed first.
                    ShowDialog.showWarningDialog(PersonalInfoActivity.this, "로그아웃 하시겠습니까?", new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            requestLogout();
                        }
                    }, "취소", "로그아웃");
                    break;
                case R.id.personal_info_withdraw_btn:
                    // requestWithdraw runs only after the user confirms in the withdrawal dialog,
                    // which is closed first.
                    ShowDialog.showWithdrawDialog(PersonalInfoActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWithdrawDialog();
                            requestWithdraw();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles every RequestManager response while this screen is resumed. A non-200 status shows a
     * generic error toast, and an outdated app version shows the update dialog; both stop
     * handling. Otherwise X_HERO is matched against the cmd strings the request methods set, and
     * Result is parsed with Gson into the response class for that case.
     */
    private RequestManager.ResponseListener mApiListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int _statusCode, BaseResponse _response) {
            // The progress bar is closed before any check, so it goes away on every path, errors
            // included.
            ShowDialog.closeProgressbar();
            if (_statusCode != 200) {
                CommonUtils.showToast(PersonalInfoActivity.this,
                        getString(R.string.http_error));
                return;
            }

            // 강제 업데이트 체크
            if (CommonUtils.isVersionOutdated(PersonalInfoActivity.this,
                    _response.version.android)) {
                ShowDialog.showVersionCheckDialog(PersonalInfoActivity.this);
                return;
            }

            Gson gson = new Gson();

            switch (_response.X_HERO) {
                case "api/Service/bank":
                    // A failed code leaves the spinner empty. On success the banks are appended to
                    // mBankList and their names to the adapter.
                    BankResponse bankResult = gson.fromJson(_response.Result, BankResponse.class);
                    if (bankResult.code.equals("failed")) {
                        break;
                    } else {
                        mBankList.addAll(bankResult.data);
                        String bankNumber = AppPreferences.loadAccount(PersonalInfoActivity.this).accBankNo;
                        List<String> bankName = new ArrayList<>();
                        // While walking the banks, the one whose bankNo equals the stored
                        // accBankNo is shown in the spinner and its index saved. For example, a
                        // stored number matching the third bank sets mSelectedBank to 2.
                        for (int i = 0; i < mBankList.size(); i++) {
                            bankName.add(mBankList.get(i).bankName);
                            if (!TextUtils.isEmpty(bankNumber) && mBankList.get(i).bankNo.equals(bankNumber)) {
                                mBank.setText(mBankList.get(i).bankName);
                                mSelectedBank = i;
                            }
                        }
                        mBankAdapter.addAll(bankName);
                    }
                    break;
                case "api/Member/bankAccount":
                    // The server message is shown in both outcomes. Only on success are the typed
                    // owner, the chosen bank's number and the account number saved to preferences,
                    // so bindProfile shows them next time.
                    DefaultResponse accountResult = gson.fromJson(_response.Result, DefaultResponse.class);
                    if (accountResult.code.equals("failed")) {
                        ShowDialog.showWarningDialog(PersonalInfoActivity.this, accountResult.msg);
                    } else {
                        ShowDialog.showWarningDialog(PersonalInfoActivity.this, accountResult.msg);
                        AccountItem item = AppPreferences.loadAccount(PersonalInfoActivity.this);
                        item.accOwner = mName.getText().toString();
                        item.accBankNo = mBankList.get(mSelectedBank).bankNo;
                        item.accNo = mAccount.getText().toString();
                        AppPreferences.saveAccount(PersonalInfoActivity.this, item);
                    }
                    break;
                case "api/Member/myPicture":
                    // This case answers the DELETE picture request, since uploads go through the
                    // multipart listener instead. On success the photo dialog closes and the
                    // stored picture name becomes the empty string.
                    DefaultResponse pictureResult = gson.fromJson(_response.Result, DefaultResponse.class);
                    if (pictureResult.code.equals("failed")) {
                        ShowDialog.showWarningDialog(PersonalInfoActivity.this, pictureResult.msg);
                        break;
                    }
                    mIsChange = true;
                    mPhotoDialog = CustomDialogImage.closeDialog(mPhotoDialog);
                    updateProfileName("");
                    break;

                case "api/Member/Leave":
                    // After the server accepts the withdrawal, local data is cleared by login
                    // type. Accounts with no provider clear at once, Kakao accounts first unlink
                    // through the Kakao SDK, and Naver accounts start token deletion on a
                    // background task and clear without waiting for it. Any other provider leaves
                    // the screen open.
                    DefaultResponse leaveResult = gson.fromJson(_response.Result, DefaultResponse.class);
                    if (leaveResult.code.equals("failed")) {
                        ShowDialog.showWarningDialog(PersonalInfoActivity.this, leaveResult.msg);
                    } else {
                        String provider = AppPreferences.loadLoginBasic(PersonalInfoActivity.this).thirdPartyProvider;
                        if(TextUtils.isEmpty(provider)){
                            logoutAndFinish();
                        } else {
                            if (provider.equals("kakao")) {
                                // Only the onSuccess(Long) callback logs out and finishes.
                                // onNotSignedUp() and onSessionClosed(..) do nothing, so the
                                // screen stays open with the stored login intact.
                                UserManagement.getInstance().requestUnlink(new com.kakao.usermgmt.callback.UnLinkResponseCallback() {
                                    @Override
                                    public void onSuccess(Long userId) {
                                        Logger.logInfo(tag, 0, "naver withdraw");
                                        logoutAndFinish();
                                    }

                                    @Override
                                    public void onNotSignedUp() {

                                    }

                                    @Override
                                    public void onSessionClosed(ErrorResult errorResult) {
                                    }
                                });
                            } else if (provider.equals("naver")) {
                                Logger.logInfo(tag, 0, "naver withdraw");
                                new DeleteTokenTask().execute();
                                logoutAndFinish();
                            }
                        }
                    }
                    break;
                case "api/Member/fcmToken?fcmToken=%s":
                    // Reached after requestLogout resets the push token; the response code is not
                    // checked here. Accounts with no provider clear at once, Kakao waits for the
                    // SDK's logout callback, and Naver logs out through the application's login
                    // instance and clears immediately. Any other provider leaves the screen open.
                    String provider = AppPreferences.loadLoginBasic(PersonalInfoActivity.this).thirdPartyProvider;
                    if(TextUtils.isEmpty(provider)){
                        logoutAndFinish();
                    } else {
                        if (provider.equals("kakao")) {
                            UserManagement.getInstance().requestLogout(new com.kakao.usermgmt.callback.LogoutResponseCallback() {
                                @Override
                                public void onCompleteLogout() {
                                    Logger.logInfo(tag, 0, "kakao logout");
                                    logoutAndFinish();
                                }
                            });
                        } else if (provider.equals("naver")) {
                            Logger.logInfo(tag, 0, "naver logout");
                            GlobalApplication.getNaverLogin().logout(PersonalInfoActivity.this);
                            logoutAndFinish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2002:
                if (resultCode == RESULT_OK) {
                    // The photo dialog closes and the progress bar stays up until
                    // mMultiPartRequestListener answers the upload.
                    mPhotoDialog = CustomDialogImage.closeDialog(mPhotoDialog);

                    // The picker returns the chosen file name and its type as extras.
                    String fileName = data.getStringExtra("fileName");
                    String type = data.getStringExtra("type");
                    ShowDialog.showProgressbar(PersonalInfoActivity.this);
                    uploadPicture(fileName, type);
                }
                break;
            case 2015:
                if (resultCode == RESULT_OK) {
                    mPhotoDialog = CustomDialogImage.closeDialog(mPhotoDialog);
                    ShowDialog.showProgressbar(PersonalInfoActivity.this);
                    // Uploads the file the camera app wrote to, using the image type.
                    uploadPicture(mCameraPath, "image");
                }
                break;
            case 2011:
                if (resultCode == RESULT_OK) {
                    mNickName.setText(AppPreferences.loadLoginBasic(this).nickName);
                    mIsChange = true;
                }
                break;

            case 2020:
                // The bank list is reloaded on the next resume only when the screen was opened
                // with the next flag. The label is refreshed whatever the result code.
                if(mStartNext) {
                    mResumeLoad = true;
                }
                updateConfirmState();
                break;
        }
    }

    /**
     * Sets the server push token to the literal "none". The url gets this value through format,
     * while cmd keeps the raw %s pattern, which is the key that mApiListener's logout case
     * matches.
     */
    private void requestLogout() {
        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        request.url = String.format("api/Member/fcmToken?fcmToken=%s", "none");
        request.cmd = "api/Member/fcmToken?fcmToken=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Sends the file as a multipart PUT through MultiPartClient, whose answer reaches
     * mMultiPartRequestListener rather than mApiListener. No cmd is set here.
     */
    private void uploadPicture(String path, String type) {
        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        request.url = String.format("api/Member/myPicture");

        ChatFileMessageRequest multiPartRequest = new ChatFileMessageRequest();
        multiPartRequest.path = path;
        multiPartRequest.type = type;

        MultiPartClient.getInstance(this).execute2(request, multiPartRequest);
    }

    /**
     * Uses the same path as the upload with DELETE; its answer reaches mApiListener under the
     * myPicture case.
     */
    private void requestDeletePicture() {
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = "api/Member/myPicture";
        request.cmd = "api/Member/myPicture";
        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestBankList() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Service/bank";
        request.cmd = "api/Service/bank";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * The body is joined by plain concatenation, for example name=A&bankNo=004&account=123. The
     * bank number comes from mBankList at mSelectedBank, so an index must have been picked or
     * restored from preferences.
     */
    private void requestBankAccount() {
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        request.url = "api/Member/bankAccount";
        request.cmd = "api/Member/bankAccount";
        request.data = "name=" + mName.getText().toString()
                + "&bankNo=" + mBankList.get(mSelectedBank).bankNo
                + "&account=" + mAccount.getText().toString();
        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestWithdraw() {
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = "api/Member/Leave";
        request.cmd = "api/Member/Leave";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Clears every stored preference group this screen uses, then returns RESULT_OK with
     * logout=true before finishing, so the caller can tell a sign-out from a profile change.
     */
    private void logoutAndFinish() {
        AppPreferences.clearLogin(this);
        AppPreferences.clearFilter(this);
        AppPreferences.clearAccount(this);
        AppPreferences.clearGuide(this);
        AppPreferences.clearConfirm(this);
        AppPreferences.clearNotification(this);
        AppPreferences.clearNotice(this);
        AppPreferences.clearAngel(this);
        Intent intent = new Intent();
        intent.putExtra("logout", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs the Naver logout-and-delete-token call off the main thread; it returns nothing and has
     * no completion handling.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            GlobalApplication.getNaverLogin().logoutAndDeleteToken(PersonalInfoActivity.this);
            return null;
        }
    }



    /**
     * Saves the new picture name into the stored login data and reloads the image from a URL built
     * with the member number. It is called with the server's file name after an upload and with an
     * empty name after a delete.
     */
    private void updateProfileName(String profileName) {
        mIsChange = true;
        LoginBasicData data = AppPreferences.loadLoginBasic(this);
        data.profileName = profileName;

        AppPreferences.saveLoginBasic(this, data);

        GlideUtils.loadProfileImage(this, CommonUtils.getShareUrl(AppPreferences.loadLogin(this).memNo,
                data.profileName), mProfileImg);
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera starts only when some app handles the capture intent and an image file could
        // be created under /Pictures. Otherwise nothing happens, apart from a printed stack trace
        // on IOException.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                String path = "/Pictures";
                photoFile = CommonUtils.createImageFile(path);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                mCameraPath = photoFile.getAbsolutePath();
                Logger.logInfo(tag, 0, "File Path : " + mCameraPath);
                // The file's Uri is passed as the output, so the camera writes the full image to
                // mCameraPath, and request 2015 uploads that file.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        CommonUtils.getFileUri(PersonalInfoActivity.this, photoFile));
                startActivityForResult(takePictureIntent, 2015);
            }
        }
    }

    /**
     * Closes any open photo dialog first so only one is shown, then builds a new one with four
     * handlers in order: pick from the gallery (2002), take a photo (2015), delete the picture,
     * and close.
     */
    private void showPhotoDialog() {
        mPhotoDialog = CustomDialogImage.closeDialog(mPhotoDialog);

        mPhotoDialog = new CustomDialogImage(this,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonalInfoActivity.this, PickerSelectActivity.class);
                        intent.putExtra("type", "image");
                        startActivityForResult(intent, 2002);
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        takePhoto();
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        requestDeletePicture();
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mPhotoDialog = CustomDialogImage.closeDialog(mPhotoDialog);
                    }
                });
        mPhotoDialog.show();
    }

    /**
     * Handles upload responses. A non-200 status shows the error toast, a failed code returns
     * silently, and on success result.data becomes the stored picture name through
     * updateProfileName.
     */
    private MultiPartClient.ResponseListener mMultiPartRequestListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int _statusCode, BaseResponse _response) {
            ShowDialog.closeProgressbar();

            if (_statusCode != 200) {
				CommonUtils.showToast(PersonalInfoActivity.this,
                        getString(R.string.http_error));
                return;
            }

            Gson gson = new Gson();
            ProfileFileResponse result = gson.fromJson(_response.Result, ProfileFileResponse.class);

            if (result.code.equals("failed")) {
                return;
            }

            updateProfileName(result.data);
        }
    };

    /**
     * Back goes through finishWithResult, so the caller still learns whether anything changed.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * RESULT_OK tells the caller the nickname or picture changed during this visit; otherwise it
     * gets RESULT_CANCELED.
     */
    private void finishWithResult() {
        if(mIsChange){
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
