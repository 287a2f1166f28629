// Stand-in for com.nhn.android.naverlogin.ui.view.OAuthLoginButton (Naver login SDK 4.x): the Naver
// login SDK is not served here, and signing in needs the Naver app or Naver's login pages and
// servers. Own code written from the app's calls (a view found by id; setOAuthLoginHandler;
// clicked).
//
// A click starts the login (OAuthLogin.startOauthLoginActivity), which calls the handler's
// run(true/false).
package com.nhn.android.naverlogin.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class OAuthLoginButton extends FrameLayout {

    private OAuthLoginHandler handler;

    public OAuthLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OAuthLogin.getInstance().startOauthLoginActivity(findActivity(getContext()), handler);
            }
        });
    }

    public void setOAuthLoginHandler(OAuthLoginHandler handler) {
        this.handler = handler;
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
