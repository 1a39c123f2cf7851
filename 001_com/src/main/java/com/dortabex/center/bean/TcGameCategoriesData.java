/*
 * Extends TcBaseData with a list of OpenGameCategoryInfo entries, read and replaced through a
 * plain getter and setter; the list starts null.
 */
package com.dortabex.center.bean;

import java.util.List;

public class TcGameCategoriesData extends TcBaseData {

    private List<OpenGameCategoryInfo> categories;

    public List<OpenGameCategoryInfo> getCategories() {
        return categories;
    }

    public void setCategories(List<OpenGameCategoryInfo> categories) {
        this.categories = categories;
    }
}
