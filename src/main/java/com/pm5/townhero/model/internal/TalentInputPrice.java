/*
 * One price option being entered: name, number, payment, work and content strings, plus two flags.
 */
package com.pm5.townhero.model.internal;

public class TalentInputPrice {
    public String name;
    public String number;
    public String payment;
    public String work;
    public String content;
    public boolean isServer = false;
    public String isStandby;
}
