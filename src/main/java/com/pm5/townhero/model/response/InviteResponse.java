/*
 * Holds the Invite list under data with pointIn, pointRecomIn and inviteMsg kept outside the list
 * as String.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class InviteResponse extends DefaultResponse {
    public ArrayList<Invite> data;
    public String pointIn; //초대한 사람 point
    public String pointRecomIn;
    public String inviteMsg;

    public class Invite {
        public String memNo;
        public String inDate;
        public String email;
        public String nickName;
        public String picture_thumb;
    }
}
