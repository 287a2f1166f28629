package com.pm5.townhero.model.response;

/**
 * 히어로 위치를 수정한 결과 응답 데이터
 */

public class AngelsMapLocationResponse extends DefaultResponse {
    /**
     * The update result is a bare string, left for callers to interpret.
     */
    public String data;
}
