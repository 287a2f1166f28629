/*
 * Holds one account record under data; its msg is separate from the msg inherited from
 * DefaultResponse.
 */
package com.pm5.townhero.model.response;

/**
 * 계좌 정보로 응답 데이터
 */

public class AccountResponse extends DefaultResponse {
    public Account data;

    public class Account {
        public String accNo;
        public String accBankNo;
        public String accOwner;
        public String title;
        public String msg;
        public String reqVol;
    }
}
