package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class TalentBuyDetailResponse extends DefaultResponse {

    public TalentBuyDetail data;

    public class TalentBuyDetail {

        public TalentBuy talentBuy;
        public String talentImg;
        public TalentOwner talentOwner;
        /**
         * The key is talentBuyPays here but talentBuyPay in TalentSaleDetailResponse, so the two
         * detail classes are not interchangeable.
         */
        public ArrayList<TalentBuyPay> talentBuyPays;
    }

    /**
     * Money and point fields all arrive as strings; parse each before arithmetic and treat null as
     * not sent.
     */
    public class TalentBuyPay {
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
        public String buyDate;
        public String payDate;
        public String totalPrice;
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
        public String OID ;                     // 결제 승인키
        public String bankName ;                // 은행 이름
    }

    /**
     * state, isAutoDone and the tax flags are codes sent as strings; compare them exactly.
     */
    public class TalentBuy {
        public String state;
        public String cancelReason;
        public String talentNo;
        public String buyNo;
        public String buyFirstDate;
        public String buyDoneDate;
        public String subject;
        public String isAutoDone;
        public String contents;
        public String isTaxBill;
        public String isTaxBillReq;
        public String workDoneDate;             // 거래 완료일* - 구매자가 구매 확인 후 완료처리와 달란트 가격 삭제(즐찾삭제)
                                                // 구매내역 and 판매내역에서 구매예약에서 작업완료로 넘어가는경우
    }

    /**
     * A separate type from TalentBuyListResponse.TalentOwner, with mobileNo and memType added.
     */
    public class TalentOwner {
        public String memNo;
        public String nickName;
        public String picture;
        public String mobileNo;
        public String memType;
    }
}
