/*
 * Serializable category entry holding first- and second-level numbers and names, a file name, a
 * combined number, a type and a check flag that starts false.
 */
package com.pm5.townhero.model.internal;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    public String cate1No;
    public String cate1Name;
    public String cate1fileName;
    public String cate2No;
    public String cate2Name;
    public String cateNo;
    public String type;
    public boolean isCheck = false;
}
