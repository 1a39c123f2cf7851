/*
 * Serializable holder for a template id and its MD5 string, both null until set.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class CloudKeyDelBean implements Serializable {
    private String templateId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
    /**
     * Stored as given; nothing here computes the MD5 or checks it against any content.
     */
    private String templateMd5;

    public String getTemplateMd5() {
        return templateMd5;
    }

    public void setTemplateMd5(String templateMd5) {
        this.templateMd5 = templateMd5;
    }
}
