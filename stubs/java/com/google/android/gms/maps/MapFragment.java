// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// MapFragment: a plain android.app.Fragment whose view is an empty FrameLayout. Once that view
// exists, getMapAsync hands a GoogleMap (bound to the view, for its size) to each callback on the
// main thread, as the real fragment does when the map is ready.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MapFragment extends Fragment {

    private final ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handOver();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        if (map != null) {
            map.destroy();
            map = null;
        }
        super.onDestroyView();
    }

    /** Must be called on the main thread; the callback runs there once the map is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (map != null) {
            handOver();
        }
    }

    private void handOver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    return;
                }
                ArrayList<OnMapReadyCallback> ready = new ArrayList<>(callbacks);
                callbacks.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(map);
                }
                map.handedOver();
            }
        });
    }
}
