package com.dortabex.center.bean;

import java.io.Serializable;

public class PressureGunValueSettingTabEntity implements Serializable {
    private String id;
    private boolean isSelected;
    private String text;

    public String getId() {
        return id;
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

    public PressureGunValueSettingTabEntity(String text, String id) {
        this.text = text;
        this.id = id;
    }
}
