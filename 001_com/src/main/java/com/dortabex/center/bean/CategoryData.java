package com.dortabex.center.bean;

import java.io.Serializable;

public class CategoryData implements Serializable {
    private String id;
    private String typename;

    public String getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }
}
