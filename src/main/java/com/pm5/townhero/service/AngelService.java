/*
 * Runs as a started service that reports the device position to the server for as long as it runs.
 * onStartCommand reads the memNo and memo extras, then registers one listener with both the
 * network and GPS providers and saves the last known GPS fix to preferences. Each new fix with
 * non-zero coordinates becomes a PUT request that carries the memo. onCreate and onDestroy
 * register and remove the response listener on the shared RequestManager, and they toggle the
 * static isRunning flag that other classes can read without binding.
 */
package com.pm5.townhero.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.URLEncoder;
import java.util.Locale;

public class AngelService extends Service {

    private String tag;
    /**
     * Static so other classes can read it; every start command overwrites it with that intent's
     * memNo extra.
     */
    public static String lastMemNo = null;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Sent with every location update, and replaced by each new start command.
     */
    private String memo;
    /**
     * Minimum time between fixes, passed to both providers together with a minimum distance of 1
     * metre.
     */
    private static int locationIntervalMs = 2000;
    private double latitude;
    private double longitude;
    private LocationManager locationManager;

    public AngelService() {
        this.tag = this.getClass().getSimpleName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logInfo(tag, 1, "onBind");

        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logInfo(tag, 1, "onCreate");
        isRunning = true;

        // Paired with removeListener in onDestroy so the shared RequestManager does not keep
        // calling back into a destroyed service.
        RequestManager.getInstance(getApplicationContext()).addListener(responseListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo(tag, 0, "onStartCommand");

        lastMemNo = intent.getStringExtra("memNo");
        memo = intent.getStringExtra("memo");

        startLocationUpdates();

        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        // One call detaches the listener from both providers it was registered with.
        locationManager.removeUpdates(locationListener);
        RequestManager.getInstance(getApplicationContext()).removeListener(responseListener);

        isRunning = false;

        Logger.logInfo(tag, 1, "onDestroy");

        super.onDestroy();
    }

    private void startLocationUpdates() {
        Logger.logError(">>>>", "getCurrentLocation start");

        locationManager = (LocationManager) this.getApplicationContext().getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked; the network provider is registered only inside this
        // branch.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGPSEnabled) {

            // 권한체크
            if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.logError(">>>>", "checkSelfPermission");

                // Without fine location permission, no updates are registered and only a log line
                // records it.
                return;
            }

            // GPS, NETWORK 위치 업데이트 요청
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationIntervalMs, 1, locationListener);
            // Both providers feed the same listener, so a fix from either one triggers a send.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationIntervalMs, 1, locationListener);

            // 최근 정보 추출
            Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // getLastKnownLocation returns null when the GPS provider has no cached fix.
            if (currentLocation != null) {
                double lng = currentLocation.getLongitude();
                double lat = currentLocation.getLatitude();

                Logger.logError(">>>>", "getLastKnownLocation latitude = " + lat + ", longitude = " + lng);

                // Local에 저장
                if (lat != 0 && lng != 0) {
                    // A coordinate of exactly 0 counts as no fix; for example, latitude 0.0 with
                    // any longitude is not saved.
                    AppPreferences.saveGps(this.getApplicationContext(), lat, lng);
                }
            }

        } else {
            Logger.logError(">>>>", "isGPSEnabled");

            CommonUtils.showToast(this.getApplicationContext(), "GPS 상태 확인후 다시 시도해 주세요.");

            // Nothing is registered on this path, so the service stays running without sending
            // updates.
            return;
        }
    }

    // 리스너
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
         public void onProviderDisabled(String provider) {

        }

        @Override
         public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            Logger.logError(">>>>", "latitude : " + latitude + ", longitude : " + longitude);

            // Same zero rule as the saved fix: both coordinates must be non-zero before anything
            // is sent.
            if (latitude != 0 && longitude != 0) {
                sendLocation(latitude, longitude);
            }
        }

        private void sendLocation(double latitude, double longitude) {
            BaseRequest baseRequest = new BaseRequest();
            baseRequest.type = "PUT";

            try {
                // %f prints six decimals in Locale.US, e.g. 37.5665 becomes "37.566500".
                // If memo is null, encode throws, and the fallback formats it as the text "null".
                baseRequest.url = String.format(Locale.US, "api/Angel/latLng?latLng=%f,%f&memo=%s", latitude, longitude, URLEncoder.encode(memo,"UTF-8"));
            } catch (Exception ex) {
                baseRequest.url = String.format(Locale.US, "api/Angel/latLng?latLng=%f,%f&memo=%s", latitude, longitude, memo);
            }

            // cmd keeps the unformatted template because the response listener's switch matches
            // X_HERO against this exact string.
            baseRequest.cmd = "api/Angel/latLng?latLng=%f,%f&memo=%s";

            RequestManager.getInstance(getApplicationContext()).sendRequest(baseRequest);
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int resultCode, BaseResponse baseResponse) {
            // Any non-200 result is ignored without retrying.
            if (resultCode != 200) {
                return;
            }

            Gson gson = new Gson();

            switch (baseResponse.X_HERO) {
                case "api/Angel/latLng?latLng=%f,%f&memo=%s":
                    DefaultResponse defaultResponse = gson.fromJson(baseResponse.Result, DefaultResponse.class);
                    if (defaultResponse.code.equals("failed")) {
                    }

                    break;
            }
        }
    };
}
