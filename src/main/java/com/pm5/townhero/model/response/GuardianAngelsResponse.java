/*
 * Holds an Angel status object beside the Request list in data.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 히어로 지도 정보 응답 데이터
 */

public class GuardianAngelsResponse extends DefaultResponse {
    public Angel Angel;
    public ArrayList<Request> data;

    public class Angel {
        /**
         * Real booleans, false when never set, unlike the String flags such as isNowAngel in
         * Request.
         */
        public boolean hasAngelOn;
        public boolean hasInvite;
    }

    public class Request {
        public String angelNo;
        public String memNo;
        public String nickName;
        public String picture;
        public String state;
        public String isNowAngel;
        public String email;
        public String memNoAngel;
    }
}
