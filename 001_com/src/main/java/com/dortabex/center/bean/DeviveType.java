package com.dortabex.center.bean;

import java.io.Serializable;

public class DeviveType implements Serializable {
    private boolean isSelected;
    private String typeName;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
