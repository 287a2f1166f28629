// Stand-in for com.google.android.gms.common.ConnectionResult (play-services-basement). The
// served Play services AARs are AndroidX-based and need Google Play services on a device. Own code
// written from the app's calls: only the SUCCESS code that IntroActivity compares with.
package com.google.android.gms.common;

public final class ConnectionResult {

    /** The connection (here: the Google Play services check) succeeded. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
