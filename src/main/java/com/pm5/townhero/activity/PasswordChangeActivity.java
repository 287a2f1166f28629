/*
 * Lets the user change their password: three fields are checked on the device, a PUT request
 * carries the old and new passwords, and on success the stored login data is updated. The click
 * listener runs the checks in a fixed order and sends the request only when every check passes.
 * The reply comes back through the response listener, which is registered only between onResume
 * and onPause. The stored password is kept as CommonUtils.hashPassword of the id and password, so
 * the old-password check compares hashes and the success path hashes the new field's text. The
 * cancel button, the toolbar icon and the back key close with RESULT_CANCELED, while confirming
 * the success dialog closes with RESULT_OK.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import org.json.JSONObject;

public class PasswordChangeActivity extends BaseActivity {
    
    private String className = this.getClass().getSimpleName();
    
    private EditText oldPasswordEdit;
    
    private EditText newPasswordEdit;
    
    private EditText confirmPasswordEdit;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The form's left button and the toolbar's right icon both cancel the screen.
                case R.id.password_change_left_btn:
                case R.id.include_actionbar_right_back_btn:
                    closeActivity();
                    break;
                
                case R.id.password_change_right_btn:
                    String oldPassword = oldPasswordEdit.getText().toString();
                    String newPassword = newPasswordEdit.getText().toString();
                    String confirmPassword = confirmPasswordEdit.getText().toString();
                    
                    // Empty input is rejected first, so the later checks never hash or compare
                    // blank fields.
                    if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                        ShowDialog.showWarningDialog(PasswordChangeActivity.this, "비밀번호를 입력해주세요.");
                    } else {
                        // 기존 패스워드
                        LoginBasicData login = AppPreferences.loadLoginBasic(PasswordChangeActivity.this);
                        // The old password is checked on the device against the stored hash before
                        // any request is sent; a wrong entry stops here.
                        if (!CommonUtils.hashPassword(login.id, oldPassword).equals(login.pw)) {
                            ShowDialog.showWarningDialog(PasswordChangeActivity.this, "기존 비밀번호가 일치하지 않습니다. 다시 확인해주세요.");
                        } else if (!newPassword.equals(confirmPassword)) {
                            ShowDialog.showWarningDialog(PasswordChangeActivity.this, "새 비밀번호와 재입력한 새 비밀번호가 일치하지 않습니다. 다시 확인해주세요.");
                        } else if (!CommonUtils.isValidPassword(newPassword)) {
                            ShowDialog.showWarningDialog(PasswordChangeActivity.this, "비밀번호는 6 ~ 12자의 영문,숫자조합으로 입력해주세요.");
                        } else if (oldPassword.equals(newPassword)) {
                            ShowDialog.showWarningDialog(PasswordChangeActivity.this, "기존 비밀번호와 동일합니다. 다른 비밀번호를 입력해주세요.");
                        } else {
                            // request
                            requestPasswordChange();
                        }
                    }
                    
                    break;
            }
        }
    };
    
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse baseResponse) {
            // Closes the progress dialog opened by requestPasswordChange before any status check;
            // a non-200 status then returns without a message.
            ShowDialog.closeProgressbar();
            if (statusCode != 200) {
                return;
            }
            
            if (CommonUtils.isVersionOutdated(PasswordChangeActivity.this, baseResponse.version.android)) {
                ShowDialog.showVersionCheckDialog(PasswordChangeActivity.this);
                return;
            }
            
            Gson gson = new Gson();
            String key = baseResponse.X_HERO;
            // Matched exactly against the cmd that requestPasswordChange sets.
            final String cmdForPassword = "api/Member/password";
            String cmd;
            switch (key) {
                case cmdForPassword:
                    cmd = cmdForPassword;
                    break;
                default:
                    cmd = null;
            }
            
            if (cmd == null) {
                return;
            } else if (cmd.equals(cmdForPassword)) {
                DefaultResponse response = gson.fromJson(baseResponse.Result, DefaultResponse.class);
                // A server-side failure shows the server's msg and leaves the stored login data
                // untouched.
                if (response.code.equals("failed")) {
                    ShowDialog.showWarningDialog(PasswordChangeActivity.this, response.msg);
                } else {
                    // Save new password
                    LoginBasicData basicData = AppPreferences.loadLoginBasic(PasswordChangeActivity.this);
                    // Hashed with the stored id, the same form the old-password check compares
                    // against on the next change.
                    basicData.pw = CommonUtils.hashPassword(basicData.id, newPasswordEdit.getText().toString());
                    AppPreferences.saveLoginBasic(PasswordChangeActivity.this, basicData);
                    
                    // Close this screen once the message is confirmed
                    ShowDialog.showWarningDialog(PasswordChangeActivity.this, response.msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog.closeWarningDialog();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        Logger.logInfo(className, 1, "onCreate");
        
        // Must follow setContentView, since it finds the views and assigns the edit fields that
        // the click and response listeners read.
        clearBadgeCount();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo(className, 1, "onResume");
        RequestManager.getInstance(PasswordChangeActivity.this).addListener(responseListener);
    }
    
    @Override
    protected void onPause() {
        RequestManager.getInstance(PasswordChangeActivity.this).removeListener(responseListener);
        Logger.logInfo(className, 1, "onPause");
        super.onPause();
    }
    
    private void clearBadgeCount() {
        // Toolbar
        View toolbar = (View) findViewById(R.id.password_change_include);
        TextView title = (TextView) toolbar.findViewById(R.id.include_actionbar_title);
        title.setText("비밀번호 변경");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        // to display up button
        ImageView rightButton = (ImageView) toolbar.findViewById(R.id.include_actionbar_right_back_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(clickListener);
        
        TextView oldText = (TextView) findViewById(R.id.password_change_old_text);
        oldText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        oldPasswordEdit = (EditText) findViewById(R.id.password_change_old_edit);
        
        TextView newText = (TextView) findViewById(R.id.password_change_new_text);
        newText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        newPasswordEdit = (EditText) findViewById(R.id.password_change_new_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.password_change_new_check_edit);
        
        Button leftButton = (Button) findViewById(R.id.password_change_left_btn);
        leftButton.setOnClickListener(clickListener);
        leftButton.setTypeface(CommonUtils.getAppTypeface((Context) this));
        
        Button rightBtn = (Button) findViewById(R.id.password_change_right_btn);
        rightBtn.setOnClickListener(clickListener);
        rightBtn.setTypeface(CommonUtils.getAppTypeface((Context) this));
    }
    
    private void requestPasswordChange() {
        // Shown before sending; responseListener closes it when a reply arrives.
        ShowDialog.showProgressbar(this);
        
        BaseRequest requestData = new BaseRequest();
        
        requestData.type = "PUT";
        requestData.url = "api/Member/password";
        requestData.cmd = "api/Member/password";
        
        // The body carries the plain old and new passwords, not hashes; put sits in a try because
        // JSONObject declares JSONException.
        JSONObject postData = new JSONObject();
        try {
            postData.put("oldPass", oldPasswordEdit.getText().toString());
            postData.put("newPass", newPasswordEdit.getText().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The JSON text goes in jsonData, alongside the PUT type and the password endpoint.
        requestData.jsonData = postData.toString();
        RequestManager.getInstance(this).sendRequest(requestData);
    }
    
    @Override
    public void onBackPressed() {
        closeActivity();
    }
    
    private void closeActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
