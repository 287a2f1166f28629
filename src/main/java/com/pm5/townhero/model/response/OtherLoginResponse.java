package com.pm5.townhero.model.response;

public class OtherLoginResponse extends DefaultResponse {
    /**
     * The payload is a bare string rather than an object, so there are no named fields to read.
     */
    public String data ; // 해당 sns jtoken

}
