/*
 * Base holding code, msg and ErrorMessage that most response classes here extend.
 */
package com.pm5.townhero.model.response;

public class DefaultResponse {
    public String code;
    public String msg;
    public String ErrorMessage;
}
