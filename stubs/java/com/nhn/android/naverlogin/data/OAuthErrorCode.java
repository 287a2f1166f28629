// Stand-in for com.nhn.android.naverlogin.data.OAuthErrorCode (Naver login SDK 4.x): the Naver
// login SDK is not served here, and signing in needs the Naver app or Naver's login pages and
// servers. Own code written from the app's calls (getLastErrorCode(ctx).getCode()).
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
