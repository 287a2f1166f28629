/*
 * Flat record for one payment: every field is a public String, including amounts and counts such
 * as price, fee, totalPrice and buyCnt, so readers must parse them before computing.
 */
package com.pm5.townhero.model.response.item;

public class TalentBuyPay
{
	public String payNo;
	public String payDate;
	public String payWay;
	public String buyDate;
	public String price;
	public String outPoint;
	public String payedMoney;
	public String outMoney;
	public String inPoint;
	public String bankName;
	public String ourAccRealNo;
	public String ourAccVirtualNo;
	public String ourAccOwner;
	public String ourAccInLimitDate;
	public String memMobileNo;
	public String memEmail;
	public String memCashReceipt;
	public String memAccRealNo;
	public String memAccOwner;
	public String workDay;
	public String OID;
	public String buyCnt;
	public String totalPrice;
	public String priceCont;
	public String priceName;
	public String fee;
}
