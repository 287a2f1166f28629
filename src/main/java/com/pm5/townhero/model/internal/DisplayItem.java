/*
 * Mutable pair of integer width and height, both zero until set.
 */
package com.pm5.townhero.model.internal;

public class DisplayItem {
    public int width;
    public int height;
}
