/*
 * Serializable si/gu/dong area with numeric codes, names and a type string, filled either field by
 * field or through the six-argument constructor.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class AreaItem implements Serializable {

    public int si;
    public String siName;
    public String type;
    public int gu;
    public String guName;
    public int dong;
    public String dongName;

    /**
     * Leaves the codes at 0 and the names null; it has to be written out because declaring the
     * other constructor removes Java's implicit one.
     */
    public AreaItem() {
    }

    /**
     * Sets every field except type, which stays null.
     */
    public AreaItem(int si, String siName, int gu, String guName, int dong, String dongName) {
        this.si = si;
        this.siName = siName;
        this.gu = gu;
        this.guName = guName;
        this.dong = dong;
        this.dongName = dongName;
    }
}
