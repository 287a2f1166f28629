// Stand-in for com.kakao.util.helper.log.Logger (Kakao SDK 1.x, util): the Kakao SDK is not served
// here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own
// code written from the app's calls.
package com.kakao.util.helper.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void e(Throwable t) {
        Log.e("KakaoSDK", String.valueOf(t.getMessage()), t);
    }
}
