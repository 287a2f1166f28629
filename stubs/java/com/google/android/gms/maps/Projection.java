// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// Projection: a snapshot of the camera (target, zoom) and the map view's size, taken by
// GoogleMap.getProjection(). The visible region is computed from them in Web Mercator, with a world
// 256dp * 2^zoom wide (256 * 2^zoom px at density 1), north up and no tilt, the camera target at the
// view's centre. Immutable, so it may be read off the main thread (maps-utils does).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * density * Math.pow(2, camera.zoom);
        double centreX = worldX(camera.target.longitude) * world;
        double centreY = worldY(camera.target.latitude) * world;
        double left = centreX - width / 2.0;
        double right = centreX + width / 2.0;
        double top = centreY - height / 2.0;
        double bottom = centreY + height / 2.0;
        LatLng nearLeft = toLatLng(left, bottom, world);
        LatLng nearRight = toLatLng(right, bottom, world);
        LatLng farLeft = toLatLng(left, top, world);
        LatLng farRight = toLatLng(right, top, world);
        // A view wider than the world shows every longitude.
        LatLngBounds bounds = width >= world
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, 179.999999))
                : new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Longitude to x as a fraction of the world width (0 at -180, 1 at 180). */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to Mercator y as a fraction of the world height (0 at the top). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** A world point (x, y in px of a world `world` px wide) back to latitude / longitude. */
    static LatLng toLatLng(double x, double y, double world) {
        double fy = Math.max(0, Math.min(1, y / world));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fy))));
        return new LatLng(latitude, x / world * 360 - 180);
    }
}
