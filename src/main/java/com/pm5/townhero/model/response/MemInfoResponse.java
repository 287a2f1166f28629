package com.pm5.townhero.model.response;

/**
 * Does not extend DefaultResponse, so it carries none of the base response fields.
 */
public class MemInfoResponse {
    public String memNo;
    public String nickName;
    public String strikeOutCount;   //  '탈퇴로 인한 제압 공격수', '0-실제경고, 1-테스트용경고'
    public String strikeStartDate;   // '제압 공격 시작 d', '' = 제압 안당함'
    public String strikeEndDate;     // '제압 공격 종료 d',
}
