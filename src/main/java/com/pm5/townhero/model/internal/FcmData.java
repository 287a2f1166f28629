/*
 * Flat holder of string fields for one message payload, covering text, sender, chat, purchase and
 * link data. Every value is a String, including price, badge and buyCnt, so callers parse any
 * numbers themselves.
 */
package com.pm5.townhero.model.internal;

public class FcmData {
    public String message;
    public String title;
    public String type;
    public String code;
    public String subject;
    public String picture;
    public String name;
    public String date;
    public String refID;

    public String price;
    public String fileName_thumb;
    public String notificationBody;
    public String img;
    public String nickName;
    public String messageID;
    public String imgFileName;
    public String urlScheme;
    public String sessionID;
    /**
     * Kept as one plain String beside the single messageID, not as a list.
     */
    public String messageIDs;
    public String email;
    public String memNo;
    public String isInchatBuy;
    public String notiBody;
    public String body;
    public String badge;

    /**
     * Kept as text; no parsing or format is applied here.
     */
    public String sendTime;


    public String priceCont;        //요구사항 내용
    public String fileName;         //파일 사진
    public String mediaType;
    public String priceName;        //상품명
    public String workDay;          //기간
    public String buyCnt;           //구매 수량
    public String talentNo;         //재능번호
}
