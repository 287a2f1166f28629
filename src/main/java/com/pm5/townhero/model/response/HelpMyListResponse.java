/*
 * Holds the list of Help records under data, a Help type distinct from the ones in
 * HelpListResponse and ChoiceHelpResponse, with applicant and imgFileName fields they lack.
 */
package com.pm5.townhero.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HelpMyListResponse extends DefaultResponse {
    public ArrayList<Help> data;

    public class Help implements Serializable {
        public String helpReqNo;
        public String applicant;
        public String firstRegDate;
        public String price;
        public String state;
        public String subject;
        public String limitDate;
        public String cate1Name;
        public String cate2Name;
        public String cateNo1;
        public String cateNo2;
        public String imgFileName;
        public String addrDong;
    }
}
