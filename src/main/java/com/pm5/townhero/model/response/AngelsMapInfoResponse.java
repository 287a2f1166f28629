/*
 * Holds one map entry under data: two Info records, a latLng string and a memo.
 */
package com.pm5.townhero.model.response;

/**
 * 히어로시 근처 히어로 위치 정보 응답 데이터
 */

public class AngelsMapInfoResponse extends DefaultResponse {
    public AngelsMap data;

    public class AngelsMap {
        public Info MemInfo;
        public Info TargetInfo;
        public String latLng;
        public String memo;
    }

    /**
     * MemInfo and TargetInfo share this type, so one handler can read either.
     */
    public class Info {
        public String memNo;
        public String mobileNo;
        public String nickName;
        public String picture;
        public String picture_thumb;
        public String email;
    }
}
