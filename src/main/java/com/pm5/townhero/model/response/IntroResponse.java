/*
 * Holds IntroItem records under data; rankNo is a String, so "10" sorts before "2" unless parsed.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class IntroResponse extends DefaultResponse {
    public ArrayList<IntroItem> data;

    public class IntroItem {
        public String rankNo;
        public String fileName;
    }
}
