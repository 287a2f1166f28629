package com.pm5.townhero.model.response;

/**
 * 자동 로그인 OAuth 토근 응답 값
 */

public class LoginOauthResponse extends DefaultResponse {
    /**
     * The snake_case names follow the OAuth token reply keys, and expires_in stays text, not a
     * number.
     */
    public String access_token;
    public String token_type;
    public String expires_in;

    public String capital_token_type;
    public String api_type;

    public String memNo;
}
