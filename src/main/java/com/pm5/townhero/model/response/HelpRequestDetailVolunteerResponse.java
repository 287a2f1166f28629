/*
 * Holds one HelpRequestDetailVolunteer under data that groups a Talent, its PaymentInfo and a
 * MemTalentBuyCnt with sell and buy counts.
 */
package com.pm5.townhero.model.response;

import com.pm5.townhero.model.response.item.TalentBuyPay;

import java.util.ArrayList;

/**
 * 히어로 요청 상세에서 자원 상세 요청 응답 값 클래스
 */

public class HelpRequestDetailVolunteerResponse extends DefaultResponse {
    public HelpRequestDetailVolunteer data;

    public class HelpRequestDetailVolunteer {
        public Talent talent;
        public PaymentInfo paymentInfo;
        /**
         * Inside HelpRequestDetailVolunteer a bare MemTalentBuyCnt in an expression names this
         * field, since Java prefers a variable over a type.
         */
        public MemTalentBuyCnt MemTalentBuyCnt;
    }

    /**
     * Distinct from the other Talent classes here; it adds isStrikeout, isAuthed, asRefund,
     * address parts and a TalentImgs image list.
     */
    public class Talent {
        public String isStrikeout;
        public String isAuthed;
        public String talentNo;
        public String memNo;
        public String nickName;
        public String picture;
        public String price;
        public String priceCont;
        public String priceName;
        public String subject;
        public String asRefund;
        public String cate1Name;
        public String cate2Name;
        public String cateNo1;
        public String cateNo2;
        public String reviewAvgPoint;
        public String addrDong;
        public String readCnt;
        public String contents;
        public String state;
        public String workDay;
        public String addressNew;
        public String addressOld;
        public String addressAdd;
        public String latLng;
        public ArrayList<TalentImage> TalentImgs;
        public String tags;
        public String lastAccessDate;
        public String picture_thumb;
        public String distance;
    }

    /**
     * Each image gives a fileName and its fileName_thumb.
     */
    public class TalentImage {
        public String fileName;
        public String fileName_thumb;
    }

    public class PaymentInfo {
        public String buyNo;
        public String buyDoneDate;
        /**
         * Items are TalentBuyPay from the item package; the list stays null if never set.
         */
        public ArrayList<TalentBuyPay> talentBuyPay;
    }

    public class MemTalentBuyCnt {
        public String sell;
        public String buy;
    }
}
