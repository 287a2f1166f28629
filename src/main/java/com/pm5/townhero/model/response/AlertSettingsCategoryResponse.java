package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * 알람 설정 - 관심 카테고리로 응답 데이터
 */

public class AlertSettingsCategoryResponse extends DefaultResponse {
    /**
     * Reuses NotifyCate from AlertSettingsResponse, so changing that type changes this reply too.
     */
    public ArrayList<AlertSettingsResponse.NotifyCate> data;
}
