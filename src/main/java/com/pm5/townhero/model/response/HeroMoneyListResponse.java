/*
 * Holds the entry list under data.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class HeroMoneyListResponse extends DefaultResponse {
    public ArrayList<List> data;

    /**
     * Named List, so inside this class java.util.List must be written out in full.
     */
    public class List {
        public String memNo;
        public String pointNo;
        public String getDate;
        public String getPosObjNo;
        public String getPosition;
        public String getVol;
        public String getComment;
        public String moneyNo;
    }
}
