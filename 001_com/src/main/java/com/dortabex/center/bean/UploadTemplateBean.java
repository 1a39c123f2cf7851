/*
 * Records one template upload: its current and new names, an MD5 string, a modification time and
 * an id. The fields are independent and unchecked, and toString prints all five for logs.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * 描述:上传模板信息
 */
public class UploadTemplateBean implements Serializable {

    /**
     * 模板名称
     */
    private String templateName;
    /**
     * 新模板名称
     */
    private String newTemplateName;
    /**
     * 模板MD5
     */
    private String newMd5;

    /**
     * 文件修改时间
     */
    private long modifyTime;


    /**
     * 模板id
     */
    private String templateId;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getNewTemplateName() {
        return newTemplateName;
    }

    public void setNewTemplateName(String newTemplateName) {
        this.newTemplateName = newTemplateName;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public void setNewMd5(String newMd5) {
        this.newMd5 = newMd5;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * Stored as a long with no unit conversion, so whatever unit the caller uses is what toString
     * shows.
     */
    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes and modifyTime prints without them. For
        // example, a null name prints as templateName='null', and a modifyTime of 0 prints as
        // modifyTime=0.
        return "UploadTemplateBean{" +
                "templateName='" + templateName + '\'' +
                ", newTemplateName='" + newTemplateName + '\'' +
                ", newMd5='" + newMd5 + '\'' +
                ", modifyTime=" + modifyTime +
                ", templateId='" + templateId + '\'' +
                '}';
    }

}
