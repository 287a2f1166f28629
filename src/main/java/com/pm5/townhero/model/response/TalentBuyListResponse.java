package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class TalentBuyListResponse extends DefaultResponse {
    public ArrayList<TalentBuyList> data;

    /**
     * Serializable and non-static, so each item keeps a reference to the enclosing response.
     */
    public class TalentBuyList implements Serializable {

        /**
         * Codes jump from 2 to 90, so a check like state < 90 covers only the two open states, 1
         * and 2.
         */
        public String state;            //'구매상태코드 1:구매예정 2:구매예약 90:구매취소 99:작업완료'
        public String buyNo;            // '구매번호',
        public String subject;          // '달란트제목',
        public String talentImg;        // '달란트이미지',
        public String buyFirstDate;     // '달란트구매일',
        public String contents;         // '달라트지문',

                                        // 구매내역 and 판매내역에서 구매예약에서 작업완료로 넘어가는경우
        public String buyDoneDate;      // 거래 완료일* - 구매자가 구매 확인 후 완료처리와 달란트 가격 삭제(즐찾삭제)

        public TalentOwner talentOwner;     // 달란트주인정보

        public ArrayList<TalentBuyPays> talentBuyPays;

    }

    public class TalentOwner implements Serializable {
        public String memNo;        // '회원번호',
        public String picture;      // '회원이미지',
        public String nickName;     // '닉네임',
    }

    public class TalentBuyPays  implements Serializable {

        public String buyDate;
        public String buyCnt;
        public String priceName ;
        public String priceCont ;
        public String price;
    }
}
