/*
 * One multipart entry: a name, a text value and a file path, all strings.
 */
package com.pm5.townhero.model.internal;

public class MultiPartItem {
    public String name;
    public String value;
    public String filePath;
}
