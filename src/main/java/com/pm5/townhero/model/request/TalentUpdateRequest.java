/*
 * Update payload for an existing talent with the same fields as TalentAddRequest, plus deleted
 * price and image numbers and RearrangedImgs for the new image order. price_cnt is stored
 * separately from price, so callers must keep the two consistent.
 */
package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class TalentUpdateRequest {

    public String subject;
    public String cateNo1;
    public String cateNo2;
    public String contents;
    public String latLng;

    public String addressOld;   // 구 주소
    public String addressNew;   // 신 주소
    public String addressAdd;   // 상세 주소

    public String tags;

    public String isTaxBill;    //세금계산서 유무
    public String asRefund;

    public String price_cnt;
    public ArrayList<TalentPrice> price;

    /**
     * Both deletion fields are single strings, not lists like price and gallery.
     */
    public String DeletedTalentPriceNos; //삭제 가격 옵션 번호#
    public String DeletedTalentImgNos; //삭제 이미지 번호#
    public ArrayList<TalentGallery> gallery;

    public static class TalentPrice{
        public String Price;
        public String PriceCont;
        public String PriceIsStandby;
        public String PriceName;
        public String PriceNo;
        public String PriceWorkDay;
    }

    public static class TalentGallery{
        public String path;
        public String sequence;
        public String type;
    }

    public String RearrangedImgs;  //순서
}
