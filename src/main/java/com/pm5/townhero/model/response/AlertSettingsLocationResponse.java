package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 알람 설정 - 관심 지역 응답 데이터
 */

public class AlertSettingsLocationResponse extends DefaultResponse {
    /**
     * The item type is shared with AlertSettingsResponse, so editing NotifyArea changes this reply
     * too.
     */
    public ArrayList<AlertSettingsResponse.NotifyArea> data;
}
