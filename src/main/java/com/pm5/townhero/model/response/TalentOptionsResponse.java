package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class TalentOptionsResponse extends DefaultResponse {
    public ArrayList<TalentOption> data;

    //    "priceNo": "가격션 번호",
    //            "talentNo": "달란트 번호",
    //            "price": "가격",
    //            "priceName": "가격션 이름",
    //            "priceCont": "가격션 설명",
    //            "workDay": "작업 진행일 2일 = 1(deno도트)"

    public class TalentOption{
        public String priceNo;
        public String talentNo;
        public String price;
        public String priceName;
        public String priceCont;
        /**
         * workDay is not a plain day count per the note above; convert it with that mapping before
         * display.
         */
        public String workDay;
    }
}
