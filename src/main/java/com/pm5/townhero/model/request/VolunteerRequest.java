/*
 * Volunteer post payload: text, categories, location, addresses, tags, work day, refund and tax
 * flags, price and price text, and a gallery list. TalentImgs is a separate string beside gallery,
 * and saveAsTalent is a string flag.
 */
package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class VolunteerRequest {


    public String subject;
    public String cateNo1;
    public String cateNo2;
    public String contents;
    public String latLng;

    public String addressOld;   // 구 주소
    public String addressNew;   // 신 주소
    public String addressAdd;   // 상세 주소

    public String tags;
    public String workDay;
    public String asRefund;
    public String isTaxBill;
    public String priceCont;   //가격 설명

    public ArrayList<Gallery> gallery;

    public String TalentImgs;
    public String price;

    public String saveAsTalent;     //재능 저장 유무

    /**
     * Gallery entry with path, sequence and type strings.
     */
    public static class Gallery{
        public String path;
        public String sequence;
        public String type;
    }
}
