/*
 * Payload for adding a talent: text, categories, location and addresses, tags, tax and refund
 * flags, plus lists of price options and gallery images. price_cnt is a separate string, so
 * nothing here keeps it equal to the size of price.
 */
package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class TalentAddRequest {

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
    public ArrayList<TalentGallery> gallery;

    /**
     * One price option with amount, content, standby flag, name, number and work days, all
     * strings.
     */
    public static class TalentPrice{
       public String Price;
       public String PriceCont;
       public String PriceIsStandby;
       public String PriceName;
       public String PriceNo;
       public String PriceWorkDay;
    }

    /**
     * One gallery image with its path, sequence and type as strings.
     */
    public static class TalentGallery{
        public String path;
        public String sequence;
        public String type;
    }
}
