/*
 * Names one chat file by its path and a type string.
 */
package com.pm5.townhero.model.request;

public class ChatFileMessageRequest {

    public String type;
    public String path;
}
