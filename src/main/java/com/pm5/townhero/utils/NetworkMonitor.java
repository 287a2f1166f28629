package com.pm5.townhero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pm5.townhero.GlobalApplication;

import java.util.ArrayList;

/**
 * 네트워크 상태를 모니터링하는 클래스.
 * 네트워크 상태가 변경될 때 등록된 리스너에게 알림을 전달함.
 */
public class NetworkMonitor {

    /** WIFI 연결됨 */
    public static int TYPE_WIFI = 1;

    /** 이동통신 연결됨 */
    public static int TYPE_MOBILE = 2;

    /** 네트워크 연결 안됨 */
    public static int TYPE_NONE = 0;

    /** 단일 인스턴스 */
    private static NetworkMonitor instance;

    /** 애플리케이션 컨텍스트 */
    private static Context appContext;

    /** 네트워크 이벤트 리스너 목록 */
    private static ArrayList<NetworkListener> listeners;

    /**
     * 생성자. 애플리케이션 컨텍스트를 설정하고 리스너 목록과 네트워크 수신기를 초기화함.
     * @param context 애플리케이션 컨텍스트
     */
    private NetworkMonitor(Context context) {
        this.appContext = context;
        listeners = new ArrayList<>();

        appContext.getApplicationContext().registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 네트워크 이벤트 리스너를 등록.
     * @param listener 등록할 리스너
     */
    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    /**
     * 네트워크 변경을 모니터링하는 수신기 클래스
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyNetworkChanged(getNetworkType());
        }
    }

    /**
     * Network 이벤트를 수신하기 위한 리스너 인터페이스.
     */
    public interface NetworkListener {
        void onNetworkChanged(int type);
    }

    /**
     * NetworkMonitor의 단일 인스턴스를 반환.
     * @param context 애플리케이션 컨텍스트
     * @return 네트워크 모니터 인스턴스
     */
    public static NetworkMonitor getInstance(Context context) {

        // The first caller's context is kept for the process; contexts passed later are ignored.
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }

        return instance;
    }

    /**
     * 현재 네트워크 타입을 반환.
     * @return WIFI: 1, MOBILE: 2, NONE: 0, 에러: -1
     */
    public int getNetworkType() {

        if (appContext == null) {
            return -1;
        }

        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        // Network types other than Wi-Fi or mobile, and no active network, all count as TYPE_NONE.
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }

        return TYPE_NONE;
    }

    /**
     * 네트워크 변경 시 등록된 리스너에게 변경된 상태를 알림.
     * @param type 네트워크 상태(1 / 2 / 0 / -1)
     */
    private static void notifyNetworkChanged(int type) {

        // A type equal to GlobalApplication.unusedIndex is not passed to listeners.
        if (GlobalApplication.unusedIndex == type)
            return;

        // Listeners are called in registration order on the caller's thread.
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(type);
        }
    }
}
