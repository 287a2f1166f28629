package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class RefundListResponse extends DefaultResponse {
    public ArrayList<List> data;

    /**
     * Named List, so inside this file List means this class, and java.util.List needs its full
     * name.
     */
    public class List{
        public String reqDate;          // '환불 요청 일자',
        public String doneDate;         // '환불 지급 일자',
        public String state;            // '환불 상태 명',
        public String bank;             // '은행명',
        public String accOwner;         // '예금주',
        public String accNo;            // '계좌번호',
        public String reqVol;          // '환불 요청 액',
    }
}
