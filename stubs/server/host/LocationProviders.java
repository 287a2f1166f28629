/*
 * The host (stubs/server): the phone's location providers. As on a phone, a listener that asks an
 * enabled provider for updates gets the provider's current fix on its looper right after the
 * request (if it is still registered then); later fixes (Device.locationAt) reach the listeners
 * still registered. Robolectric's LocationManager only reports a fix when a run simulates one.
 */
package host;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class LocationProviders extends ShadowLocationManager {

    @Implementation
    @Override
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        super.requestLocationUpdates(provider, minTime, minDistance, listener);
        new Handler(Looper.myLooper()).post(() -> {
            Location fix = getLastKnownLocation(provider);
            if (isProviderEnabled(provider) && fix != null) simulateLocation(provider, fix);
        });
    }
}
