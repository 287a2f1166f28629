package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class RecentTradeResponse extends DefaultResponse {
    public ArrayList<Trade> data;

    /**
     * A member entry with display fields only; no trade details are included.
     */
    public class Trade{
        public String memNo;         // 6'회원 번호 ( groupNo )'
        public String nickName;      // '회원 닉네임'
        public String email;         // '회원 이메일'
        public String picture;
    }
}
