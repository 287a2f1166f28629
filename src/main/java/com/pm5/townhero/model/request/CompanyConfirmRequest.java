package com.pm5.townhero.model.request;

public class CompanyConfirmRequest {

    public String comFormType;
    public String businessNo;
    public String ceoName;

    public String memType;
    /**
     * isCompanyCheck and isNameCheck are strings, not booleans; the accepted values aren't fixed
     * here.
     */
    public String isCompanyCheck;   //사업자 진위성 확인여부
    public String comName;          //상호명
    public String comAddress;       //업체 주소

    public String comBusiType;      //업종
    public String uptae;            //업태
    public String upjong;

    public String damdangName;      //담당자명
    public String damdangTel;
    public String damdangEmail;
    /**
     * The two fileName_ fields hold file names for the certificate and passbook copies.
     */
    public String fileName_comLiceCopy;  //사업자등록증

    public String fileName_comAccCopy;   //사업자통장
    public String isNameCheck;      //예금주 진위성 확보여부
    public String accNo;

    public String accBankNo;        //은행명
    public String accOwner;         //예금주(담당자명)
}
