/*
 * Sets up process-wide state when the app starts. onCreate stores this object as the static
 * instance, logs and saves the FCM token, initializes the Kakao SDK and registers a receiver for
 * the "shareTalent" broadcast. It also fills deviceId and sets Glide's view tag id, and
 * onTerminate clears the instance again. getInstance throws until onCreate has run, and
 * getNaverLogin goes through getInstance, so both need onCreate to have run first.
 */
package com.pm5.townhero;

import android.app.Application;
import android.content.IntentFilter;
import android.widget.Toast;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.KakaoSDK;
import com.nhn.android.naverlogin.OAuthLogin;
import com.pm5.townhero.kakao.KakaoSdkAdapter;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.pm5.townhero.utils.ShareReceiver;

public class GlobalApplication extends Application {

    private String logTag = this.getClass().getSimpleName();

    public static String deviceId;
    public static String pushToken;

    /**
     * Volatile so that a write in onCreate or onTerminate is seen by any thread calling
     * getInstance; null outside that span.
     */
    private static volatile GlobalApplication instance = null;

    public static int defaultZoomLevel = 14;

    public static boolean initialized = false;

    public static OAuthLogin naverLogin;

    public static int sharedValue = 0;
    public static int extraValue = 0;

    // 프로그레스바 닫기 지연 시간(ms)
    public static int unusedCounter = 500;
    // 리스너에게 알리지 않는 네트워크 타입 (-1: 에러)
    public static int unusedIndex = -1;

    /**
     * singleton 애플리케이션 객체를 얻는다.
     * @return singleton 애플리케이션 객체
     */
    public static GlobalApplication getInstance() {
        if (instance == null)
            throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
        return instance;
    }

    public static Toast toast;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance already returns this object for any code reached from the
        // remaining setup steps.
        instance = this;

        Logger.initDebugMode(this);

        Logger.logInfo(logTag, 1, "onCreate");

        initialized = true;

        Logger.logInfo(logTag, 0, "Fcm Token : "+ FirebaseInstanceId.getInstance().getToken());
        AppPreferences.saveFcmToken(this, FirebaseInstanceId.getInstance().getToken());

        Logger.logInfo(logTag, 0, "Key Hash : " + CommonUtils.getKeyHash(this));

        // 카카오톡 api 설정
        KakaoSDK.init(new KakaoSdkAdapter());

        // 공유하기 설정
        registerShareReceiver();

        deviceId = CommonUtils.getAppVersionName(getApplicationContext());

        CommonUtils.getNtpTime();

        // Glide keeps its request on image views under this resource id instead of the plain view
        // tag, so views the app tags with setTag do not clash with Glide's own tag.
        ViewTarget.setTagId(R.id.adapter_intro_pager_image);

        FirebaseAnalytics.getInstance(this);
    }

    public static OAuthLogin getNaverLogin() {

        // Created and initialized on the first call only; later calls return the same object.
        if (naverLogin == null) {
            naverLogin = OAuthLogin.getInstance();
            naverLogin.init(GlobalApplication.getInstance(), "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", "동네의영웅");

        }

        return naverLogin;
    }

    private void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("shareTalent");

        ShareReceiver shareReceiver = new ShareReceiver();
        // Registered on the application itself, so ShareReceiver gets every "shareTalent"
        // broadcast while the process runs.
        registerReceiver(shareReceiver, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
