package com.pm5.townhero.model.response;

/**
 * The payload is a bare string, not an object, so it has no named fields.
 */
public class TelResponse extends DefaultResponse{
    public String data ; // 응답으로 오는 전화번호

}
