/*
 * Holds one HelpDetail under data plus isMyApply, zzimNo and a TradeCount at the top level;
 * HelpDetail lists its images as HelpDetailImage records.
 */
package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HelpDetailResponse extends DefaultResponse {
    public HelpDetail data;
    public String isMyApply;
    public String zzimNo;
    /**
     * Typed TradeCount though named MemTalentBuyCnt; the buy and sell counts arrive as String.
     */
    public TradeCount MemTalentBuyCnt;


    public class HelpDetail implements Serializable {
        public String helpReqNo;
        public String addrDong;
        public String memNo;
        public String limitDate;
        public String cate1Name;
        public String cate2Name;
        public String cateNo1;
        public String cateNo2;
        public String subject;
        public String contents;
        public String price;
        public String priceCont;
        public String readCnt;
        public String firstRegDate;
        public String isAuthed;
        public String state;
        public String isStrikeout;
        public String reviewAvgPoint;
        /**
         * distance and reviewAvgPoint are String, so any arithmetic needs parsing first, for
         * example Double.parseDouble on reviewAvgPoint.
         */
        public String distance;
        public String addressNew;
        public String addressOld;
        public String addressAdd;
        public String doTime;
        /**
         * Null when never set, like every object field here, so check before iterating.
         */
        public ArrayList<HelpDetailImage> HelpReqImgs;
        public String latLng;
        public String nickName;
        public String lastAccessDate;
        public String tags;
        public String picture;
        public String picture_thumb;
    }

    /**
     * Holds both fileName and fileName_thumb per image, plus isStandby, all as String.
     */
    public class HelpDetailImage implements Serializable {
        public String helpReqNo;
        public String imgNo;
        public String imgGubun;
        public String subNum;
        public String fileName;
        public String fileName_thumb;
        public String regDate;
        public String isStandby;
    }

    //거래 내역
    public class TradeCount {
        public String buy;
        public String sell;
    }
}
