/*
 * Holds the message list under data, each ChatRoom with one ChatRoomMessage, plus a hasUnreadChat
 * flag kept outside data.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 채팅 메시지 목록 응답 데이터
 */

public class ChatRoomResponse extends DefaultResponse {
    public ArrayList<ChatRoom> data;
    /**
     * A String, not a boolean, so checks must compare its text.
     */
    public String hasUnreadChat;

    public class ChatRoom {
        public String isRead;
        public ChatRoomMessage Message;
        public String date;
        public String memNo;
        public String  code;
        public String msgMemNo;
        public String nickName;
        public String picture;
        public String MessageID;
        public String SessionID;
        public String cnt;
    }

    /**
     * Same first nine fields as ChatListResponse.ChatListMessage but a separate type, so values
     * must be copied across field by field.
     */
    public class ChatRoomMessage {
        public String talentNo;
        public String imgFileName;
        public String memNo;
        public String subject;
        public String message;
        public String price;
        public String priceCont;
        public String priceName;
        public String buyCnt;
    }
}
