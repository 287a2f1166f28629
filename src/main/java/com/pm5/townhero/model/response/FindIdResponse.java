package com.pm5.townhero.model.response;

import java.util.ArrayList;

/**
 * ID 찾기결과 응답 데이터
 */

public class FindIdResponse extends DefaultResponse {
    /**
     * May hold several IDs, and stays null, not empty, when never filled.
     */
    public ArrayList<String> data;
}
