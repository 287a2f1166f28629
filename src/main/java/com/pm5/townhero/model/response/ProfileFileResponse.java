/*
 * Carries a single string as data, with no nested record.
 */
package com.pm5.townhero.model.response;

public class ProfileFileResponse extends DefaultResponse{
    public String data ;

}
