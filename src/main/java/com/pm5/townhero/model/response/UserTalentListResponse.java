/*
 * Holds a response whose data is a list of entries, each combining member fields, talent fields
 * and two nested lists for price options and images. Every scalar, including price, distance and
 * review counts, is a String left for callers to parse.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class UserTalentListResponse extends DefaultResponse
{
	public ArrayList<UserTalent> data;

	public class UserTalent
	{
		public String memNo;	
		public String name;
		public String nickName;
		public String email;
		public String picture;
		
		/**
		 * Price option and image lists for this entry; each element repeats talentNo.
		 */
		public ArrayList<UserTalentPrice> talentPrices;
		public ArrayList<UserTalentImage> talentImgs;
		
		public String talentNo;
		public String subject;
		public String priceCont;
		public String price;
		
		public String distance;
		public String addrDong;
		public String latLng;
		public String reviewAvgPoint;
		public String reviewCnt;
		
		public String priceName;
	}
	
	public class UserTalentPrice
	{
		public String priceNo;
		public String talentNo;
		public String priceCont;
		public String price;
		public String workDay;
		public String priceName;	
	}
	
	public class UserTalentImage
	{
		public String imgNo;
		public String talentNo;
		public String imgGubun;
		public String subNum;
		public String fileName_thumb;
		public String fileName;
		public String regDate;
	}
	
}
