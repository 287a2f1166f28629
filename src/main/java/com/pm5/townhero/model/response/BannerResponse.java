/*
 * One banner item, without the code and msg of DefaultResponse, used by BannersResponse.
 */
package com.pm5.townhero.model.response;

public class BannerResponse {
    public String bannerNo;
    public String bannerName;
    public String imgMain;
    public String imgSub;
    public String position;
    public String linkUrl;
    public String info;
    public String viewCnt;
}
