/*
 * Serializable purchase summary for a talent; buyCnt and price are ints and default to 0, while
 * the ids and text fields stay strings.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class TalentBuyItem implements Serializable {
    public String code;
    public int buyCnt;
    public String messageID;
    public String workDay;
    public int price;
    public String memNo;
    public String priceCont;
    public String priceName;
    public String subject;
    public String talentNo;
    public String buyNo;
}
