/*
 * Top-level envelope, not a DefaultResponse; Result stays a raw Gson JsonObject, so its members
 * must be read by key.
 */
package com.pm5.townhero.model.response;

import com.google.gson.JsonObject;

public class BaseResponse {
    public Version version;
    public String X_HERO;
    public MemInfoResponse MemInfo;
    public JsonObject Result;

    public static class Version {
        public String android;
    }
}
