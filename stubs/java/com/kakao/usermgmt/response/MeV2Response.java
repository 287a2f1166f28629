// Stand-in for com.kakao.usermgmt.response.MeV2Response (Kakao SDK 1.x, usermgmt): the Kakao SDK is
// not served here (only from Kakao's own repository), and it needs the KakaoTalk app and Kakao's
// servers. Own code written from the app's calls.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {

    private final long id;
    private final String nickname;
    private final UserAccount kakaoAccount;

    /** Made by the stand-ins from the signed-in account. */
    public MeV2Response(long id, String nickname, String email) {
        this.id = id;
        this.nickname = nickname;
        this.kakaoAccount = new UserAccount(email);
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }

    @Override
    public String toString() {
        return "MeV2Response{id=" + id + ", nickname='" + nickname + "', email='" + kakaoAccount.getEmail() + "'}";
    }
}
