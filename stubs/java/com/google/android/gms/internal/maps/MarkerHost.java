// Part of the stand-in for Google Maps (play-services-maps), which needs Google Play services on a
// device. Internal link from a Marker to the map that holds it (the real Marker wraps a delegate
// from com.google.android.gms.internal.maps in the same way); not API the app calls.
package com.google.android.gms.internal.maps;

import com.google.android.gms.maps.model.Marker;

public interface MarkerHost {

    /** Takes the marker off the map. */
    void remove(Marker marker);

    /** Asks the map's InfoWindowAdapter for the marker's info window. */
    void showInfoWindow(Marker marker);
}
