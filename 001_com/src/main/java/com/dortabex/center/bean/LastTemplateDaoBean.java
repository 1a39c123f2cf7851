/*
 * Stores a template record: id, name, md5, package name, JSON text, device type and modification
 * time. Extending LitePalSupport makes each instance a database row through the LitePal library,
 * with these fields as its columns, and gives it save, update and delete methods. The setters only
 * change the object in memory, so a save call is needed to write the values to the table.
 */
package com.dortabex.center.bean;

import org.litepal.crud.LitePalSupport;

public class LastTemplateDaoBean extends LitePalSupport {
    private String templateId;
    private String templateName;
    private String templateMd5;
    private String packName;//手游包名，或者妙手手游包门
    private String temJson;
    private int deviceType; //1 : 全局  2：按键  3：辅助键
    private long modifyTime;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateMd5() {
        return templateMd5;
    }

    public void setTemplateMd5(String templateMd5) {
        this.templateMd5 = templateMd5;
    }

    public String getPackName() {
        return packName;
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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
