// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics,
// pre-AndroidX): not served here, and it reports to Google's servers through Google Play
// services. Own code written from the app's calls: the app only gets the instance.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
