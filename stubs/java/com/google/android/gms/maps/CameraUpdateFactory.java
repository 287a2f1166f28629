// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// CameraUpdateFactory: the updates the app makes. newLatLngBounds fits the bounds, less the
// padding, into the map view in the Web-Mercator world of 256dp * 2^zoom, as the real map does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the camera centre to latLng, keeping the zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return CameraPosition.fromLatLngZoom(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return CameraPosition.fromLatLngZoom(latLng, zoom);
            }
        };
    }

    /** Keeps the camera centre, sets the zoom. */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return CameraPosition.fromLatLngZoom(current.target, zoom);
            }
        };
    }

    /**
     * Centres the bounds and takes the greatest zoom at which they fit the view less padding (px)
     * on each side. Like the real map, it needs the map view laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                            + "Most likely, layout has not yet occurred for the map view.");
                }
                double freeWidth = width - 2.0 * padding;
                double freeHeight = height - 2.0 * padding;
                if (freeWidth <= 0 || freeHeight <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "View size is too small after padding is applied.");
                }
                // Spans as fractions of the world (0..1); the longitude span may cross 180.
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360;
                }
                double spanX = lngSpan / 360;
                double southY = Projection.worldY(bounds.southwest.latitude);
                double northY = Projection.worldY(bounds.northeast.latitude);
                double spanY = southY - northY;
                // World width (px) that fits both spans; a single point gives infinity (max zoom).
                double world = Math.min(freeWidth / spanX, freeHeight / spanY);
                float zoom = (float) (Math.log(world / (256 * density)) / Math.log(2));
                LatLng centre = Projection.toLatLng(Projection.worldX(bounds.southwest.longitude) + spanX / 2,
                        (southY + northY) / 2, 1);
                return CameraPosition.fromLatLngZoom(centre, zoom);
            }
        };
    }
}
