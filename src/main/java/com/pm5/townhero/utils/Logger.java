package com.pm5.townhero.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Logger {

    public static boolean debugMode;

    /**
     * 디버깅 모드를 초기화합니다.
     * 앱에 debuggable 플래그가 설정된 경우 debugMode를 true로 설정합니다.
     * @param context Context 객체
     */
    public static void initDebugMode(Context context) {

        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            // On failure debugMode keeps its previous value, which is false unless set before.
            debugMode = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Info레벨 로그를 출력합니다.
     * debugMode가 true인 경우 주어진 로그를 출력합니다.
     * 그렇지 않은 경우, level 매개변수에 따라 로그를 출력합니다.
     * level이 8 이상인 경우에만 로그를 출력합니다.
     * @param tag 로그를 출력할 클래스 이름 등의 태그
     * @param level 로그 수준을 지정하는 정수값
     * @param message 로그 메시지
     */
    public static void logInfo(String tag, int level, String message) {

        if (debugMode) {
            Log.i(tag, message);
        } else {
            // In release builds only levels 8 and above are logged.
            if (7 < level)
                Log.i(tag, message);
        }
    }

    /**
     * Error레벨 로그를 출력합니다.
     * debugMode가 true인 경우에만 주어진 로그를 출력합니다.
     * @param tag 에러가 발생한 클래스 이름 등의 태그
     * @param message 로그 메시지
     */
    public static void logError(String tag, String message) {

        // Errors are never logged in release builds.
        if (debugMode) {
            Log.e(tag, message);
        }
    }
}
