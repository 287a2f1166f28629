// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid <= 17,
// pre-AndroidX): not served here, and the token-refresh event comes from Google Play services.
// Own code written from the app's use: a Service whose onTokenRefresh() the app overrides. A run
// that wants a refresh creates the app's service and calls onTokenRefresh() (the host's part).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
