// Stand-in for com.kakao.usermgmt.callback.UnLinkResponseCallback (Kakao SDK 1.x, usermgmt): the
// Kakao SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app
// and Kakao's servers. Own code written from the app's calls.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class UnLinkResponseCallback extends ResponseCallback<Long> {

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    @Override
    public void onFailure(ErrorResult errorResult) {
    }
}
