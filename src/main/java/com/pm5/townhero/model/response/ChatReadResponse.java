/*
 * Holds one ChatRead record under data whose messageIDs list can name several messages in one
 * sessionID.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 채팅 읽음 처리 응답 데이터
 */

public class ChatReadResponse extends DefaultResponse {
    public ChatRead data;

    public class ChatRead {
        public String type;
        public ArrayList<String> messageIDs;
        public String date;
        public String sessionID;
        public String code;
        public String notiBody;
    }
}
