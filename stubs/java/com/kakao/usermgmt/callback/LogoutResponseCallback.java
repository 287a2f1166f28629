// Stand-in for com.kakao.usermgmt.callback.LogoutResponseCallback (Kakao SDK 1.x, usermgmt): the
// Kakao SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app
// and Kakao's servers. Own code written from the app's calls.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/** The local session is closed either way, so both outcomes end in onCompleteLogout(). */
public abstract class LogoutResponseCallback extends ResponseCallback<Long> {

    public abstract void onCompleteLogout();

    @Override
    public void onSuccess(Long userId) {
        onCompleteLogout();
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        onCompleteLogout();
    }
}
