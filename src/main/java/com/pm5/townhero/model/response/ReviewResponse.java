/*
 * Returns a list of remarks typed as TalentDetailResponse's TalentRemark.
 */
package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class ReviewResponse extends DefaultResponse {
    public ArrayList<TalentDetailResponse.TalentRemark> data;
}
