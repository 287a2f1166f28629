// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging,
// pre-AndroidX): not served here, and pushes are delivered by Google Play services. Own code
// written from the app's use: a Service whose onMessageReceived(RemoteMessage) the app overrides.
// Push delivery is the host's part: a run builds a RemoteMessage and hands it to the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
