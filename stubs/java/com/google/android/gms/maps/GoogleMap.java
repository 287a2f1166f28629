// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// GoogleMap: made by MapFragment for its (empty) view. moveCamera / animateCamera change the camera
// at once (zoom kept within the minimum preference .. 21); as a real map does once the camera has
// settled, the move and idle listeners are then called from the main Looper, once for the camera
// changes of one turn, and not before the map view has a size. The map-loaded callback fires once,
// after the map has been handed over and its view laid out. getProjection() is computed from the
// camera and the view's size (see Projection). Markers are kept in a list; showInfoWindow asks the
// InfoWindowAdapter.
//
// HOST HOOKS (not in the real API; a run stands in for the user's finger, as no renderer can):
// getMarkers() and performMarkerClick(Marker), at the end of this file.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.internal.maps.MarkerHost;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled, so the default (centre the marker, show its info window) is skipped. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Runnable> afterLayout = new ArrayList<>();

    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private float minZoomPreference = MIN_ZOOM;
    private boolean myLocationEnabled;
    private boolean settlePending;
    private boolean handedOver;
    private boolean loaded;

    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final MarkerHost markerHost = new MarkerHost() {
        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            // No default window is drawn; only the app's adapter is asked, as the real map does.
            if (markers.contains(marker) && infoWindowAdapter != null
                    && infoWindowAdapter.getInfoWindow(marker) == null) {
                infoWindowAdapter.getInfoContents(marker);
            }
        }
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
        float zoom = Math.max(minZoomPreference, Math.min(MAX_ZOOM, next.zoom));
        camera = CameraPosition.fromLatLngZoom(next.target, zoom);
        cameraChanged();
    }

    /** Nothing is drawn, so the animation ends at once; the listeners follow as for moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /** Like the real map, the my-location layer needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /** The device's last known location (GPS, else network), or null before any fix. */
    @Deprecated
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            throw new IllegalStateException("MyLocation layer not enabled");
        }
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Called once, when the map has loaded; at once if it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (loaded && callback != null) {
            callback.onMapLoaded();
            return;
        }
        mapLoadedCallback = callback;
    }

    /** MapFragment: the OnMapReadyCallbacks have run. */
    void handedOver() {
        if (handedOver) {
            return;
        }
        handedOver = true;
        whenLaidOut(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /** MapFragment: the view is gone; nothing more is called back. */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
        afterLayout.clear();
    }

    private void cameraChanged() {
        if (settlePending) {
            return;
        }
        settlePending = true;
        whenLaidOut(new Runnable() {
            @Override
            public void run() {
                settlePending = false;
                if (cameraMoveListener != null) {
                    cameraMoveListener.onCameraMove();
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** Posts r to the main Looper once the map view has a size. */
    private void whenLaidOut(Runnable r) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            handler.post(r);
            return;
        }
        afterLayout.add(r);
        if (afterLayout.size() > 1) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    return;
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for (Runnable waiting : afterLayout) {
                    handler.post(waiting);
                }
                afterLayout.clear();
            }
        });
    }

    // ---- HOST HOOKS: not in the real API. A run calls them in place of a user's tap. ----

    /** HOST HOOK: the markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * HOST HOOK: a tap on the marker. The app's OnMarkerClickListener gets it; unless that returns
     * true, the map does its default: centres the marker and shows its info window.
     */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }
}
