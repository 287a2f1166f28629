/*
 * Carries a single String in data beside the inherited code and msg.
 */
package com.pm5.townhero.model.response;

public class JoinCheckResponse extends DefaultResponse {
    public String data;
}
