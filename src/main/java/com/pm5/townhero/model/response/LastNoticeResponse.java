/*
 * Holds one LastNotice under data with a topID and a notiIDs list.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class LastNoticeResponse extends DefaultResponse {
    public LastNotice data;

    public class LastNotice {
        public String topID;
        public ArrayList<String> notiIDs;
    }
}
