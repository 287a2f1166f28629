package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class TalentListResponse extends DefaultResponse {
    public ArrayList<Talent> data;
    /**
     * Sent once beside the list, not per item, and as a string that must be parsed before use.
     */
    public String googleMapZoomLevel;                   // 마켓 지도 줌 레벨

    public class Talent{

        public String talentNo; // 11'달란트 번호',
        public String subject;  // 제목,

        public String memNo;        // 2
        public String nickName; // 닉네임

        public String price;    // 8 가격,
        public String priceName;
        public String priceCont;

        public String cateNo1;  // 3  '대분류 코드',
        public String cate1Name;  // 회원정보조회과사용  // 달란트 검색 사용시 추가 필요
        public String cateNo2;  // 4  '소분류 코드'
        public String cate2Name;  // 회원정보조회과사용  // 달란트 검색 사용시 추가 필요
        public String addrDong;   // 11  '거리 변환이 필요한 동 코드',
        public String distance; // 12
        public String talentImg;    // 이미지 (작용) 썸네일
        public String picture;      // 이미지 (큰용) - 상세보기 추가

        public String reviewAvgPoint;
        public String reviewCnt;
        /**
         * May be absent, so compare it with a null-safe equals.
         */
        public String isZzim;

        public String latLng;

        public String email;

        public String name ;

    }
}
