/*
 * Groups banners under data by slot: one pupup banner and three lists, top, middle and bottom, all
 * of BannerResponse.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class BannersResponse extends DefaultResponse {
    public Banners data;

    public class Banners {
        public BannerResponse pupup;
        public ArrayList<BannerResponse> top;
        public ArrayList<BannerResponse> middle;
        public ArrayList<BannerResponse> bottom;
    }
}
