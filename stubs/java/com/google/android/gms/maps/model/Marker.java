// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// Marker: a marker on the map, made by GoogleMap.addMarker from its MarkerOptions. It keeps
// position, icon, z-index and tag; showInfoWindow asks the map's InfoWindowAdapter, remove takes it
// off the map. Only the members the app and android-maps-utils call.
package com.google.android.gms.maps.model;

import com.google.android.gms.internal.maps.MarkerHost;

public final class Marker {

    private final MarkerHost host;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float zIndex;
    private Object tag;

    /** Made by GoogleMap.addMarker (like the real Marker's delegate constructor, not for apps). */
    public Marker(MarkerOptions options, MarkerHost host) {
        this.host = host;
        this.position = options.position;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void remove() {
        host.remove(this);
    }
}
