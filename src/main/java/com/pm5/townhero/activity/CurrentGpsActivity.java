/*
 * Shows a Google map where the user either picks a location or views one. The mode comes from the
 * "type" intent extra. onCreate reads the extras, wires the views for that mode and adds a
 * MapFragment. The fragment's async callback then runs setupMap, which centers the camera on the
 * passed "lat,lng" string or on the stored GPS. In view mode (type 2) it also drops a marker. Each
 * camera stop records the map center, and in pick modes it reverse-geocodes that center into the
 * address label. The select button saves or returns that center, while both back paths return
 * RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.GeoCoderItem;
import com.pm5.townhero.model.internal.LatestGps;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

/**
 * <p>Class : CurrentGpsActivity</P>
 * <p>Description : 내 위치 선택화면</p>
 */
public class CurrentGpsActivity extends BaseActivity {
    private String logTag = this.getClass().getSimpleName();

    /**
     * Modes are 0 (pick and store as GPS), 1 (pick and return the address) and 2 (view only). A
     * missing extra defaults to 0.
     */
    private int type;
    /**
     * A "latitude,longitude" string, for example "37.5,127.0", split on the comma into two doubles
     * wherever it is used.
     */
    private String latLngExtra;
    private String addressExtra;

    private GoogleMap map;
    private MarkerOptions markerOptions;
    /**
     * Map center, written only in onCameraIdle and read by the select button.
     */
    private LatLng latLng;
    /**
     * Reverse-geocoded result for latLng, refreshed only when type is not 2.
     */
    private GeoCoderItem geoCoderItem;

    private ImageView addressPin;
    private TextView addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_gps);

        type = getIntent().getIntExtra("type", 0);
        latLngExtra = getIntent().getStringExtra("latLng");
        addressExtra = getIntent().getStringExtra("address");

        // The views are looked up here so that later map callbacks can write into addressText.
        clearBadgeCount();
        initMap();
    }

    private void clearBadgeCount() {
        // ActionBar
        View actionBar = findViewById(R.id.current_gps_actionbar);
        TextView title = (TextView) actionBar.findViewById(R.id.include_actionbar_title);
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        addressPin = (ImageView) findViewById(R.id.current_gps_address_pin);
        ImageView backBtn = (ImageView) actionBar.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setOnClickListener(clickListener);
        backBtn.setVisibility(View.VISIBLE);
        ImageView currentBtn = (ImageView) findViewById(R.id.current_gps_position_btn);
        currentBtn.setOnClickListener(clickListener);

        addressText = (TextView) findViewById(R.id.current_gps_address_text);

        Button select = (Button) findViewById(R.id.current_gps_select_btn);
        select.setTypeface(CommonUtils.getAppTypeface((Context) this));
        select.setOnClickListener(clickListener);

        // A type other than 0, 1 or 2 matches no case, so the title, pin and select button keep
        // their layout defaults.
        switch (type) {
            case 0:     // 내 위치 선택
            case 1:     // 내 위치 선택 (주소 선택용)
                title.setText("내 위치 선택");
                addressPin.setVisibility(View.VISIBLE);
                select.setVisibility(View.VISIBLE);
                break;
            case 2:     // 위치 보기
                title.setText("위치");
                addressPin.setVisibility(View.GONE);
                select.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 지도 초기화
     */
    private void initMap() {
        MapFragment mapFragment = MapFragment.newInstance();
        // The callback is registered before the fragment is committed; onMapReady runs later, once
        // the map exists.
        mapFragment.getMapAsync(mapReadyCallback);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.current_gps_fragment, mapFragment);
        transaction.commit();
    }

    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // The progress bar opened here is closed by mapLoadedListener once the map has
            // finished loading.
            ShowDialog.showProgressbar(CurrentGpsActivity.this);
            setupMap(googleMap);
        }
    };

    /**
     * 지도 설정
     */
    private void setupMap(GoogleMap googleMap) {
        map = googleMap;
        LatestGps latestGps = AppPreferences.loadGps(this);
        Logger.logInfo(logTag, 0, "latitude : " + latestGps.latitude + ", longitude : " + latestGps.longitude);
        double latitude = latestGps.latitude;
        double longitude = latestGps.longitude;
        // A passed location wins over the stored GPS. For example, "37.5,127.0" gives latitude
        // 37.5 and longitude 127.0.
        if (!TextUtils.isEmpty(latLngExtra)) {
            String[] split = latLngExtra.split(",");
            latitude = Double.parseDouble(split[0]);
            longitude = Double.parseDouble(split[1]);
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        // The camera jumps to the center first and then animates only the zoom, so the animation
        // does not pan.
        map.moveCamera(cameraUpdate);
        CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(GlobalApplication.defaultZoomLevel);
        map.animateCamera(zoomUpdate);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // View mode adds a marker only when coordinates were passed, but it always shows the
        // passed address, which may be null.
        if (type == 2) {
            if (!TextUtils.isEmpty(latLngExtra)) {
                markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(latitude, longitude));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon));
                markerOptions.draggable(false);
                map.addMarker(markerOptions);
            }
            addressText.setText(addressExtra);
        }

        // The idle listener also fires after the initial camera move, so in pick modes the label
        // is filled for the starting position.
        map.setOnCameraIdleListener(cameraChangeListener);
        map.setOnMapLoadedCallback(mapLoadedListener);

        // Without fine-location permission the my-location layer stays off and the method stops
        // here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setMyLocationEnabled(true);
    }

    /**
     * 지도가 로딩완료된 후 처리
     */
    private GoogleMap.OnMapLoadedCallback mapLoadedListener = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            ShowDialog.closeProgressbar();
        }
    };

    private GoogleMap.OnCameraIdleListener cameraChangeListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            latLng = map.getCameraPosition().target;
            // Reverse geocoding runs only while choosing. In that
            // case geoCoderItem is refreshed on each camera move.
            if (type != 2) {
                // Each camera stop triggers one geocoding call, and the label shows its
                // newAddress.
                geoCoderItem = CommonUtils.getAddressFromLocation(CurrentGpsActivity.this, latLng.latitude, latLng.longitude);
                addressText.setText(geoCoderItem.newAddress);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    cancelAndFinish();
                    break;

                case R.id.current_gps_position_btn:
                    switch (type) {
                        case 0:
                        case 1:
                            // When no device location is available, the call fails and the catch
                            // leaves the camera where it is.
                            try {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
                                map.moveCamera(cameraUpdate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // View mode recenters on the passed coordinates rather than on the
                            // device location.
                            String[] splits = latLngExtra.split(",");
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(splits[0]), Double.parseDouble(splits[1])));
                            map.moveCamera(cameraUpdate);
                            break;
                    }
                    break;

                // The select button is hidden in view mode, so only types 0 and 1 reach it in
                // practice. Every type still finishes after the switch.
                case R.id.current_gps_select_btn:
                    switch (type) {
                        case 0:     // 내 위치 선택
                            // Stores the current map center as the app's GPS, which setupMap reads
                            // on later openings.
                            AppPreferences.saveGps(CurrentGpsActivity.this, latLng.latitude, latLng.longitude);
                            setResult(RESULT_OK);
                            break;

                        case 1:     // 내 위치 선택 (주소 선택)
                            Intent intent = new Intent();
                            intent.putExtra("address", geoCoderItem);
                            // The center is returned in the same "lat,lng" format this screen
                            // accepts, so a caller can pass it back in.
                            intent.putExtra("latLng", latLng.latitude + "," + latLng.longitude);
                            setResult(RESULT_OK, intent);
                            break;
                    }
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    /**
     * Shared by the action-bar back button and the system back key, so both report
     * RESULT_CANCELED.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
