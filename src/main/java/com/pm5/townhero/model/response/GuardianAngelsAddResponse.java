/*
 * Holds a list of Search records under data, each with member id, email, picture, nickName, area
 * names and mobileNo as String.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 히어로 지도 추가 응답 데이터
 */

public class GuardianAngelsAddResponse extends DefaultResponse {
    public ArrayList<Search> data;

    public class Search {
        public String memNo;
        public String email;
        public String picture;
        public String nickName;
        public String dongFullName;
        public String addrDong;
        public String mobileNo; //전화번호
    }
}
