/*
 * Serializable holder for a single activeId string, which is null until setActiveId is called.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class ActiveInfo implements Serializable {

    private String activeId;

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }
}
