// Stand-in for com.kakao.usermgmt.response.model.UserAccount (Kakao SDK 1.x, usermgmt): the Kakao
// SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app and
// Kakao's servers. Own code written from the app's calls.
package com.kakao.usermgmt.response.model;

public class UserAccount {

    private final String email;

    /** Made by the stand-ins. */
    public UserAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
