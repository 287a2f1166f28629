/*
 * Groups three unread-state blocks under one data object: a list of push notification ids with a
 * top id, a chat flag, and two angel flags.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class NotificationResponse extends DefaultResponse{

    public Notification data;

    public class Notification
    {
        public FcmNoti FcmNotification;
        public Chat Chat;
        public Angel Angel;
    }

    public class FcmNoti
    {
        public String topID;
        public ArrayList<String> notiIDs;
    }
    public class Chat
    {
        /**
         * Kept as a string, unlike the boolean angel flags below.
         */
        public String hasUnreadChat ;
    }
    public class Angel
    {
        public boolean hasAngelOn;
        public boolean hasInvite ;
    }
}
