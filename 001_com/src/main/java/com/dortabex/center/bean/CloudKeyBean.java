package com.dortabex.center.bean;

import java.io.Serializable;

public class CloudKeyBean implements Serializable {
    private String acronym;
    private String authorName;
    private String gameName;
    private int gameType;
    private String icon;
    private boolean inUse;
    private boolean isChecked;
    private boolean isSelected;
    private int isSelf;
    private long modifyTime;
    private String packName;
    private String template;
    private String templateId;
    private String templateMd5;
    private String templateName;

    public String getAcronym() {
        return acronym;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getGameName() {
        return gameName;
    }

    public int getGameType() {
        return gameType;
    }

    public String getIcon() {
        return icon;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPackName() {
        return packName;
    }

    public String getTemplate() {
        return template;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateMd5() {
        return templateMd5;
    }

    public void setTemplateMd5(String templateMd5) {
        this.templateMd5 = templateMd5;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public CloudKeyBean() {
    }

    public CloudKeyBean(String templateId, String templateName, String templateMd5, long modifyTime) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.templateMd5 = templateMd5;
        this.modifyTime = modifyTime;
    }
}
