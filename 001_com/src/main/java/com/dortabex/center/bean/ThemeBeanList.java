/*
 * Wraps a list of theme entries as rows. The list is null until setRows stores a reference owned
 * by the caller.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.util.List;

public class ThemeBeanList extends CommonItemType {
    private List<ThemeBean> rows;

    public List<ThemeBean> getRows() {
        return rows;
    }

    public void setRows(List<ThemeBean> rows) {
        this.rows = rows;
    }
}
