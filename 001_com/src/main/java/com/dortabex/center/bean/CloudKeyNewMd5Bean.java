package com.dortabex.center.bean;

import java.io.Serializable;

public class CloudKeyNewMd5Bean implements Serializable {
    private String createTime;
    private String handleName;
    private String modelName;
    private long modifyTime;
    private String newMd5;
    private String templateId;

    public String getCreateTime() {
        return createTime;
    }

    public String getHandleName() {
        return handleName;
    }

    public String getModelName() {
        return modelName;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public String getTemplateId() {
        return templateId;
    }
}
