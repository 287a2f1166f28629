/*
 * Holds a chat session's entries: sessionID, the MatchUser, the ChatList items under data and a
 * PointPolicy, with each ChatList carrying one ChatListMessage.
 */
package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 채팅방 목록 응답 데이터
 */

public class ChatListResponse extends DefaultResponse {
    public String sessionID;
    /**
     * Inside this class a bare MatchUser or PointPolicy in an expression names the field, since
     * Java prefers a variable over a type.
     */
    public MatchUser MatchUser;
    public ArrayList<ChatList> data;
    public PointPolicy PointPolicy;

    /**
     * An inner class, unlike the static nested ones below, so it needs an enclosing
     * ChatListResponse instance to be created.
     */
    public class PointPolicy implements Serializable {
        public String pointReview;
        public String pointReviewPosting;
    }

    public static class MatchUser implements Serializable {
        public String memNo;
        public String nickName;
        public String picture;
        public String picture_thumb;
    }

    /**
     * All values, including reviewPoint and timeStamp, are String, so sorting by them compares
     * text: "10" sorts before "9" unless parsed.
     */
    public static class ChatList implements Serializable {
        public String reviewNo;
       public String reviewPoint;
       public String review;
       public String regDate;
       public String cancelReason;
       public String MessageID;
        public ChatListMessage Message;
        public String buyNo;
        public String isInchatBuy;
        public String isRead;
        public String date;
        public String memNo;
        public String code;
        public String purchaseDate;
        public String timeStamp;
    }

    public static class ChatListMessage implements Serializable {
        public String talentNo;
        public String imgFileName;
        public String memNo;
        public String subject;
        public String message;
        public String price;
        public String priceCont;
        public String priceName;
        public String buyCnt;
        public String fileName; //상품 파일 이름
        public String fileName_thumb; //상품 파일 썸네일 이름
        public String mediaType; //비디오인지 아닌지 구분
        public String workDay;
    }
}
