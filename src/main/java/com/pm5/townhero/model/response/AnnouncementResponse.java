/*
 * Holds a paged list under data: totalRow and totalPage counts and a board list of entries.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 소식 제목 목록 응답 데이터
 */

public class AnnouncementResponse extends DefaultResponse {
    public boards data;

    public class boards {
        public int totalRow;
        public int totalPage;
        public ArrayList<board> board;
    }

    public class board {
        /**
         * int fields stay 0 when never assigned.
         */
        public int NUMBER;
        public int idx;
        public String category;
        public String subject;
        public String regDate;
    }
}
