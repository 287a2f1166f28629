// Stand-in for com.kakao.auth.KakaoAdapter (Kakao SDK 1.x, auth): the Kakao SDK is not served here
// (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own code
// written from the app's calls.
package com.kakao.auth;

public abstract class KakaoAdapter {

    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
