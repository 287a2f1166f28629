/*
 * Holds a list of Help records under data; this Help is its own type, distinct from the Help
 * classes in HelpListResponse and HelpMyListResponse.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class ChoiceHelpResponse extends DefaultResponse {
    public ArrayList<Help> data;

    public class Help {
        public String helpReqNo;
        public String firstRegDate;
        public String apprDoneDate;
        public String memNo;
        public String nickName;
        public String picture;
        public String contents;
        public String helpReqImg;
        public String addrDong;
        public String subject;
        public String state;
        public String priceCont;
        public String limitDate;
        /**
         * distance, reviewAvgPoint, price and readCnt are String, so numeric order needs parsing:
         * as text, "10" sorts before "9".
         */
        public String distance;
        public String cate1Name;
        public String cate2Name;
        public String cateNo1;
        public String cateNo2;
        public String latLng;
        public String zzimNo;
        public String reviewCnt;
        public String reviewAvgPoint;
        public String name;
        public String email;
        public String price;
        public String readCnt;
        public String tags;
    }
}
