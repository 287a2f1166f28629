// Stand-in for com.kakao.kakaolink.v2.KakaoLinkService (Kakao SDK 1.x, kakaolink v2): the Kakao SDK
// is not served here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's
// servers. Own code written from the app's calls (getInstance().sendDefault(context, template,
// callback)).
//
// Sending hands the template to KakaoTalk, which is not here: the stand-in "sends" by keeping the
// last template (read by a run through lastSentTemplate, the host's part) and reports success on
// the main thread after the current message.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {

    private static final KakaoLinkService instance = new KakaoLinkService();

    private static volatile FeedTemplate lastSentTemplate;

    private KakaoLinkService() {
    }

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, final ResponseCallback<KakaoLinkResponse> callback) {
        lastSentTemplate = template;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new KakaoLinkResponse());
                }
            }
        });
    }

    /** Host's part, not SDK API: the last template "sent" through KakaoLink, or null. */
    public static FeedTemplate lastSentTemplate() {
        return lastSentTemplate;
    }
}
