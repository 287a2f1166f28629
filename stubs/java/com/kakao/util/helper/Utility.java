// Stand-in for com.kakao.util.helper.Utility (Kakao SDK 1.x, util): the Kakao SDK is not served
// here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own
// code written from the app's calls.
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class Utility {

    private Utility() {
    }

    /** The app's own package info, or null if it cannot be read. */
    public static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
