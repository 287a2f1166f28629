/*
 * Registration payload in which every field is a String, including the password and mobile type,
 * covering normal sign-up, friend referral, join route, third-party login and company details.
 */
package com.pm5.townhero.model.request;

public class MemberRegisterRequest {

    public String email;
    public String nickName;
    public String pw;
    public String mobileNo;

    public String mobileType;
    public String memNoFriend;
    public String joinRoute;
    public String joinRouteEtc;

    public String thirdPartyProvider;
    public String thirdPartyUID;
    public String comFormType;
    public String businessNo;

    public String comName;
    public String memType;

}
