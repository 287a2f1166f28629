/*
 * One notification record with id, date, title, body, link scheme, code and reference; isRead
 * defaults to true.
 */
package com.pm5.townhero.model.internal;

public class NotificationDetailItem {
    public String notiID;
    public String inDate;
    public String title;
    public String body;
    public String urlScheme;
    public String code;
    public String refID;
    public boolean isRead = true;
}
