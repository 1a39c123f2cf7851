/*
 * Extends TcBaseData with the same three fields as TcGameListData: a list of OpenLightApp, a
 * context string and a hasNext flag that reads false until set.
 */
package com.dortabex.center.bean;

import java.util.List;

public class TcGameSearchData extends TcBaseData {

    private List<OpenLightApp> apps;
    private String context;
    private boolean hasNext;

    public List<OpenLightApp> getApps() {
        return apps;
    }

    public void setApps(List<OpenLightApp> apps) {
        this.apps = apps;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
