/*
 * Holds one reply with a list of MemBaseInfo records and a separate pointIn string. All values are
 * kept as text.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class MemBaseInfoResponse extends DefaultResponse {

    public ArrayList<MemBaseInfo> data;
    /**
     * Belongs to the whole reply, not to each record.
     */
    public String pointIn;

    public class MemBaseInfo {
        public String memNo;
        public String nickName;
        public String mobileNo;
        public String email;
        public String addrDong;
        public String dongFullName;
        public String picture;
    }
}
