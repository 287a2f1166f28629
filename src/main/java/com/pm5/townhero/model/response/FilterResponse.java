/*
 * Holds one Filter under data with schCate, schDistance and schSort, each a String.
 */
package com.pm5.townhero.model.response;

/**
 * 히어로 상세 필리터 응답 데이터
 */

public class FilterResponse extends DefaultResponse {
    public Filter data;
    public class Filter{
        public String schCate;
        public String schDistance;
        public String schSort;
    }
}
