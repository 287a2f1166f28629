/*
 * Holds a list of Volunteer records under data, each linking a help request and a talent through
 * helpReqNo and talentNo.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class HelpRequestVolunteerListResponse extends DefaultResponse {
    public ArrayList<Volunteer> data;

    public class Volunteer {
        public String helpReqNo;
        public String memNo;
        public String talentNo;
        public String firstRegDate;
        public String finishedDate;
        public String subject;
        public String imgFileName;
        public String state; //거래자 본인의
        public String new_state; //상대방의
        /**
         * Separate from state and new_state above.
         */
        public String helpReqState;
        public String priceName;
        public String price;
    }
}
