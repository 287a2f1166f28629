package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class TalentSaleListResponse extends DefaultResponse {
    public ArrayList<TalentSaleItem> data;

    /**
     * Serializable items; every field is a string, and talentBuyPays may be null.
     */
    public class TalentSaleItem implements Serializable {
        public String state;                    //상태 구매예정 구매예약등..
        public String buyNo;
        public String talentNo;                 //달란트 코드
        public String subject;                  //제목
        public String talentImg;                //첨부 사진
        public String buyFirstDate;             //구매신청일
        public String contents;
        public String buyDoneDate;
        public String workDoneDate;
        /**
         * The key is buyer while the type is TalentBuyer, so renaming the field changes the
         * expected key.
         */
        public TalentBuyer buyer;

        public ArrayList<TalentBuyPays> talentBuyPays;
    }



    public class TalentBuyer  implements Serializable {

//        "buyer": {
//            "memNo": "회원번호",
//                    "picture": "회원이미지",
//                    "nickName": "닉네임",
//        },
        public String memNo;
        public String nickName;
        public String picture;


    }

    public class TalentBuyPays  implements Serializable {

//        "talentBuyPays": [{
//            "buyDate": "구매하기 클릭하면 등록",
//                    "buyCnt": 1,
//                    "priceName": "옵션 이름",
//                    "priceCont": "옵션 설명",
//                     "price": "가격"
//                 }]
        public String buyDate;
        /**
         * buyCnt is an unquoted number in the sample above but declared as a string; read it as
         * text and parse it.
         */
        public String buyCnt;
        public String priceName ;
        public String priceCont ;
        public String price;
    }

}
