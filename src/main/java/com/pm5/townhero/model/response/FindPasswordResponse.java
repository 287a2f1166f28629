package com.pm5.townhero.model.response;

/**
 * 패스워드 찾기 응답 데이터
 */

public class FindPasswordResponse {
    /**
     * Does not extend DefaultResponse, so this reply has no ErrorMessage field.
     */
    public String code;
    public String msg;
}
