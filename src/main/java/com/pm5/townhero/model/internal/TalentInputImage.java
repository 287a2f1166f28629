/*
 * Image entry for talent input; isServer starts false and isStandby is kept as a string.
 */
package com.pm5.townhero.model.internal;

public class TalentInputImage {
    public String path;
    public String fileName;
    public String isStandby;
    public boolean isServer = false;
    public String memNo;
    public String imgNo;
}
