// Stand-in for com.kakao.network.callback.ResponseCallback (Kakao SDK 1.x, network): the Kakao SDK
// is not served here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's
// servers. Own code written from the app's calls.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorResult errorResult);
}
