/*
 * Holds alert settings under data as String values and two lists; NotifyArea and NotifyCate also
 * serve as the item types of the area and category list responses.
 */
package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 설정 값 데이터
 */

public class AlertSettingsResponse extends DefaultResponse {
    public AlertSettings data;

    public class AlertSettings {
        public String isPushHelpReq;
        public String isPushTalent;
        public String isPushHero;
        public String isPushChat;

        public String isAnsimCall;
        public String isCall;
        public String callPossTime;

        public String isIntroSound;

        /**
         * Inside AlertSettings a bare NotifyArea in an expression names this field, not the type,
         * since Java prefers a variable over a type.
         */
        public ArrayList<NotifyArea> NotifyArea;
        public ArrayList<NotifyCate> NotifyCate;
    }

    public class NotifyArea implements Serializable {
        public String memNo;
        public String siNo;
        public String guNo;
        public String dongNo;
        public String areaNo;
        public String dongFullName;
    }

    public class NotifyCate {
        public String memNo;
        public String cateNo;
        public String cate1No;
        public String cate2No;
    }
}
