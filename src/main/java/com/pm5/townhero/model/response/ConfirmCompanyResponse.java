/*
 * Pairs a top-level memType with data typed ConfirmInfo.Company from the internal model.
 */
package com.pm5.townhero.model.response;

import com.pm5.townhero.model.internal.ConfirmInfo;

public class ConfirmCompanyResponse extends DefaultResponse {
    public String memType;

    public ConfirmInfo.Company data;
}
