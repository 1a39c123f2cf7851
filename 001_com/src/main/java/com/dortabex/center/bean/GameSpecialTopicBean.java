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

    public void setBanner(GameSpecialTopicBean.Banner banner) {
        this.banner = banner;
    }

    public Shuoyou getShuoyou() {
        return shuoyou;
    }

    public void setShuoyou(Shuoyou shuoyou) {
        this.shuoyou = shuoyou;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public static class Banner implements Serializable {
        private String photopath;
        private String synopsis;

        public String getPhotopath() {
            return photopath;
        }

        public void setPhotopath(String photopath) {
            this.photopath = photopath;
        }

        public String getSynopsis() {
            return synopsis;
        }

        public void setSynopsis(String synopsis) {
            this.synopsis = synopsis;
        }
    }
}
