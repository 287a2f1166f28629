/*
 * Lists sale-side ratings. It reuses RatingBuyResponse's Talent and Review types, so buy and sale
 * entries share one shape.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class RatingSaleResponse extends DefaultResponse {
    public ArrayList<RatingSale> data ;

    public class RatingSale
    {
        public String buyNo ;// '달란트 구매번호'
        public String buyer ;  //구매자 ID.

        public RatingBuyResponse.Talent Talent ;

        public ArrayList<RatingBuyResponse.Review> Review ;

    }
}
