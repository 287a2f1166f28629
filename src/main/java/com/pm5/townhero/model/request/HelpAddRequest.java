package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class HelpAddRequest {

    public String subject;
    public String cateNo1;
    public String cateNo2;
    public String contents;
    public String latLng;

    public String addressOld;   // 구 주소
    public String addressNew;   // 신 주소
    public String addressAdd;   // 상세 주소
    public String doTime;       // 해당 필요 시
    public String limitDate;    // 해당 종료일 필요시

    public String tags;
    /**
     * price is a String; any parsing is left to the caller.
     */
    public String price;
    public String priceCont;   //가격 설명

    /**
     * gallery starts null rather than empty, so guard before adding or iterating.
     */
    public ArrayList<Gallery> gallery;

    public static class Gallery{
        public String path;
        public String sequence;
        public String type;
    }
}
