package com.dortabex.center.bean;

import java.io.Serializable;

public class ActivityInfoBean implements Serializable {
    private ActivityInfoBean.Content content;
    private String icon;
    private int isShow;
    private String jumpType;
    private int subjectType;
    private String url;

    public ActivityInfoBean.Content getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getJumpType() {
        return jumpType;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public String getUrl() {
        return url;
    }

    public static class Content implements Serializable {
        private String background;
        private String id;
        private String title;
        private String url;

        public String getBackground() {
            return background;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
