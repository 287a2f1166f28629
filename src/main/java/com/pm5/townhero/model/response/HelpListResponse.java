/*
 * Holds a list of Help records under data plus a googleMapZoomLevel String outside the list.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class HelpListResponse extends DefaultResponse {
    /**
     * A String, so a map call needing a number must parse it, for example Float.parseFloat("15")
     * gives 15.0.
     */
    public String googleMapZoomLevel;
    public ArrayList<Help> data;

    public class Help {
        public String helpReqNo;
        public String addrDong;
        public String limitDate;
        public String memNo;
        public String nickName;
        public String picture;
        public String email;
        public String cate1Name;
        public String cate2Name;
        public String cateNo1;
        public String cateNo2;
        public String helpReqImg;
        /**
         * isZzim here, where ChoiceHelpResponse.Help carries zzimNo instead.
         */
        public String isZzim;
        public String subject;
        public String priceCont;
        public String price;
        public String priceName;
        public String state;
        public String distance;
        public String reviewCnt;
        public String reviewAvgPoint;
        public String name;
        public String latLng;
    }
}
