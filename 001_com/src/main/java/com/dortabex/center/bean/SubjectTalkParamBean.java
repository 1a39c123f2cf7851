package com.dortabex.center.bean;

import java.io.Serializable;

public class SubjectTalkParamBean implements Serializable {
    private boolean isHomePage;
    private String topicId;

    public boolean isHomePage() {
        return isHomePage;
    }

    public void setHomePage(boolean isHomePage) {
        this.isHomePage = isHomePage;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
