/*
 * Update payload for a volunteer post with the same text, location and price fields as
 * VolunteerRequest, plus deleted image numbers, a price name and RearrangedImgs for the new image
 * order. Its gallery uses a nested TalentGallery type.
 */
package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class VolunteerUpdateRequest {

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
    public String price;
    public String priceCont;   //가격 설명
    public String asRefund;
    public String isTaxBill;

    public String DeletedTalentImgNos; //삭제 이미지 번호#
    public String priceName;        //가격이름
    public ArrayList<TalentGallery> gallery;
    /**
     * Gallery entry with path, sequence and type strings, shaped like VolunteerRequest.Gallery.
     */
    public static class TalentGallery{
        public String path;
        public String sequence;
        public String type;
    }

    public String RearrangedImgs;  //순서

}
