/*
 * Holds a list of PostItemEntity rows, which stays null until setRows is called.
 */
package com.dortabex.center.bean;

import java.util.List;

/**
 * 按键首页热门咨询实体
 */

public class KeyHotPostBean {
    private List<PostItemEntity> rows;

    public List<PostItemEntity> getRows() {
        return rows;
    }

    public void setRows(List<PostItemEntity> rows) {
        this.rows = rows;
    }
}
