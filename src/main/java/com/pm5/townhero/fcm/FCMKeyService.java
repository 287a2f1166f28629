/*
 * Handles Firebase instance-ID token refreshes: it reads the new token, logs it, and stores it
 * with AppPreferences. The token is saved whether or not it is null.
 */
package com.pm5.townhero.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.Logger;

public class FCMKeyService extends FirebaseInstanceIdService {

    private String tag = getClass().getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.logInfo(tag, 0, "Refreshed token: " + refreshedToken);
        AppPreferences.saveFcmToken(this, refreshedToken);
    }
}
