/*
 * Serializable holder for one configuration string, the top topics name, which is null until set.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class AppConfigData implements Serializable {
    private String topTopicsName;
    public String getTopTopicsName() {
        return topTopicsName;
    }

    public void setTopTopicsName(String topTopicsName) {
        this.topTopicsName = topTopicsName;
    }
}
