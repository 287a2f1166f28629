package com.pm5.townhero.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 현재 맨 위에 있는 태스크의 정보를 구합니다.
 */
public class TaskUtils {

    /**
     * 맨 위 액티비티의 클래스 이름 (예: com.pm5.townhero.activity.MainActivity).
     * @return 클래스 이름, 구할 수 없으면 빈 문자열
     */
    public static String getTopActivityName(Context context) {
        ComponentName topActivity = getTopActivity(context);
        return topActivity == null ? "" : topActivity.getClassName();
    }

    /**
     * 맨 위 액티비티의 패키지 이름.
     * @return 패키지 이름, 구할 수 없으면 빈 문자열
     */
    public static String getTopPackageName(Context context) {
        ComponentName topActivity = getTopActivity(context);
        return topActivity == null ? "" : topActivity.getPackageName();
    }

    private static ComponentName getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        // Since API 21 only the app's own tasks are listed, which is what the callers compare.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }

        return tasks.get(0).topActivity;
    }
}
