package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class OperateMainResponse extends DefaultResponse {
    public OperateMain data;

    public class OperateMain{
        public Banners Banners;
        public ArrayList<Talents> Talents;
        public Chat chatCnt;
    }

    public class Banners{
        public ArrayList<BannerResponse> top;
        public ArrayList<BannerResponse>  middle;
        public ArrayList<BannerResponse>  bottom;
        /**
         * popup is a single banner while the other positions are lists; any of them may be null.
         */
        public BannerResponse popup;

    }

    public class Talents{
        public String memNo;         // 6'회원 번호 ( groupNo )'
        public String nickName;      // '회원 닉네임'
        public String talentNo;      // '달란트 번호'
        public String subject;       // '달란트 제목',
        public String talentImg;     // '대표 이미지',
        public String reviewAvgPoint;   // '평점',
        public String reviewCnt;        // '평가 건수',
        public String price;         // '가격'
        public String priceName;
        public String priceCont;
        public String addrDong;      // '회원 대표 지역 코드',
        public String picture;       // '회원 사진',
        public String email;         // 이메일


        public String distance;      // '거리',
        public String cateNo1;       // '대분류 코드',
        public String cate1Name;     // '대분류 명',
        public String cateNo2;       // '소분류 코드',
        public String cate2Name;     // '소분류 명',
        /**
         * Use "A".equals(isZzim): a null here means not favorited, so calling a method on it would
         * throw.
         */
        public String isZzim;        // '즐겨찾기 여부', // NULL:즐찾안함 / A:즐찾
        public String latLng;
    }

    /**
     * A separate type from NotificationResponse.Chat, though both carry only hasUnreadChat as a
     * string.
     */
    public class Chat{
        public String hasUnreadChat;
    }
}
