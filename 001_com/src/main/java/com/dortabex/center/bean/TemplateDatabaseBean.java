package com.dortabex.center.bean;

import java.io.Serializable;
import org.litepal.crud.LitePalSupport;

public class TemplateDatabaseBean extends LitePalSupport implements Serializable {
    private int deviceType;
    private String handleName;
    private String modelName;
    private long modifyTime;
    private String packName;
    private String temJson;
    private String templateId;
    private String templateMd5;
    private String templateName;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getHandleName() {
        return handleName;
    }

    public void setHandleName(String handleName) {
        this.handleName = handleName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getTemJson() {
        return temJson;
    }

    public void setTemJson(String temJson) {
        this.temJson = temJson;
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
}
