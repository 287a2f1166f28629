/*
 * Holds a list of member reviews. Each entry carries its text, score and date along with the
 * author's number, nickname and picture, all as strings.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class MemberReviewResponse extends DefaultResponse {
    public ArrayList<MemberReview> data;

    public class MemberReview{
        public String memNo;
        public String review;
        public String reviewPoint;
        public String regDate;
        public String nickName;
        public String picture;
    }
}
