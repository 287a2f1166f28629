/*
 * Holds a list of Talent records under data, each a flat set of String fields covering the member,
 * price, category, review and location.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class ChoiceTalentResponse extends DefaultResponse {
    public ArrayList<Talent> data;

    /**
     * Distinct from the Talent classes in HelpRequestDetailVolunteerResponse and
     * HelpRequestVolunteerDetailResponse, so instances are not interchangeable.
     */
    public class Talent {
        public String talentNo;
        public String memNo;
        public String nickName;
        public String picture;
        public String talentImg;
        public String subject;
        public String price;
        public String priceCont;
        public String priceName;
        public String addrDong;
        public String cate1Name;
        public String cate2Name;
        public String cateNo1;
        public String cateNo2;
        public String reviewCnt;
        public String reviewAvgPoint;
        public String zzimNo;
        public String latLng;
        public String name;
        public String email;
        public String distance;
    }
}
