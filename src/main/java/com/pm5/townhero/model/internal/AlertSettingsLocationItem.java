/*
 * Serializable alert location tied to a member, with si, gu, dong and area numbers stored as
 * strings, plus a full dong name.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class AlertSettingsLocationItem implements Serializable {
    public String memNo;
    public String siNo;
    public String guNo;
    public String dongNo;
    public String dongFullName;
    public String areaNo;
    public boolean isAddBtn = false;
}
