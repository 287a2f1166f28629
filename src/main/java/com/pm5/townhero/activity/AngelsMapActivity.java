/*
 * Shows on a map the location for the member number passed in the memNo intent extra. The first
 * onResume requests the full info. That reply places a marker, zooms the camera, fills the
 * address, nickname, memo and target lines, and then reveals the content layout. The refresh
 * button requests only the coordinates and recenters the camera at the current zoom. The map
 * arrives asynchronously from a MapFragment added in initMap, so showMarker parks a position in
 * pendingLatLng until onMapReady draws it.
 */
package com.pm5.townhero.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AngelsMapInfoResponse;
import com.pm5.townhero.model.response.AngelsMapLocationResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.HttpURLConnection;

public class AngelsMapActivity extends BaseActivity {

    private String logTag = this.getClass().getSimpleName();

    /**
     * Stays true until the first onResume, so the info request is sent once per activity instance
     * and not on every resume.
     */
    private boolean initialLoad = true;

    /**
     * Null until onMapReady runs. showMarker and both reply cases check it before touching the
     * map.
     */
    private GoogleMap map;

    private TextView addressView, youView, placeView, meView;

    private LinearLayout contentLayout;

    private String memNo;
    /**
     * Last parsed coordinates, overwritten by each successful reply.
     */
    private double latitude, longitude;

    /**
     * Latest position that arrived before the map was ready. Each early call overwrites it, so
     * only the newest is drawn.
     */
    private LatLng pendingLatLng;

    private OnMapReadyCallback mapReadyListener = new OnMapReadyCallback() {

        @Override
        public void onMapReady(GoogleMap googleMap) {

            map = googleMap;

            // A parked position is drawn now, and the camera moves to it at the default zoom,
            // because the reply handler skipped its camera move while map was null.
            if (pendingLatLng != null) {
                LatLng latLng = pendingLatLng;
                pendingLatLng = null;
                showMarker(latLng);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, GlobalApplication.defaultZoomLevel));
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn: {
                    onBackPressed();
                    break;
                }
                case R.id.angels_map_refresh_btn: {
                    requestAngelLocation();
                    break;
                }
            }
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {

        @Override
        public void onResponse(int statusCode, BaseResponse response) {

            // Closed for every reply, including failed ones and statuses other than 200.
            ShowDialog.closeProgressbar();

            // A status other than 200 shows nothing to the user, and the views stay as they were.
            if (statusCode == HttpURLConnection.HTTP_OK) {

                if (CommonUtils.isVersionOutdated(AngelsMapActivity.this, response.version.android)) {
                    ShowDialog.showVersionCheckDialog(AngelsMapActivity.this);
                    return;
                }

                Gson gson = new Gson();

                switch (response.X_HERO) {
                    // Case strings are the unformatted cmd values set in requestAngelInfo and
                    // requestAngelLocation, so they match whatever memNo is.
                    case "api/Angel/%s/info": {

                        AngelsMapInfoResponse mapInfo = gson.fromJson(response.Result, AngelsMapInfoResponse.class);

                        // A failed code returns without touching the views, so after a failed
                        // first load the content layout stays hidden.
                        if (mapInfo.code.equals("failed")) {
                            return;
                        }

                        // latLng arrives as "latitude,longitude"
                        String[] split = mapInfo.data.latLng.split(",");
                        // For "37.5,127.0" the first part gives latitude 37.5 and the second gives
                        // longitude 127.0.
                        latitude = Double.parseDouble(split[0]);
                        longitude = Double.parseDouble(split[1]);

                        LatLng latLng = new LatLng(latitude, longitude);
                        // If the map is not ready, showMarker only parks the position, and
                        // onMapReady later does the camera move skipped below.
                        showMarker(latLng);
                        if (map != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, GlobalApplication.defaultZoomLevel));
                        }

                        // The address line is the newAddress of the result
                        // CommonUtils.getAddressFromLocation returns for the parsed coordinates.
                        addressView.setText(CommonUtils.getAddressFromLocation(AngelsMapActivity.this, latitude, longitude).newAddress);

                        youView.setText(mapInfo.data.MemInfo.nickName);
                        placeView.setText(mapInfo.data.memo);
                        meView.setText(mapInfo.data.TargetInfo.nickName + "(" + mapInfo.data.TargetInfo.email + ")");

                        // Revealed only after every field is filled, and it stays visible for
                        // later refreshes.
                        contentLayout.setVisibility(View.VISIBLE);

                        break;
                    }
                    case "api/Angel/%s/latLng": {

                        AngelsMapLocationResponse mapLocation = gson.fromJson(response.Result, AngelsMapLocationResponse.class);

                        if (mapLocation.code.equals("failed")) {
                            return;
                        }

                        // In this reply data is itself the comma-separated string, parsed the same
                        // way as in the info case.
                        String[] split = mapLocation.data.split(",");
                        latitude = Double.parseDouble(split[0]);
                        longitude = Double.parseDouble(split[1]);

                        LatLng latLng = new LatLng(latitude, longitude);
                        showMarker(latLng);
                        if (map != null) {
                            // newLatLng keeps the user's current zoom. The info case instead
                            // resets to the default zoom level.
                            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        }

                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angels_map);

        Logger.logInfo(logTag, 1, "onCreate");

        // Read once here, and both request methods format it into their urls.
        memNo = getIntent().getStringExtra("memNo");

        initViews();

        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.logInfo(logTag, 1, "onResume");

        RequestManager.getInstance(this).addListener(responseListener);

        if (initialLoad) {
            initialLoad = false;

            // Sent after the listener is registered above, so the reply can reach
            // responseListener.
            requestAngelInfo();
        }
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);

        Logger.logInfo(logTag, 1, "onPause");

        super.onPause();
    }

    private void initViews() {

        View includeLayout = findViewById(R.id.angels_map_include);

        TextView titleView = (TextView) includeLayout.findViewById(R.id.include_actionbar_title);
        titleView.setTypeface(CommonUtils.getAppTypeface(this));
        titleView.setText("친구 위치 보기");

        ImageView imageView = (ImageView) findViewById(R.id.include_actionbar_right_back_btn);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(clickListener);

        ImageView refreshButton = (ImageView) findViewById(R.id.angels_map_refresh_btn);
        refreshButton.setOnClickListener(clickListener);

        contentLayout = (LinearLayout) findViewById(R.id.angels_map_content_layout);
        // Hidden until a successful info reply fills and reveals it.
        contentLayout.setVisibility(View.GONE);

        addressView = (TextView) findViewById(R.id.angels_map_address);
        youView = (TextView) findViewById(R.id.angels_map_you);
        placeView = (TextView) findViewById(R.id.angels_map_place);
        meView = (TextView) findViewById(R.id.angels_map_me);
    }

    private void initMap() {

        MapFragment mapFragment = MapFragment.newInstance();
        // The map is requested before the fragment is committed. It reaches mapReadyListener
        // later, and until then showMarker only records positions.
        mapFragment.getMapAsync(mapReadyListener);

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is placed in the R.id.angels_map container of the layout.
        transaction.add(R.id.angels_map, mapFragment);
        transaction.commit();
    }

    private void showMarker(LatLng latLng) {

        if (map == null) {
            pendingLatLng = latLng;
            return;
        }

        // Clearing first removes the previous marker, so at most one marker is on the map after
        // each call.
        map.clear();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        // The icon is rescaled to 128 by 139 pixels on every call.
        Bitmap icon = createMarkerBitmap(128, 139);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

        map.addMarker(markerOptions);
    }

    private Bitmap createMarkerBitmap(int width, int height) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_angel_location);

        // filter false scales the bitmap without bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    private void requestAngelInfo() {

        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Angel/%s/info", memNo);
        request.cmd = "api/Angel/%s/info";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestAngelLocation() {

        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Angel/%s/latLng", memNo);
        request.cmd = "api/Angel/%s/latLng";

        RequestManager.getInstance(this).sendRequest(request);
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the action bar button end here with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
