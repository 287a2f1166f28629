// Stand-in for com.kakao.usermgmt.callback.MeV2ResponseCallback (Kakao SDK 1.x, usermgmt): the
// Kakao SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app
// and Kakao's servers. Own code written from the app's calls.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback extends ResponseCallback<MeV2Response> {

    public abstract void onSessionClosed(ErrorResult errorResult);
}
