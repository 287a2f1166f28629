// Stand-in for com.kakao.kakaolink.v2.KakaoLinkResponse (Kakao SDK 1.x, kakaolink v2): the Kakao
// SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app and
// Kakao's servers. Own code written from the app's calls.
package com.kakao.kakaolink.v2;

/** The app only receives it; the stand-in's KakaoLink has nothing to report. */
public class KakaoLinkResponse {
}
