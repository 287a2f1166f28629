/*
 * Holds a list of notification details. Each entry has an id, code, title, body, date, reference
 * id and URL scheme, all kept as strings.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class NotificationDetailResponse extends DefaultResponse {
    public ArrayList<NoticeDetail> data;

    public class NoticeDetail{

        public String notiID;
        public String code;
        public String title;
        public String body;
        public String inDate;
        public String refID;
        public String urlScheme;

    }
}
