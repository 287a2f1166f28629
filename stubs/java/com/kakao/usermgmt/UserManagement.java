// Stand-in for com.kakao.usermgmt.UserManagement (Kakao SDK 1.x, usermgmt): the Kakao SDK is not
// served here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's
// servers. Own code written from the app's calls (getInstance, me, requestUnlink, requestLogout).
//
// It answers for the account that the open session signed in (see KakaoSDK.setAccount, the host's
// part): with no open session every request reports onSessionClosed; with an open session whose
// account the run has since removed, me() reports onFailure and requestUnlink() onNotSignedUp().
// Unlink and logout close the session. Callbacks run on the main thread after the current message,
// as the SDK's do after its network call.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {

    private static final UserManagement instance = new UserManagement();

    private static final int SESSION_CLOSED = -401;
    private static final int NOT_SIGNED_UP = -101;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserManagement() {
    }

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(final MeV2ResponseCallback callback) {
        final boolean opened = Session.getCurrentSession().isOpened();
        final KakaoSDK.Account account = KakaoSDK.getAccount();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    callback.onSessionClosed(new ErrorResult(SESSION_CLOSED, "the Kakao session is closed"));
                } else if (account == null) {
                    callback.onFailure(new ErrorResult(NOT_SIGNED_UP, "the Kakao account is no longer signed in"));
                } else {
                    callback.onSuccess(new MeV2Response(account.id, account.nickname, account.email));
                }
            }
        });
    }

    public void requestUnlink(final UnLinkResponseCallback callback) {
        final boolean opened = Session.getCurrentSession().isOpened();
        final KakaoSDK.Account account = KakaoSDK.getAccount();
        if (opened) {
            Session.getCurrentSession().close();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    callback.onSessionClosed(new ErrorResult(SESSION_CLOSED, "the Kakao session is closed"));
                } else if (account == null) {
                    callback.onNotSignedUp();
                } else {
                    callback.onSuccess(account.id);
                }
            }
        });
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        final KakaoSDK.Account account = KakaoSDK.getAccount();
        Session.getCurrentSession().close();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(account == null ? 0L : account.id);
            }
        });
    }
}
