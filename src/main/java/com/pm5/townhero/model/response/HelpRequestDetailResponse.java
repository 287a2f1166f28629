/*
 * Holds one HelpRequestDetail under data that pairs the request itself with its applicants; the
 * request carries its images in imgs and the applicants come split into two Volunteer lists.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class HelpRequestDetailResponse extends DefaultResponse {

    public HelpRequestDetail data;

    public class HelpRequestDetail {
        public HelpRequest helpRequest;
        public HelpRequestVolunteer applyInfos;
    }

    /**
     * Distinct from the HelpRequest class in HelpRequestVolunteerDetailResponse; this one adds
     * dates, reject reasons and address parts.
     */
    public class HelpRequest {
        public String firstRegDate;
        public String apprReqDate;
        public String apprDoneDate;
        public String finishedDate;
        public String delDate;
        public String memNo;
        public String subject;
        public String contents;
        public String workDay;
        public String rejectReason;
        public String rejectReasonAdd;
        public String addressNew;
        public String addressOld;
        public String addressAdd;
        public String cate1Name;
        public String cate2Name;
        public String cateNo1;
        public String cateNo2;
        public String price;
        public String priceCont;
        public String reviewCnt;
        public String reviewAvgPoint;
        public String state;
        public String readCnt;
        public String doTime;
        public String limitDate;
        /**
         * Address parts come both as names and as numbers, such as addrSi with addrSiNo, all as
         * String.
         */
        public String addrGukga;
        public String addrSi;
        public String addrSiNo;
        public String addrGu;
        public String addrGuNo;
        public String addrDong;
        public String addrDongNo;
        public String addrBunji;
        public String latLng;
        public String tags;
        /**
         * Null when never set, as for every object field here, so check before iterating.
         */
        public ArrayList<HelpRequestImage> imgs;
    }

    public class HelpRequestImage {
        public String helpReqNo;
        public String imgNo;
        public String imgGubun;
        public String subNum;
        public String fileName;
        public String fileName_thumb;
        public String regDate;
    }

    /**
     * Two lists named stateNotNull and stateNull, both of Volunteer; either stays null if never
     * set, so readers handle each separately.
     */
    public class HelpRequestVolunteer {
        public ArrayList<Volunteer> stateNotNull;
        public ArrayList<Volunteer> stateNull;
    }

    /**
     * One applicant's talent offer with price, review, distance and apprDoneDate, all as String.
     */
    public class Volunteer {
        public String talentNo;
        public String memNo;
        public String price;
        public String nickName;
        public String picture;
        public String cate1Name;
        public String cate2Name;
        public String subject;
        public String addrDong;
        public String state;
        public String distance;
        public String reviewCnt;
        public String reviewAvgPoint;
        public String apprDoneDate;
        public String latLng;
        public String imgFileName;
    }
}
