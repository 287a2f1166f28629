package com.pm5.townhero.model.response;

/**
 * 알람 설정 데이터 추가, 수정, 삭제 확인 응답 값
 */

public class AlertSettingsSelectResponse extends DefaultResponse {
    /**
     * The result comes back as plain text in data, and nothing here parses it.
     */
    public String data;
}
