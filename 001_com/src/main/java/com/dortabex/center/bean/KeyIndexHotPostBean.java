/*
 * Holds a list of KeyPositionSquareBean rows, unlike KeyHotPostBean, which holds PostItemEntity
 * rows.
 */
package com.dortabex.center.bean;

import java.util.List;

/**
 * 按键首页热门资讯（首页在用）
 */

public class KeyIndexHotPostBean {
    private List<KeyPositionSquareBean> rows;

    public List<KeyPositionSquareBean> getRows() {
        return rows;
    }

    public void setRows(List<KeyPositionSquareBean> rows) {
        this.rows = rows;
    }
}
