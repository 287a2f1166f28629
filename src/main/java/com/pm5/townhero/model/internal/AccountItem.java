/*
 * Plain mutable holder for three account fields, with no logic or validation.
 */
package com.pm5.townhero.model.internal;

public class AccountItem {
    public String accBankNo;
    public String accNo;
    public String accOwner;

}
