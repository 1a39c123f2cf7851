/*
 * Extends TcBaseData with a list of BTAppUpdateInfoItem entries, exposed through a plain getter
 * and setter.
 */
package com.dortabex.center.bean;

import java.util.List;

public class TcAppUpdateInfo extends TcBaseData {

    private List<BTAppUpdateInfoItem> apps;

    public List<BTAppUpdateInfoItem> getApps() {
        return apps;
    }

    public void setApps(List<BTAppUpdateInfoItem> apps) {
        this.apps = apps;
    }

}
