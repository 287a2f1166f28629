// Stand-in for com.kakao.auth.Session (Kakao SDK 1.x, auth): the Kakao SDK is not served here (only
// from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own code
// written from the app's calls (getCurrentSession, addCallback, removeCallback,
// handleActivityResult) and from LoginButton's (open); isOpened and close serve UserManagement.
//
// The session opens only for the account handed over through KakaoSDK.setAccount (the host's part);
// with none, open() reports onSessionOpenFailed with a KakaoException. The state is kept in memory
// for the process. Callbacks run on the main thread after the current message, as the SDK's do
// after its login screen.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();

    private volatile boolean opened;

    private Session() {
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Returns true only for a result that belongs to the Kakao login. The stand-in's login opens
     * no activity, so no result is ever its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void open(AuthType authType, Activity callerActivity) {
        final boolean success = KakaoSDK.getAccount() != null;
        opened = success;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : callbacks) {
                    if (success) {
                        callback.onSessionOpened();
                    } else {
                        callback.onSessionOpenFailed(new KakaoException("Kakao login failed: no Kakao account is signed in on this device"));
                    }
                }
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
    }
}
