package com.pm5.townhero.model.response;

public class MarkReviewResponse extends DefaultResponse {

    public MarkReview data;

    public class MemInfo{
        public String nickName;
        public String picture;
    }

    /**
     * One review record; reviewPoint and isTargetTalentOwner arrive as strings and must be parsed
     * before numeric use.
     */
    public class MarkReview{
        public String reviewNo;         // 후기 번호
        public String memNo;            // 회원 번호 ( groupNo )
        public String review;           // 평가 후기
        public String reviewPoint;      // 별점
        public String isTargetTalentOwner;  // 당사자 달란트 여부
        public String regDate;
        public MemInfo MemInfo;
    }
}
