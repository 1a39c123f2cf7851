/*
 * Extends TcBaseData with a map from string keys to Integer values, exposed through plain
 * accessors.
 */
package com.dortabex.center.bean;

import java.util.Map;

public class TcAppType extends TcBaseData {

    private Map<String, Integer> appTypes;

    public Map<String, Integer> getAppTypes() {
        return appTypes;
    }

    public void setAppTypes(Map<String, Integer> appTypes) {
        this.appTypes = appTypes;
    }

}
