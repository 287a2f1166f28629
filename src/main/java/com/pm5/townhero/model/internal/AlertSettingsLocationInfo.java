/*
 * Serializable si/gu/dong location held as numeric codes plus their names, with a selection flag
 * that starts false.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class AlertSettingsLocationInfo implements Serializable {
    public boolean isSelect = false;
    public int si;
    public String siName;
    public int gu;
    public String guName;
    public int dong;
    public String dongName;
}
