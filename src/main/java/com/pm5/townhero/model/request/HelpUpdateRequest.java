package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class HelpUpdateRequest {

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
    public String price;
    public String priceCont;   //가격 설명

    /**
     * Deleted image numbers are held in one string, not a list.
     */
    public String DeletedTalentImgNos; //삭제 이미지 번호#

    public ArrayList<Gallery> gallery;

    public static class Gallery{
        public String path;
        public String sequence;
        public String type;
    }

    /**
     * RearrangedImgs is a single string, separate from the sequence in each Gallery.
     */
    public String RearrangedImgs;  //순서

}
