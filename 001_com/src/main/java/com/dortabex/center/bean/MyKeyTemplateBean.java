package com.dortabex.center.bean;

import java.io.Serializable;

public class MyKeyTemplateBean implements Serializable {
    private boolean isSelected;
    private String name;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }
}
