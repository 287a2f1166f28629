/*
 * Holds one event record under data with ids, member details, a date, notiBody and cancelReson,
 * all as String; data.code is separate from the code inherited from DefaultResponse.
 */
package com.pm5.townhero.model.response;

/**
 * 거래 진행 상태 변화 응답 데이터
 */

public class BuyStateChangeResponse extends DefaultResponse {
    public BuyStateChange data;

    public class BuyStateChange {
        public String type;
        public String refID;
        public String buyNo;
        public String sessionID;
        public String messageID;
        public String memNo;
        public String nickName;
        public String picture;
        public String date;
        public String code;
        public String notiBody;
        public String cancelReson;
    }
}
