// Stand-in for com.kakao.auth.AuthType (Kakao SDK 1.x, auth): the Kakao SDK is not served here
// (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's servers. Own code
// written from the app's calls.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
