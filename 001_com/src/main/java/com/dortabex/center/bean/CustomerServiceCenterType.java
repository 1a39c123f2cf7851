package com.dortabex.center.bean;

import java.io.Serializable;

public class CustomerServiceCenterType implements Serializable {
    private int typeId;
    private String typeName;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
