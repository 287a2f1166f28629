// Stand-in for com.kakao.util.exception.KakaoException (Kakao SDK 1.x, util): the Kakao SDK is not
// served here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's
// servers. Own code written from the app's calls.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
