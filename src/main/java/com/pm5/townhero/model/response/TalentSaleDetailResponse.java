package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class TalentSaleDetailResponse extends DefaultResponse {
    public TalentSaleDetail data;

    public class TalentSaleDetail {
        public Talent talent;
        public String talentImg;
        public TalentBuy talentBuy;
        /**
         * Field and type share the name BuyerInfo, which Java allows because fields and types live
         * in separate namespaces.
         */
        public BuyerInfo BuyerInfo;
        /**
         * A list under the singular key talentBuyPay, unlike talentBuyPays in
         * TalentBuyDetailResponse.
         */
        public ArrayList<TalentBuyPay> talentBuyPay;
    }

    /**
     * Like TalentBuyDetailResponse.TalentBuyPay but a separate type; all money fields are strings
     * that need parsing.
     */
    public class TalentBuyPay{
        public String OID ;
        public String bankName ;
        public String payNo ;
        public String buyCnt;
        public String payWay;
        public String price;
        public String priceName;
        public String priceCont;
        public String workDay;
        public String payedMoney;
        public String outPoint;
        public String inPoint;
        public String outMoney;
        public String totalPrice;
        public String buyDate;
        public String payDate;
        public String fee;

        public String memMobileNo;              //  주문자 연락처
        public String memAccOwner ;             // 구매자 이름
        public String memAccRealNo ;            // 구매자 은행정보
        public String memCashReceipt ;          // 구매자 현금 영수증
        public String memEmail ;                // 구매자 이메일
        public String ourAccOwner;              // 내 계좌 이름
        public String ourAccRealNo;             // 내 계좌 번호
        public String ourAccInLimitDate;        // 내 계좌 납입 예정 일
        public String ourAccVirtualNo ;         // 내 가상계좌 번호
    }
    public class BuyerInfo{
        public String memNo;            // 회원번호
        public String mobileNo;         // 회원 연락처
        public String nickName;         // 회원닉네임
        public String picture;          // 회원사진
        public String picture_thumb;    // 회원사진(작은것
    }

    /**
     * All dates arrive as strings in whatever format the server sends; nothing here parses them.
     */
    public class TalentBuy{
//        "buyNo": "구매번호",
//                "subject": "달란트 제목",
//                "state": "구매상태 코드",
//                "buyFirstDate": "구매일자",
//                "buyDoneDate": "거래 종료일",
//                "contents":"달라트설명",
//                "workDoneDate": "작업 완료일"

        // 체결일, 작업 예약일, 작업 완료일 ==> 구매,판매 공통

        public String buyNo; //구매번호
        public String state; //구매상태 코드
        public String buyFirstDate; //구매일자
        public String buyDoneDate; //거래 종료일
        public String contents; //달라트설명
        public String workDoneDate; //작업 완료일
        public String subject; //
        public String isTaxBillReq; //세금계산서 요청
        public String cancelReason;
    }
    public class Talent{
        public String helpReqNo;
        public String delDate;
        public String parentTalentNo ;
        public String memNo;

        public String talentNo;             // 달란트 번호
        public String subject;              // 달란트명
        /**
         * Both addrSi and addrSiNo are declared, and likewise the Gu and Dong pairs; either member
         * of a pair may be null.
         */
        public String addrSi;               // 시 정보 번호               ex: 032
        public String addrSiNo;               // 시 정보 번호               ex: 032
        public String addrGu;               // 구 정보 번호               ex: 00
        public String addrGuNo;               // 구 정보 번호               ex: 00
        public String addrDong;             // 동 정보 번호  <= 이거!!!     ex: 0000
        public String addrDongNo;             // 동 정보 번호  <= 이거!!!     ex: 0000
        public String addrBunji;
        /**
         * Codes keep leading zeros such as "000", so keep them as strings when comparing.
         */
        public String addrGukga;            // 국가 정보 번호             ex: 000
        public String cateNo1;              // 대분류 번호               ex: 00
        public String cateNo2;              // 소분류 번호               ex: 00
        public String priceName;                    //의뢰자 가격 이름 추가
        public String priceCont;                    //의뢰자 가격 설명 추가
        public String addressNew;                   //의뢰자 요청주소(도로명 주소),
        public String addressOld;                   //의뢰자 요청주소(지번주소),
        public String addressAdd;                   //의뢰자 요청주소(상세주소)
        public String latLng;                       //의뢰자 요청 주소 중에 가장 상세한 곳의 gps 정보
        public String price;                        //의뢰자 가격,
        /**
         * Geometry is nested as Location then Geography, both separate from the
         * MemberMyInfoResponse classes of the same names.
         */
        public Location location;                   // geo
        public String contents;                     //상세내용
        /**
         * tags is one string shaped like a list, such as "[1,2,3]", and must be parsed to get
         * individual tags.
         */
        public String tags;                         //태그 (7달란트당 태그 ex [1,2,3]
        public String workDay;                      //기간

        public String state;                        //상태 펜딩 등록 거절 삭제 >0<
        public String firstRegDate;
        public String apprReqDate;                  //승인신청일
        public String apprDoneDate;                 //승인완료일
        /**
         * readCnt, reviewCnt and reviewAvgPoint are strings; parse them before counting or
         * averaging.
         */
        public String readCnt;                      //조회수
        public String reqerReadDate;

        public String rejectReason;
        public String rejectReasonAdd;

        public String reviewCnt;
        public String reviewAvgPoint;
        public String isTaxBill;
        public String asRefund;
    }

    public class Location {
        public Geography Geography ;
    }

    public class Geography {
        public String CoordinateSystemId ;
        public String WellKnownText ;
    }
}
