// Stand-in for com.kakao.auth.ISessionCallback (Kakao SDK 1.x, auth): the Kakao SDK is not served
// here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own
// code written from the app's calls.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {

    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
