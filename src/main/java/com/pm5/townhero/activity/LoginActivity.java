/*
 * Signs a user in either with an entered id and password or through the Kakao or Naver SDK, then
 * loads member settings before finishing with a result. Password login and the final step of
 * social login both go through LoginTask, which POSTs a form body to the token endpoint and, on
 * HTTP 200, saves the tokens and a hashed credential. The activity then chains RequestManager
 * calls (FCM token if one is stored, then filters, then notification settings), and each step runs
 * from the previous one's response in apiListener. A social sign-in first fills userInfo from the
 * provider profile and asks the server whether that account exists. If it does not, it registers
 * the member through MultiPartClient before logging in.
 */
package com.pm5.townhero.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.ui.view.OAuthLoginButton;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.FilterData;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.MemberRegisterRequest;
import com.pm5.townhero.model.response.AlertSettingsResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.FilterResponse;
import com.pm5.townhero.model.response.LoginOauthResponse;
import com.pm5.townhero.model.response.OtherLoginResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A successful chain ends with RESULT_OK carrying the caller's "type" extra; the back button and
 * back key end with RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Holds the simple class name and is used only as the log tag.
     */
    private String tag = this.getClass().getSimpleName();

    /**
     * Taken from the starting intent's "type" extra and returned unchanged in the result intent
     * after a successful login.
     */
    private String loginType;
    private EditText idEdit;
    private EditText passwordEdit;
    private LinearLayout warningLayout;
    private Button loginButton;
    private LoginButton kakaoLoginButton;
    private OAuthLoginButton naverLoginButton;

    /**
     * Shared by both social flows: the Kakao or Naver profile handler writes it, and
     * registerMember and loginThirdParty read it later, so the profile fetched most recently
     * decides what is sent.
     */
    private LoginUserInfo userInfo = new LoginUserInfo();

    private KakaoSessionCallback kakaoSessionCallback;

    /* firebase analytics */
    private FirebaseAnalytics mFirebaseAnalytics;

    private class LoginUserInfo {
        String provider;
        String uid;
        String nickname;
        String email;
    }

    /**
     * Builds the views and registers the Kakao session callback here, so a session that opens at
     * any point in the activity's life leads to the profile request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        /* firebase analytics */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();

        loginType = getIntent().getStringExtra("type");
        initViews();

        kakaoSessionCallback = new KakaoSessionCallback();
        // Must be paired with the removal in onDestroy; otherwise the session keeps calling back
        // into a destroyed activity.
        Session.getCurrentSession().addCallback(kakaoSessionCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The response listeners are attached only between onResume and onPause, so this activity
        // handles responses only while it is in the foreground.
        RequestManager.getInstance(this).addListener(apiListener);
        MultiPartClient.getInstance(this).addListener(registerListener);
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance(this).removeListener(apiListener);
        MultiPartClient.getInstance(this).removeListener(registerListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Session.getCurrentSession().removeCallback(kakaoSessionCallback);

        super.onDestroy();
    }

    /**
     * Wires every clickable view to clickListener and applies the app typeface. The visible Kakao
     * and Naver rows only forward clicks to the SDK buttons kept in kakaoLoginButton and
     * naverLoginButton.
     */
    private void initViews() {
        View view = findViewById(R.id.login_include);
        TextView tv = (TextView) view.findViewById(R.id.include_actionbar_title);
        tv.setText("로그인");
        tv.setTypeface(CommonUtils.getAppTypeface(LoginActivity.this));
        ImageView btn = (ImageView) view.findViewById(R.id.include_actionbar_left_back_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(clickListener);

        LinearLayout linear = (LinearLayout) findViewById(R.id.login_layout);
        linear.setOnClickListener(clickListener);

        TextView idText = (TextView) findViewById(R.id.login_id_text);
        TextView pwText = (TextView) findViewById(R.id.login_password_text);
        idText.setTypeface(CommonUtils.getAppTypeface(this));
        pwText.setTypeface(CommonUtils.getAppTypeface(this));

        idEdit = (EditText) findViewById(R.id.login_id_edit);
        passwordEdit = (EditText) findViewById(R.id.login_password_edit);
        passwordEdit.setOnEditorActionListener(editorActionListener);

        warningLayout = (LinearLayout) findViewById(R.id.login_warning_layout);
        // INVISIBLE rather than GONE keeps the warning's space reserved, so the layout does not
        // shift when attemptLogin or handleLoginResult shows it.
        warningLayout.setVisibility(View.INVISIBLE);

        loginButton = (Button) findViewById(R.id.login_doing_btn);
        loginButton.setOnClickListener(clickListener);
        loginButton.setTypeface(CommonUtils.getAppTypeface(this));

        TextView search = (TextView) findViewById(R.id.login_search_btn);
        search.setOnClickListener(clickListener);
        search.setTypeface(CommonUtils.getAppTypeface(this));

        TextView join = (TextView) findViewById(R.id.login_join_btn);
        join.setOnClickListener(clickListener);
        join.setTypeface(CommonUtils.getAppTypeface(this));

        kakaoLoginButton = (LoginButton) findViewById(R.id.login_kakao_real_btn);

        LinearLayout kakaoButton = (LinearLayout) findViewById(R.id.login_kakao_btn);
        kakaoButton.setOnClickListener(clickListener);
        TextView kakaoText = (TextView) findViewById(R.id.login_kakao_text);
        kakaoText.setTypeface(CommonUtils.getAppTypeface(this));

        naverLoginButton = (OAuthLoginButton) findViewById(R.id.login_naver_real_btn);
        // The handler set here receives the outcome of the Naver OAuth flow that naverLoginButton
        // starts.
        naverLoginButton.setOAuthLoginHandler(naverLoginHandler);

        LinearLayout naverButton = (LinearLayout) findViewById(R.id.login_naver_btn);
        naverButton.setOnClickListener(clickListener);
        TextView naverText = (TextView) findViewById(R.id.login_naver_text);
        naverText.setTypeface(CommonUtils.getAppTypeface(this));
    }

    /**
     * Pressing the keyboard's done action in the password field acts like a tap on the login
     * button.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginButton.performClick();
            }
            // Returning false lets the IME continue its default handling of the action, such as
            // closing the keyboard.
            return false;
        }
    };

    // Encodes a value for an application/x-www-form-urlencoded body
    private static String encodeFormValue(String value) {
        // Percent-encodes a value for a form body, for example "a b&c" becomes "a+b%26c".
        // String.valueOf turns a null into the text "null" before encoding.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset lookup throws, the raw value is used without encoding.
            return value;
        }
    }

    /**
     * Shows the warning and sends nothing when either field is empty. Otherwise it opens the
     * progress dialog, which the later steps close on failure or at the end of the chain.
     */
    private void attemptLogin() {
        if (TextUtils.isEmpty(idEdit.getText().toString())) {
            warningLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            warningLayout.setVisibility(View.VISIBLE);
            return;
        }

        ShowDialog.showProgressbar(this);
        BaseRequest basic = new BaseRequest();
        String url1 = "oauth/token?mobileType=AND";
        basic.url = url1;
        basic.cmd = url1;
        // Only the id and password pass through encodeFormValue, so characters such as '&' or '='
        // in them cannot break the form fields.
        basic.data = "grant_type=" + "password" + "&" +
                "username" + "=" + encodeFormValue(idEdit.getText().toString()) + "&" +
                "password" + "=" + encodeFormValue(passwordEdit.getText().toString()) + "&" +
                "client_id" + "=" + "CLIENT_ID" + "&" +
                "client_secret" + "=" + "CLIENT_SECRET";

        try {
            // The request goes in as a BaseRequest[] rather than as a single argument, so the
            // varargs array keeps that runtime type and the cast in doInBackground succeeds.
            new LoginTask().execute(new BaseRequest[]{basic});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored FCM token with a PUT. Its response is matched in apiListener by the cmd
     * template, which leads on to requestFilters.
     */
    private void registerFcmToken() {
        BaseRequest basic = new BaseRequest();
        basic.type = "PUT";

        try {
            // The token is URL-encoded because it is placed in the query string.
            String url = String.format("api/Member/fcmToken?fcmToken=%s",
                    URLEncoder.encode(AppPreferences.loadFcmToken(this), "UTF-8"));
            basic.url = url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // cmd keeps the unformatted template because apiListener's switch compares response.X_HERO
        // against that exact template, whatever the token value is.
        basic.cmd = "api/Member/fcmToken?fcmToken=%s";
        RequestManager.getInstance(this).sendRequest(basic);
    }

    /**
     * Second step of the post-login chain. Its response is stored as the search filter and starts
     * requestNotificationSettings.
     */
    private void requestFilters() {
        BaseRequest basic = new BaseRequest();
        basic.type = "GET";
        String url = "api/Member/filters";
        basic.url = url;
        basic.cmd = url;
        RequestManager.getInstance(this).sendRequest(basic);
    }

    /**
     * Last step of the post-login chain. Its response ends the activity with RESULT_OK.
     */
    private void requestNotificationSettings() {
        BaseRequest basic = new BaseRequest();
        basic.type = "GET";
        String url = "api/Member/notification";
        basic.url = url;
        basic.cmd = url;
        RequestManager.getInstance(this).sendRequest(basic);
    }

    /**
     * Asks the server whether a provider account already exists. The provider and uid are inserted
     * into the URL without encoding, and cmd keeps the template so apiListener can match the
     * reply.
     */
    private void requestThirdPartyLogin(String provider, String uid) {
        BaseRequest basic = new BaseRequest();
        basic.type = "GET";
        basic.url = String.format("api/Member/thirdPartyProvider?thirdPartyProvider=%s&thirdPartyUID=%s", provider, uid);
        basic.cmd = "api/Member/thirdPartyProvider?thirdPartyProvider=%s&thirdPartyUID=%s";
        RequestManager.getInstance(this).sendRequest(basic);
    }

    /**
     * Routes all taps registered in initViews by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    cancelAndFinish();
                    break;
                case R.id.login_layout:
                    CommonUtils.hideKeyboard(LoginActivity.this);
                    break;
                case R.id.login_doing_btn:
                    attemptLogin();
                    break;
                case R.id.login_search_btn:
                    intent = new Intent(LoginActivity.this, FindActivity.class);
                    startActivity(intent);
                    break;
                case R.id.login_join_btn:
                    intent = new Intent(LoginActivity.this, JoinActivity.class);
                    // The request code 2005 is the one onActivityResult checks when the join
                    // screen returns.
                    startActivityForResult(intent, 2005);
                    break;
                case R.id.login_kakao_btn:
                    // Forwards the tap to the SDK LoginButton, which starts the Kakao login. The
                    // result arrives through KakaoSessionCallback.
                    kakaoLoginButton.performClick();
                    break;
                case R.id.login_naver_btn:
                    naverLoginButton.performClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Carries the outcome of the token request from the background thread to onPostExecute.
     * statusCode stays 0 and body stays null when the request throws before a response is read.
     */
    private class HttpResult {
        private int statusCode;
        private String body;
    }

    /**
     * Raw AsyncTask: doInBackground runs requestLogin off the main thread, and onPostExecute hands
     * the HttpResult to handleLoginResult on the main thread.
     */
    private class LoginTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestLogin((BaseRequest[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLoginResult((HttpResult) result);
        }

        /**
         * Uses only params[0]. Every exception is caught and printed, so the caller always gets an
         * HttpResult, with status 0 if no response code was read.
         */
        protected HttpResult requestLogin(BaseRequest... params) {
            HttpResult httpResult = new HttpResult();
            String urlString;

            BaseRequest request = params[0];
            HttpsURLConnection httpsURLConnection = null;
            OutputStream os = null;
            BufferedReader reader = null;

            try {
                urlString = "https://server.example/" + request.url;
                URL url = new URL(urlString);
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setReadTimeout(10000);
                httpsURLConnection.setConnectTimeout(15000);
                // The body is written with setDoOutput and POST, matching the form-encoded
                // Content-Type of the token endpoint.
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

                byte[] output = request.data.getBytes("UTF-8");
                // The fixed length is the UTF-8 byte count, not the character count; a
                // two-syllable Hangul id alone adds 6 bytes.
                httpsURLConnection.setFixedLengthStreamingMode(output.length);

                os = httpsURLConnection.getOutputStream();
                os.write(output);
                os.close();

                httpResult.statusCode = httpsURLConnection.getResponseCode();

                InputStream stream;
                // For codes of 400 and above, HttpURLConnection's getInputStream throws, so the
                // body is read from the error stream instead.
                if (httpResult.statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    stream = httpsURLConnection.getInputStream();
                } else {
                    stream = httpsURLConnection.getErrorStream();
                }

                String line;
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                // Each line is followed by '\r', so a body of two lines "a" and "b" becomes
                // "a\rb\r". Gson ignores this whitespace when parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append('\r');
                }
                reader.close();

                httpResult.body = buffer.toString();
                Logger.logInfo(tag, 0, "result.resultData length : " + httpResult.body.length());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
            return httpResult;
        }

        /**
         * Runs on the main thread. Any status other than 200, including the 0 from a failed
         * request, shows the warning and closes the progress dialog.
         */
        protected void handleLoginResult(HttpResult data) {
            Logger.logInfo(tag, 0, "Result Code : " + data.statusCode);

            if (data.statusCode != HttpURLConnection.HTTP_OK) {
                warningLayout.setVisibility(View.VISIBLE);
                ShowDialog.closeProgressbar();
                return;
            }

            Gson gson = new Gson();
            LoginOauthResponse result = gson.fromJson(data.body, LoginOauthResponse.class);

            // The token response is stored before the hashed id and password, and both are saved
            // before any follow-up request that may need them.
            AppPreferences.saveLogin(LoginActivity.this, result);

            LoginBasicData basic = new LoginBasicData();
            basic.id = idEdit.getText().toString();
            // The password is hashed together with the id before it is stored.
            basic.pw = CommonUtils.hashPassword(basic.id, passwordEdit.getText().toString());
            AppPreferences.saveLoginBasic(LoginActivity.this, basic);

            // Without a stored FCM token the registration step is skipped and the chain starts at
            // the filters request.
            if (TextUtils.isEmpty(AppPreferences.loadFcmToken(LoginActivity.this))) {
                requestFilters();
            } else {
                registerFcmToken();
            }
        }
    }

    /**
     * Handles every RequestManager response for this activity while it is resumed. A non-200
     * status closes the progress dialog and stops the chain, and an outdated app version shows the
     * version dialog and stops it too.
     */
    private RequestManager.ResponseListener apiListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            if (statusCode != HttpURLConnection.HTTP_OK) {
                ShowDialog.closeProgressbar();
                return;
            }

            if (CommonUtils.isVersionOutdated(LoginActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(LoginActivity.this);
                return;
            }

            Gson gson = new Gson();

            switch (response.X_HERO) {
                // The FCM registration result itself is not read; any 200 response moves on to the
                // filters.
                case "api/Member/fcmToken?fcmToken=%s":
                    requestFilters();
                    break;
                case "api/Member/filters":
                    FilterResponse filter = gson.fromJson(response.Result, FilterResponse.class);
                    // A "failed" code shows the server's message and stops, so neither the filter
                    // nor the notification settings are stored.
                    if (filter.code.equals("failed")) {
                        ShowDialog.closeProgressbar();
                        ShowDialog.showWarningDialog(LoginActivity.this, filter.msg);
                        return;
                    }
                    FilterData filterData = new FilterData();
                    filterData.sort = filter.data.schSort;
                    filterData.cate = filter.data.schCate;
                    AppPreferences.saveFilter(LoginActivity.this, filterData);
                    requestNotificationSettings();
                    break;
                case "api/Member/notification":
                    AlertSettingsResponse alert = gson.fromJson(response.Result, AlertSettingsResponse.class);

                    if (alert.code.equals("failed")) {
                        ShowDialog.closeProgressbar();
                        ShowDialog.showWarningDialog(LoginActivity.this, alert.msg);
                        return;
                    }

                    // The settings are stored again as JSON before the FCM topics are updated from
                    // them.
                    String data = gson.toJson(alert.data);
                    AppPreferences.saveNoticeString(LoginActivity.this, data);
                    AlertSettingsActivity.updateFcmTopics(LoginActivity.this);

                    ShowDialog.closeProgressbar();
                    // End of the successful chain: the caller gets back the same "type" extra it
                    // passed in.
                    Intent intent = new Intent();
                    intent.putExtra("type", loginType);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case "api/Member/thirdPartyProvider?thirdPartyProvider=%s&thirdPartyUID=%s":
                    OtherLoginResponse other = gson.fromJson(response.Result, OtherLoginResponse.class);
                    // A failed provider lookup ends the social flow without a dialog.
                    if (other.code.equals("failed")) {
                        return;
                    }

                    // A data value of "1" goes straight to the token login with provider
                    // credentials; any other value registers the member first.
                    if (other.data.equals("1")) {
                        loginThirdParty();
                    } else {
                        registerMember();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the member registration result from MultiPartClient. It closes the progress dialog
     * first, so every outcome clears it.
     */
    private MultiPartClient.ResponseListener registerListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            ShowDialog.closeProgressbar();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                ShowDialog.showWarningDialog(LoginActivity.this, getString(R.string.http_error));
                return;
            }
            Gson gson = new Gson();
            DefaultResponse result = gson.fromJson(response.Result, DefaultResponse.class);

            if (result.code.equals("failed")) {
                ShowDialog.showWarningDialog(LoginActivity.this, result.msg);
                return;
            }

            // After a successful registration, the same provider token login runs as for an
            // existing account.
            loginThirdParty();
        }
    };

    /**
     * Offers the result to the Kakao session first, and a result it consumes goes no further. A
     * join screen that returns RESULT_OK with "finish" set to "left" ends this activity with
     * RESULT_OK and an empty "type".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(tag, 0, "requestCode : " + requestCode + ", resultCode : " + resultCode);

        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2005 && resultCode == RESULT_OK) {
            String finish = data.getStringExtra("finish");

            if (finish.equals("left")) {
                Intent intent = new Intent();
                intent.putExtra("type", "");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    /**
     * Used by both the back arrow and the back key, so either one returns RESULT_CANCELED.
     */
    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Runs after the Naver OAuth flow. On success it fetches the profile in the background with
     * the new access token; on failure it only logs the SDK's last error code and description.
     */
    @SuppressLint("HandlerLeak")
    private OAuthLoginHandler naverLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {

            if (success) {
                String accessToken = GlobalApplication.getNaverLogin().getAccessToken(LoginActivity.this);
                NaverProfileTask profileTask = new NaverProfileTask();
                profileTask.execute(new String[]{accessToken, "https://openapi.naver.com/v1/nid/me"});
            } else {
                String errorCode = GlobalApplication.getNaverLogin().getLastErrorCode(LoginActivity.this).getCode();
                String errorDesc = GlobalApplication.getNaverLogin().getLastErrorDesc(LoginActivity.this);
                Logger.logInfo(tag, 0, "errorCode: " + errorCode + ", errorDesc: " + errorDesc);
            }
        }
    };

    /**
     * Raw AsyncTask, started with a String[] holding the access token and the profile URL. It has
     * no onPostExecute, so the work after fetching happens inside doInBackground.
     */
    private class NaverProfileTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestNaverProfile((String[]) objects);
        }

        protected String requestNaverProfile(String... params) {
            String accessToken = params[0];
            String url = params[1];

            // requestApi returns the profile response body as a string, which is logged and then
            // parsed below.
            String response = GlobalApplication.getNaverLogin().requestApi(LoginActivity.this, accessToken, url);

            try {
                Logger.logInfo(tag, 0, "response : " + response);

                JSONObject obj = new JSONObject(response);
                // Reads the nested "response" object. org.json's getString throws when "id",
                // "nickname" or "email" is missing, and then the lookup below is skipped.
                obj = (JSONObject) obj.get("response");

                userInfo.provider = "naver";
                userInfo.uid = obj.getString("id");
                userInfo.nickname = obj.getString("nickname");
                userInfo.email = obj.getString("email");

                // Sent from the background thread; the reply is handled by apiListener's
                // thirdPartyProvider case.
                requestThirdPartyLogin(userInfo.provider, userInfo.uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    // Requests the Kakao user profile and then checks whether that account is already registered
    protected void clearBadgeCount() {
        UserManagement.getInstance().me(new com.kakao.usermgmt.callback.MeV2ResponseCallback() {

            @Override
            public void onSuccess(com.kakao.usermgmt.response.MeV2Response o) {
                handleProfile((com.kakao.usermgmt.response.MeV2Response) o);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.logInfo(tag, 0, "onFailure");
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Logger.logInfo(tag, 0, "onSessionClosed");
            }

            // Converts the numeric Kakao id to a string for uid, and takes the email from the
            // Kakao account section.
            public void handleProfile(com.kakao.usermgmt.response.MeV2Response result) {
                Logger.logInfo(tag, 0, "onSuccess : " + result.toString());

                userInfo.provider = "kakao";
                userInfo.uid = String.valueOf(result.getId());
                userInfo.nickname = result.getNickname();
                userInfo.email = result.getKakaoAccount().getEmail();

                requestThirdPartyLogin(userInfo.provider, userInfo.uid);
            }
        });
    }

    /**
     * Starts the profile request when the Kakao session opens. An open failure is only logged,
     * with the exception when one is given.
     */
    private class KakaoSessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            Logger.logInfo(tag, 0, "onSessionOpened");
            clearBadgeCount();
        }

        @Override
        public void onSessionOpenFailed(com.kakao.util.exception.KakaoException exception) {
            Logger.logInfo(tag, 0, "onSessionOpenFailed");
            if (exception != null) {
                com.kakao.util.helper.log.Logger.e(exception);
            }
        }
    }

    /**
     * Registers a provider account with an empty password and mobile number. The nickname, uid and
     * provider come from userInfo.
     */
    private void registerMember() {
        BaseRequest basic = new BaseRequest();
        basic.type = "POST";
        basic.url = "api/Member";

        MemberRegisterRequest request = new MemberRegisterRequest();
        request.pw = "";
        request.mobileNo = "";
        request.memType = "P";
        request.mobileType = "AND";
        request.memNoFriend = "0";
        request.joinRoute = "255";
        // A null or empty email is sent as an empty string.
        request.email = TextUtils.isEmpty(userInfo.email) ? "" : userInfo.email;
        request.nickName = userInfo.nickname;
        request.thirdPartyUID = userInfo.uid;
        request.thirdPartyProvider = userInfo.provider;
        request.joinRouteEtc = userInfo.provider;

        // Sent through MultiPartClient rather than RequestManager, so the reply goes to
        // registerListener.
        MultiPartClient.getInstance(this).execute2(basic, request);
    }

    /**
     * Builds the token request for a provider account and sends it through LoginTask, so a
     * successful result follows the same save-and-settings chain as a password login.
     */
    private void loginThirdParty() {
        BaseRequest basic = new BaseRequest();
        String url1 = "oauth/token?mobileType=AND";
        basic.url = url1;
        basic.cmd = url1;

        StringBuilder sb = new StringBuilder();
        sb.append("grant_type").append("=").append("password").append("&");
        // Only Naver logins add a username field, set to the encoded email from the Naver profile;
        // Kakao logins send the provider and uid alone.
        if (userInfo.provider.equals("naver")) {
            sb.append("username").append("=").append(encodeFormValue(userInfo.email)).append("&");
        }
        sb.append("thirdPartyProvider").append("=").append(userInfo.provider).append("&");
        sb.append("thirdPartyUID").append("=").append(encodeFormValue(userInfo.uid)).append("&");
        sb.append("client_id").append("=").append("CLIENT_ID").append("&");
        sb.append("client_secret").append("=").append("CLIENT_SECRET");

        // For a Kakao account with uid 123 this gives
        // grant_type=password&thirdPartyProvider=kakao&thirdPartyUID=123 followed by the client_id
        // and client_secret fields.
        basic.data = sb.toString();

        try {
            new LoginTask().execute(new BaseRequest[]{basic});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
