// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base). The
// served Play services AARs are AndroidX-based, and the real check asks the Google Play services
// app on a device. This one reports the services as present (ConnectionResult.SUCCESS), so the
// app goes on as on a phone that has them. Own code written from IntroActivity's calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Google Play services are present and up to date. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * As in the real library: services missing (1), needing an update (2), disabled (3) or
     * invalid (9) can be resolved by the user; SUCCESS and every other code cannot.
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** A dialog telling the user to fix Google Play services; null when the code is not resolvable. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("This app won't run without Google Play services, which are missing from your device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
