// Stand-in for com.nhn.android.naverlogin.OAuthLoginHandler (Naver login SDK 4.x): the Naver login
// SDK is not served here, and signing in needs the Naver app or Naver's login pages and servers.
// Own code written from the app's calls.
//
// The app subclasses it and overrides run(success); the stand-in's login posts that call to the
// handler's thread.
package com.nhn.android.naverlogin;

import android.os.Handler;

public abstract class OAuthLoginHandler extends Handler {

    public abstract void run(boolean success);
}
