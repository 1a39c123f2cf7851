package com.dortabex.center.bean;

import java.io.Serializable;

public class GameSpecialTopicBean implements Serializable {
    private GameSpecialTopicBean.Banner banner;
    private Shuoyou shuoyou;
    private String title;
    private int type;
    private Video video;

    public GameSpecialTopicBean.Banner getBanner() {
        return banner;
    }

    public Shuoyou getShuoyou() {
        return shuoyou;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public Video getVideo() {
        return video;
    }

    public GameSpecialTopicBean() {
    }

    public GameSpecialTopicBean(int type) {
        this.type = type;
    }

    public static class Banner implements Serializable {
        private String photopath;
        private String synopsis;

        public String getPhotopath() {
            return photopath;
        }

        public String getSynopsis() {
            return synopsis;
        }
    }
}
