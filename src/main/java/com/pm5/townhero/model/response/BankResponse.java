/*
 * Holds the bank list under data; each Bank pairs a bankNo with a bankName.
 */
package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 은행 번호 정보 응답 데이터
 */

public class BankResponse extends DefaultResponse {
    public ArrayList<Bank> data;

    public class Bank implements Serializable {
        public String bankNo;
        public String bankName;
    }
}
