// Stand-in for com.nhn.android.naverlogin.OAuthLogin (Naver login SDK 4.x): the Naver login SDK is
// not served here, and signing in needs the Naver app or Naver's login pages and servers. Own code
// written from the app's calls (getInstance, init, getAccessToken, getLastErrorCode,
// getLastErrorDesc, requestApi, logout, logoutAndDeleteToken) and from OAuthLoginButton's
// (startOauthLoginActivity).
//
// Signing in: it signs in only an account that the run has handed over by code (setAccount below,
// the host's part), as if that account were signed in to Naver on the device. With none, the login
// reports run(false), with the error code "user_cancel" and a description. After a login,
// requestApi answers Naver's profile API (v1/nid/me) for the signed-in account with the JSON that
// API gives. Tokens are kept in memory for the process.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OAuthLogin {

    private static final OAuthLogin instance = new OAuthLogin();

    private static volatile String[] account;

    private volatile String accessToken;
    private volatile String[] signedIn;
    private volatile OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private volatile String lastErrorDesc = "";

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return instance;
    }

    /**
     * Host's part, not SDK API: the Naver account signed in on this device, which a login signs
     * in. A null id removes it (a token already issued stays valid until logout).
     */
    public static void setAccount(String id, String nickname, String email) {
        account = id == null ? null : new String[]{id, nickname, email};
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final String[] current = account;
        final boolean success = current != null;
        if (success) {
            signedIn = current;
            accessToken = "AAAA" + UUID.randomUUID().toString().replace("-", "");
            lastErrorCode = OAuthErrorCode.NONE;
            lastErrorDesc = "";
        } else {
            lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
            lastErrorDesc = "no Naver account is signed in on this device";
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.run(success);
                }
            });
        }
    }

    /** Null when nobody is signed in. */
    public String getAccessToken(Context context) {
        return accessToken;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    /**
     * Answers Naver's profile API ("https://openapi.naver.com/v1/nid/me") for the signed-in
     * account; any other call, or a token that is not the current one, gets Naver's
     * authentication error.
     */
    public String requestApi(Context context, String token, String url) {
        String[] user = signedIn;
        try {
            JSONObject json = new JSONObject();
            if (user != null && token != null && token.equals(accessToken)
                    && url != null && url.endsWith("/v1/nid/me")) {
                JSONObject profile = new JSONObject();
                profile.put("id", user[0]);
                profile.put("nickname", user[1]);
                profile.put("email", user[2]);
                json.put("resultcode", "00");
                json.put("message", "success");
                json.put("response", profile);
            } else {
                json.put("resultcode", "024");
                json.put("message", "Authentication failed / 인증에 실패했습니다.");
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void logout(Context context) {
        accessToken = null;
        signedIn = null;
    }

    public boolean logoutAndDeleteToken(Context context) {
        logout(context);
        return true;
    }
}
