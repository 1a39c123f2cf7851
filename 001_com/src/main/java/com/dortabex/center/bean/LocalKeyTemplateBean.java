package com.dortabex.center.bean;

import java.io.Serializable;

public class LocalKeyTemplateBean implements Serializable {
    private String gameName;
    private boolean isChecked;
    private String joystickTemplateJson;
    private String packageName;
    private String templateName;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getJoystickTemplateJson() {
        return joystickTemplateJson;
    }

    public void setJoystickTemplateJson(String joystickTemplateJson) {
        this.joystickTemplateJson = joystickTemplateJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
