package com.dortabex.center.bean;

import java.io.Serializable;

public class LogTagEntity implements Serializable {
    private boolean isSelected;
    private String text;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getText() {
        return text;
    }

    public LogTagEntity(String text, boolean isSelected) {
        this.text = text;
        this.isSelected = isSelected;
    }
}
