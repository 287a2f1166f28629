/*
 * Holds one ReceiveAngel record under data; its code field is separate from the code inherited
 * from DefaultResponse.
 */
package com.pm5.townhero.model.response;

/**
 * 히어로 지도 수신 설정 응답 데이터
 */

public class AngelsReceiveResponse extends DefaultResponse {
    public ReceiveAngel data;

    public class ReceiveAngel {
        public String memNo;
        public String name;
        public String email;
        public String type;
        public String code;
    }
}
