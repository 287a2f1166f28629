// Stand-in for com.kakao.auth.KakaoSDK (Kakao SDK 1.x, auth): the Kakao SDK is not served here
// (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own code
// written from the app's call (init(KakaoAdapter)); getAdapter serves LoginButton.
//
// Signing in: the stand-in signs in only an account that the run has handed over by code
// (setAccount below, the host's part), as if that account were signed in to KakaoTalk on the
// device. With none, opening a session fails the way the SDK reports it
// (ISessionCallback.onSessionOpenFailed with a KakaoException).
package com.kakao.auth;

public final class KakaoSDK {

    private static volatile KakaoAdapter adapter;

    private static volatile Account account;

    private KakaoSDK() {
    }

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }

    /**
     * Host's part, not SDK API: the Kakao account signed in on this device, which a login
     * signs in. A null id removes it; a session already open stays open, and UserManagement
     * then reports a failure for that account.
     */
    public static void setAccount(Long id, String nickname, String email) {
        account = id == null ? null : new Account(id, nickname, email);
    }

    /** Stand-in internal, not SDK API: the account handed over by setAccount, or null. */
    public static Account getAccount() {
        return account;
    }

    /** Stand-in internal, not SDK API. */
    public static final class Account {
        public final long id;
        public final String nickname;
        public final String email;

        Account(long id, String nickname, String email) {
            this.id = id;
            this.nickname = nickname;
            this.email = email;
        }
    }
}
