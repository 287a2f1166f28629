package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class TalentManagerResponse extends DefaultResponse {
    public ArrayList<TalentManagerItem> data;



    /**
     * All counts and money values are strings; parse readCnt, totalIncome and totalWorks before
     * arithmetic.
     */
    public class TalentManagerItem implements Serializable {

        public String state;                 //달란트 상태 코드,
        public String firstRegDate;
        public String readCnt;
        public String totalIncome;
        public String rejectReason;
        public String rejectReasonAdd;

        public String latLng;

        public String talentNo;              //달란트 번호
        public String subject;               //달란트명
        public String cateNo1;               //대분류 번호
        public String cate1Name;             //대분류 이름
        public String cateNo2;               //소분류 번호
        public String cate2Name;             //소분류 이름
        public String priceName;
        public String priceCont;
        public String price;
        public String reviewAvgPoint;
        public String imgFileName;           //대표 이미지
        public String reviewCnt;
        public String totalWorks;
        public String isTaxBill;                    //세금 영수증 발급여부
        /**
         * Same 0/1/2 refund codes as TalentDetail.asRefund, sent as a string.
         */
        public String asRefund;                     //0 - 고객센터 , 1- 확인중, 2- 직접
        public String contents;                     //거래 상세내용
        public String tags;                         //태그
        /**
         * Codes keep leading zeros, as in "032" and "0000"; parsing them to integers would drop
         * the zeros.
         */
        public String addrSi;               //시 정보 번호               ex: 032
        public String addrGu;               //구 정보 번호               ex: 00
        public String addrDong;             //동 정보 번호  <= 이거!!!     ex: 0000
        public String addressNew;   //의뢰자 요청주소(도로명 주소),
        public String addressOld; //의뢰자 요청주소(지번주소),
        public String addressAdd; //의뢰자 요청주소(상세주소) // 갯수 확인 필요 1개 : 거래장소로 사용

    }
}
