package com.pm5.townhero.model.internal;

public class LoginBasicData {
    public String id;   //이메일, 핸드폰, SNS provider_UID
    /**
     * Not the password itself: its hash (CommonUtils.hashPassword), as stored.
     */
    public String pw;   //비번
    public String nickName; //닉네임
    public String profileName;  //프로파일 이미지
    public String thirdPartyProvider;   //SNS제공처이름

}
