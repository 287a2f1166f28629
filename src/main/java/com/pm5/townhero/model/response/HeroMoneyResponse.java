/*
 * Holds one Money record under data with total, totPoint and totMoney as String.
 */
package com.pm5.townhero.model.response;

public class HeroMoneyResponse extends DefaultResponse {

    public Money data;

    public class Money {
        public String total;
        public String totPoint;
        public String totMoney;
    }
}
