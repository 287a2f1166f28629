/*
 * Holds one sent message under data: session and message ids, member details, message text, date,
 * sendTime and notiBody, all as String.
 */
package com.pm5.townhero.model.response;

/**
 * 채팅 메시지 전송 응답 데이터
 */

public class ChatSendResponse extends DefaultResponse {
    public ChatSend data;

    public class ChatSend {
        public String type;
        public String sessionID;
        public String messageID;
        public String memNo;
        public String nickName;
        public String picture;
        public String message;
        public String date;
        public String code;
        public String sendTime;
        public String notiBody;
    }
}
