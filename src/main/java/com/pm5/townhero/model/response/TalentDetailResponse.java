package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class TalentDetailResponse extends DefaultResponse {
    public TalentDetail data;
    /**
     * zzimNo sits beside data, not inside TalentDetail, so read it from the response itself.
     */
    public String zzimNo ;

    /**
     * The only static nested class here, so it can be built without a TalentDetailResponse
     * instance.
     */
    public static class TalentPrice implements Serializable{

        public String priceNo;
        public String talentNo;
        public String price;
        public String priceName;
        public String priceCont;
        public String workDay;  // deno
        public String isStandby;   // 플러스 대기 여부 추가.
    }

    /**
     * Also wrapped in TalentReviews lists inside ReviewInfo.MemReviews.
     */
    public class TalentReview implements Serializable {
        public String memNo;

//{    "memNo": "회원 번호(그룹번호)",
//            "reviewNo": "평점평가번호",
//            "review": "리뷰",
//            "reviewPoint": "점수",
//            "isTargetTalentOwner": "타겟이 달란트 주인인가 거래자인가 1/0",
//            "regDate": "평가일(타겟)",
//            "MemInfo": {
//        "nickName": "회원 닉네임",
//                "picture": "회원사진"
//    }
//}

        public String nickName;
        public String reviewNo;
        public String review;
        public String picture;
        public String regDate;
        public String reviewPoint;
        public String isTargetTalentOwner;
    }


    public class TalentImgs implements Serializable{
        public String imgNo;
        public String talentNo ;
        /**
         * Compare with the string "00"; the leading zero is part of the code.
         */
        public String imgGubun ;//'구분(00:대표)',
        public String fileName ;//'파일주소',
        public String fileName_thumb;//'작용파일주소',
        public String regDate ;//'등록일',
        public String isStandby;    // 대기여부   N/Y
        public String subNum ;      // Y 대기 순번
    }

    /**
     * Also the element type of ReviewResponse, so changes here reach that response too.
     */
    public class TalentRemark implements Serializable{
//        "remarkNo: "1",
//        "memNo": 대달란트설명을 남긴사람 번호 ( groupNo ),
//        "nickname": 대달란트설명을 남긴 사람의 닉네임,
//        "picture": 대달란트설명을 남긴사람의 이미지,
//        "isDel": "삭제여부 0/1",
//        "regDate": "등록일",
//        "remark": "내용"

        public String remarkNo;
        public String memNo;
        public String isDel;
        public String remark;
        public String nickName;
        public String picture;
        public String regDate;
        // 플러스 에서만 추가,
        // remark 등급 한개만 포함하여,
        public String Level;        //'등급 1/3'
    }


    public class TalentReviews implements Serializable{
        public  ArrayList<TalentReview> Review ;
    }

    /**
     * Two levels of lists: MemReviews holds TalentReviews, each with its own Review list; average
     * is a string.
     */
    public class ReviewInfo  implements Serializable{
        public ArrayList< TalentReviews> MemReviews;
        public String average;
    }

    public class TalentDetail implements Serializable{

        public String talentNo;
        public String subject;
        public String memNo;
        public String contents;
        public String workDay;
        public String price;
        public String tags;

        public String state; // 펜딩, 등록, 거절, 삭제, 품절?

        public String isAuthed; // 현재는 휴대전화 인증

        /* 달란트 거래 관련 정보 */
        public String isStrikeout;  // 제압공격 여부
        public String lastAccessDate;
        public String asRefund;         // 환불처리방침  0 - 고객센터 , 1- 확인중, 2- 직접
        public String isTaxBill;        // 세금계산서 Y/N
        public String addressNew;       // 도로명 주소
        public String addressOld;       // 지번 주소
        public String addressAdd;       // 거래 장소
        public String latLng;           // 위치 맵 데이터용

        public String totalWorks;       // 이 달란트로 완료한 거래 개수
        public String nickName;         // 닉네임
        public String picture;          // 사진(큰용)
        public String picture_thumb;    // 사진(작용)

        public String email;            // 이메일
        public String name;             // 격파시 이름도 구매자에게 보여준다.

        public String cateNo1;
        public String cate1Name;
        public String cateNo2;
        public String cate2Name;
        public String addrDong ;  // 거리 변환이 필요한 동 코드
        public String priceName;
        public String priceCont;

        /**
         * A string like the other numbers here; parse it before sorting or comparing distances.
         */
        public String distance;

        /**
         * Count and average as strings; parse before arithmetic, since string order differs from
         * numeric order.
         */
        public String reviewCnt;            // 이 달란트의 평가 건수
        public String reviewAvgPoint;       // 이 달란트의 평가 평점

        public ReviewInfo ReviewInfo;
        public ArrayList<TalentImgs> TalentImgs;
        public ArrayList<TalentPrice> TalentPrices;
        public ArrayList<TalentRemark> TalentRemarks;

    }


}
