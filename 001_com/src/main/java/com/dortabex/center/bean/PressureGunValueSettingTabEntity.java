package com.dortabex.center.bean;

import java.io.Serializable;

public class PressureGunValueSettingTabEntity implements Serializable {
    private String id;
    private boolean isSelected;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
