package com.dortabex.center.bean;

import java.io.Serializable;

public class ShuoyouLable implements Serializable {
    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
