/*
 * Supplies the Kakao SDK with its configuration. Login is allowed only through KakaoTalk, with
 * individual approval, no webview timer, no secure mode and form data saved. The application
 * context is taken from GlobalApplication's instance.
 */
package com.pm5.townhero.kakao;

import android.content.Context;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.pm5.townhero.GlobalApplication;

/**
 * Every override returns a constant, so these settings never change while the app runs.
 */
public class KakaoSdkAdapter extends KakaoAdapter {
    @Override
    public ISessionConfig getSessionConfig() {
        // A new anonymous config is built on each call; it holds no fields, so every instance
        // answers alike.
        return new ISessionConfig() {
            @Override
            public AuthType[] getAuthTypes() {
                // Single-entry array, so KAKAO_TALK is the only value offered.
                return new AuthType[] { AuthType.KAKAO_TALK };
            }

            @Override
            public ApprovalType getApprovalType() {
                return ApprovalType.INDIVIDUAL;
            }

            @Override
            public boolean isUsingWebviewTimer() {
                return false;
            }

            @Override
            public boolean isSecureMode() {
                return false;
            }

            @Override
            public boolean isSaveFormData() {
                return true;
            }
        };
    }

    @Override
    public IApplicationConfig getApplicationConfig() {
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                // The SDK gets the app-wide instance rather than a context passed in by a caller.
                return GlobalApplication.getInstance();
            }
        };
    }
}
