// Stand-in for com.kakao.usermgmt.LoginButton (Kakao SDK 1.x, usermgmt): the Kakao SDK is not
// served here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's
// servers. Own code written from the app's calls (a view found by id and clicked).
//
// A click opens the Kakao session with the first auth type of the app's session config
// (KakaoSDK.init), as the SDK's button does when only one type is offered. Whether it opens is
// decided by Session (an account handed over by the run, or failure).
package com.kakao.usermgmt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;

public class LoginButton extends FrameLayout {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthType authType = AuthType.KAKAO_TALK;
                if (KakaoSDK.getAdapter() != null) {
                    AuthType[] types = KakaoSDK.getAdapter().getSessionConfig().getAuthTypes();
                    if (types != null && types.length > 0) {
                        authType = types[0];
                    }
                }
                Session.getCurrentSession().open(authType, findActivity(getContext()));
            }
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
