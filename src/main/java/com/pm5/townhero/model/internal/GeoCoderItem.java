/*
 * Serializable result holding an old-style address, a new-style address and a dong name.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class GeoCoderItem implements Serializable {
    public String oldAddress;
    public String newAddress;
    public String dong;
}
