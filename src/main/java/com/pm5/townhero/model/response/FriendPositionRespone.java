/*
 * Holds one position record under data: MemInfo, TargetInfo, a latLng string and a memo.
 */
package com.pm5.townhero.model.response;

import java.io.Serializable;

/**
 * 히어로 지도 유저 한명의 위치 정보 응답 데이터
 */

public class FriendPositionRespone extends DefaultResponse implements Serializable {
    public FriendPosition data;

    public class FriendPosition implements Serializable {
        /**
         * Inside FriendPosition a bare MemInfo or TargetInfo in an expression names the field, not
         * the type.
         */
        public MemInfo MemInfo;
        public TargetInfo TargetInfo;
        public String latLng;
        public String memo;
    }

    public class MemInfo implements Serializable {
        public String memNo;
        public String mobileNo;
        public String nickName;
        public String picture;
        public String picture_thumb;
        public String email;
    }

    /**
     * Same fields as MemInfo but a distinct type, so one cannot be assigned to the other.
     */
    public class TargetInfo implements Serializable {
        public String memNo;
        public String mobileNo;
        public String nickName;
        public String picture;
        public String picture_thumb;
        public String email;
    }
}
