/*
 * Serializable image reference with full and thumbnail file names, an id and imgGubun; type starts
 * true.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String fileName;
    public String fileName_thumb;
    public String id;
    public String imgGubun;
    public boolean type = true;
}
