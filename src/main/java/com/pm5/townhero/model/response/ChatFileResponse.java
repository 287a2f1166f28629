/*
 * Holds one file message under data: session and message ids, member details, fileName and
 * fileName_thumb, and mediaType, all as String.
 */
package com.pm5.townhero.model.response;

/**
 * 채팅방  파일 전송 응답 데이터
 */

public class ChatFileResponse extends DefaultResponse  {
    public ChatFile data;

    public class ChatFile {
        public String type;
        public String sessionID;
        public String messageID;
        public String memNo;
        public String nickName;
        public String picture;
        public String date;
        /**
         * Separate from the code inherited from DefaultResponse.
         */
        public String code;
        public String fileName;
        public String fileName_thumb;
        public String notiBody;
        public String mediaType;
    }
}
