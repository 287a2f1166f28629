/*
 * Holds one HelpRequestVolunteerDetail under data: a HelpRequest, a Talent, a PaymentInfo and a
 * new_state String beside them.
 */
package com.pm5.townhero.model.response;

import com.pm5.townhero.model.response.item.TalentBuyPay;

import java.util.ArrayList;

public class HelpRequestVolunteerDetailResponse extends DefaultResponse {

    public HelpRequestVolunteerDetail data;

    public class HelpRequestVolunteerDetail {
        public HelpRequest helpRequest;
        /**
         * Sits beside the three objects, not inside any of them, so read it from the detail
         * itself.
         */
        public String new_state;
        public Talent talent;
        public PaymentInfo paymentInfo;
    }

    /**
     * Unlike the PaymentInfo in HelpRequestDetailVolunteerResponse, this one also has a state
     * field; the two types are not interchangeable.
     */
    public class PaymentInfo {
        public String buyNo;
        public String buyDoneDate;
        public String state;
        public ArrayList<TalentBuyPay> talentBuyPay;
    }

    public class Talent {
        public String talentNo;
        public String memNo;
        public String nickName;
        public String subject;
        public String contents;
        public String imgFileName;
        public String price;
        public String priceCont;
        public String priceName;
        public String cate1Name;
        public String cate2Name;
        public String addrDong;
        public String state;
        public String distance;
        public String latLng;
        public String readCnt;
        public String picture;
    }

    /**
     * A shorter HelpRequest than the one in HelpRequestDetailResponse, with a single helpReqImg
     * instead of an image list.
     */
    public class HelpRequest {
        public String helpReqNo;
        public String memNo;
        public String nickName;
        public String picture;
        public String subject;
        public String contents;
        public String helpReqImg;
        public String price;
        public String priceCont;
        public String state;
    }
}
