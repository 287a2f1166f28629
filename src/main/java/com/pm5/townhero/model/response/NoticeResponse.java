package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * Does not extend DefaultResponse, unlike its siblings, so no base response fields are read here.
 */
public class NoticeResponse{
    public ArrayList<NoticeList> data;

    public class NoticeList {
//      {
//        "category": "이벤트",       이벤트 1 공지사항 2 프로모션 3
//                "image": "",        이벤트시 Path
//                "contents": "테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트",   내용
//                "date": "2019.06.29",     게시 날짜
//                "time": "오전 9:30"       게시 시간
//    }
        public String category;
        public String image;
        public String contents;
        public String date;
        public String time;
    }
}
