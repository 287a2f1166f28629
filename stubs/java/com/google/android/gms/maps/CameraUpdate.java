// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// CameraUpdate: an opaque change of the camera, made by CameraUpdateFactory and applied by
// GoogleMap.moveCamera / animateCamera to the current camera and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this update, from the current camera and the view's size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
