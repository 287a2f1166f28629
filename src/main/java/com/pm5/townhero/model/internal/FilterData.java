/*
 * Three string filter settings, category, tax and sort, with no defaults.
 */
package com.pm5.townhero.model.internal;

public class FilterData {

    public String cate;
    public String tax;
    public String sort;
}
