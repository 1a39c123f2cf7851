package com.dortabex.center.bean;

import java.io.Serializable;
import org.litepal.crud.LitePalSupport;

public class TcGameStatisticsBean extends LitePalSupport implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TcGameStatisticsBean() {
    }

    public TcGameStatisticsBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
