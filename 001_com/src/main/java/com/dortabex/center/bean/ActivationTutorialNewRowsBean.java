/*
 * Wrapper whose single rows field holds one ActivationTutorialNewBean, null until set.
 */
package com.dortabex.center.bean;

public class ActivationTutorialNewRowsBean {
    private ActivationTutorialNewBean rows;

    public ActivationTutorialNewBean getRows() {
        return rows;
    }

    public void setRows(ActivationTutorialNewBean rows) {
        this.rows = rows;
    }
}
