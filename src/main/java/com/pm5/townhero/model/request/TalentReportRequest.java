/*
 * Report payload with a subject, contents and a gallery of attachment paths and types.
 */
package com.pm5.townhero.model.request;

import java.util.ArrayList;

public class TalentReportRequest {

    public String subject;
    public String contents;

    public ArrayList<Gallery> gallery;

    public static class Gallery{
        public String path;
        public String type;
    }
}
