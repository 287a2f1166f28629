/*
 * Generic request envelope of five strings: cmd, type, data, url and jsonData.
 */
package com.pm5.townhero.model.request;

public class BaseRequest {
        public String cmd;
        public String type;
        public String data;
        public String url;
        public String jsonData;
}
