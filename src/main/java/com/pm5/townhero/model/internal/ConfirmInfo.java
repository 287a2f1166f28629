/*
 * Holds one confirmation payload in data, where memType sits beside an individual block and a
 * company block. Nothing here links memType to which block is filled, so a reader should
 * null-check whichever block it uses.
 */
package com.pm5.townhero.model.internal;

public class ConfirmInfo {
    public Confirm data;

    /**
     * Carries the member type and both possible info blocks.
     */
    public static class Confirm{
        public String memType;
        public Individual memberInfo;
        public Company companyInfo;
    }


    /**
     * Person details: name, mobile number, and a real-name confirmation value and date, all kept
     * as strings.
     */
    public static class Individual{
        public String name;
        public String mobileNo;
        public String realConfValue;
        public String realConfDate;
    }


    /**
     * Business details, including approval dates, state, rejection reasons, the same three account
     * fields as AccountItem, and copies of license and account documents, all strings.
     */
    public static class Company{
        public String businessNo;
        public String ceoName;
        public String uptae;

        public String upjong;
        public String comName;
        public String comBusiType;
        public String comFormType;

        public String comAddress;
        public String damdangName;
        public String damdangTel;

        public String damdangEmail;
        public String apprReqDate;
        public String apprDoneDate;

        public String accBankNo;
        public String accNo;
        public String accOwner;

        public String state;
        public String rejectReason;
        public String rejectReasonAdd;

        public String comAccCopy;
        public String comLiceCopy;
    }

}
