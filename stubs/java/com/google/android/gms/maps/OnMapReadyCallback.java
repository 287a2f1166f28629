// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// OnMapReadyCallback: MapFragment.getMapAsync hands the map over through it, on the main thread.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
