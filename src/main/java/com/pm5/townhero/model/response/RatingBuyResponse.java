package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingBuyResponse extends DefaultResponse{

    public ArrayList<RatingBuy> data ;


    /**
     * Non-static inner classes: every instance holds a reference to its enclosing
     * RatingBuyResponse, which Java serialization also tries to write.
     */
    public class RatingBuy implements Serializable
    {
        public String buyNo ;// '달란트 구매번호'
        public Talent Talent ;
        public ArrayList<Review> Review ;

    }
    /**
     * Also used by RatingSaleResponse, so field changes here change both responses.
     */
    public class Talent implements Serializable
    {
        public String talentNo  ;// '달란트 번호'
        public String memNo  ;// '회원 번호'
        public String subject  ;// '달란트 제목'
        public String imgFileName ;// '달란트 이미지'
        public RatingMemInfo MemInfo ;// 회원 정보
    }

    public class RatingMemInfo implements Serializable
    {
        public String nickName ;  // '닉넴'
        public String picture  ;  // profileImg
    }
    public class Review implements Serializable
    {
        public String reviewNo ;
        public String memNo ;//'회원 번호 (그룹번호)',
        public String review ;//'후기',
        public String reviewPoint ;//'별점',
        public String isTargetTalentOwner ;//'타겟이 달란트 주인인가 거래자인가 0:구매자가 남긴 후기(달란트 주인이 평가)
        public String regDate ;//'구매평가일',
        public RatingMemInfo MemInfo;
    }

}
