/*
 * Customer-center inquiry with email, title and contents; gallery lists attachments as path and
 * type pairs.
 */
package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class CustomerCenterRequest {

    public String email;
    public String title;
    public String contents;
    public ArrayList<Gallery> gallery;
    public static class Gallery{
        public String path;
        public String type;
    }
}
