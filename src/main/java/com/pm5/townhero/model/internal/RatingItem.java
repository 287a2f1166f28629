/*
 * Serializable review record linking a talent, target member and purchase to review text, image
 * and point; reviewPoint is a String, while isSeller is a boolean that defaults to false.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class RatingItem implements Serializable {
    public String talentNo;
    public String subject;
    public String review;
    public String picture;
    public String reviewPoint;
    public String reviewNo;
    public String imgFileName;
    public String memNoTarget;
    public String isTargetTalentOwner;
    public String buyNo;
    public boolean isSeller;
}
