package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 거래 취소 사유 목록 응답 데이터
 */

public class CancelReasonResponse extends DefaultResponse {
    public ArrayList<CancelReason> data;

    public class CancelReason {
        /**
         * reasonNo is text, so it sorts and compares as a string unless parsed first.
         */
        public String reasonNo;
        public String reason;
    }
}
