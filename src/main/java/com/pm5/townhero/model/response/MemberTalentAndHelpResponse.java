package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class MemberTalentAndHelpResponse extends DefaultResponse {
    public ArrayList<MemberTalentAndHelp> data;

    /**
     * objectNo points to a talent or a request depending on gubun, so read gubun first.
     */
    public class MemberTalentAndHelp{
//       "objectNo": 달란트/요청 번호
//               "subject": 달란트/요청 제목,
//       "gubun": 구분 값
//               "Img": "달린트/요청 메인 이미지",
//               "cateNo1": "대분류 번호",
//               "cate1Name": "대분류 이름",
//               "cateNo2": "소분류 번호",
//               "cate2Name": "소분류 이름",
//               "addrDong": "회원 대표 지역",
//               "price": "달란트/요청 가격"
        public String objectNo;
        public String subject;
        /**
         * Compare as strings: "0" marks a talent and "1" a request, so one list mixes both kinds.
         */
        public String gubun;     // 0일경우 달란트 /  1일경우 요청
        public String Img;
        public  String cateNo1;
        public  String cate1Name;
        public  String cateNo2;
        public  String cate2Name;
        public  String addrDong;
        public  String price;

    }
}
