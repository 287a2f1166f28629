package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeSettingResponse extends DefaultResponse {
    public Notice data;

    /**
     * Static nested classes, so they can be created without an enclosing NoticeSettingResponse.
     */
    public static class Notice{
        public ArrayList<NotifyArea> NotifyArea;
        /**
         * The end time may read "24:00", which java.time.LocalTime cannot parse; handle it before
         * converting.
         */
        public String callPossTime;     // 전화 받을 시간,
        // "10:00 ~ 24:00",
        public String isCall;           // 전화받기 설정 ,
        // N:전화안받기, M:내지역만, A:모든전화
        public String isPushHelpReq;    // 요청상세 알림 수신 설정,
        // A: 전체, M:핸즈업(내가 매치된 요청), N:받지않음
        public String isPushHero;       // 스파이더맨 알림 수신 설정,
        // A: 전체, M:핸즈업(내가 매치된 요청), N:받지않음
        public String isIntroSound;     // 스파이더맨 소리 알림 설정,
        // A: 전체, M:핸즈업(내가 매치된 요청), N:받지않음
        public String isAnsimCall;      // 부재중 알림 설정', // Y:받기,  N:받지않음
        public String isPushChat;       // 채팅 알림 설정', // Y:받기,  N:받지않음
        public String isPushTalent;     // 북마크 달란트 가격변경 수신 설정 // Y:받기,  N:받지않음
    }

    /**
     * Serializable and static, so a serialized copy carries no outer response instance.
     */
    public static class NotifyArea implements Serializable{
        public String areaNo;       // 지역 번호(버퍼링 테이블 번호),
        public String memNo;        // 회원번호,
        public String siNo;         // 시 정보 번호,
        public String guNo;         // 구 정보 번호,
        public String dongNo;       // 동 정보 번호,
        public String dongFullName; // 지역 전체 정보"
    }
}
