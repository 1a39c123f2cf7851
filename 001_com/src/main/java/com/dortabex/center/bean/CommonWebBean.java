/*
 * Serializable page request made of a URL and a flag for showing the bar.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class CommonWebBean implements Serializable {
    private String url;
    /**
     * Starts true, so the bar shows unless setShowBar(false) is called.
     */
    private boolean isShowBar = true;

    public boolean isShowBar() {
        return isShowBar;
    }

    public void setShowBar(boolean showBar) {
        isShowBar = showBar;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
