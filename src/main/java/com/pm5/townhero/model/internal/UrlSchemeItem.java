/*
 * Serializable link holder with url, member number, type and scheme strings.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class UrlSchemeItem implements Serializable {
    public String url;
    public String memNo;
    public String type;
    public String scheme;
}
