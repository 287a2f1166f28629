/*
 * Holds a response whose data combines three parts: a help request, payment information with a
 * list of payment records, and a talent detail typed from TalentDetailResponse. All scalar fields
 * are strings, so amounts such as price, fee and totalPrice need parsing before arithmetic.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class VolunteerTalentResponse extends DefaultResponse
{
	public VolunteerTalent data;

	public class VolunteerTalent
	{
		public HelpRequest helpRequest;
		public PaymentInfo paymentInfo;
		public TalentDetailResponse.TalentDetail talent;
	}
	
	public class HelpRequest
	{
		public String memNo;
		public String subject;
		public String contents;
		public String cateNo1;
		public String cateNo2;
		public String addrDong;
		public String latLng;
		public String tags;
		public String price;
		public String firstRegDate;
		public String state;
		public String priceCont;
		
		public String cate1Name;
		public String cate2Name;
	}
	
	public class PaymentInfo
	{
		public String buyNo;
		public String buyDoneDate;
		
		public ArrayList<TalentBuyPay> talentBuyPay;
	}
	
	/**
	 * Has the same fields as model.response.item.TalentBuyPay but is a separate nested type, so an
	 * instance of one cannot be assigned to the other.
	 */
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
}
