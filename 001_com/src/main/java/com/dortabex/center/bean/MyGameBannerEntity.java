package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class MyGameBannerEntity implements Serializable {
    private List<MyGameBannerEntity.Banner> banner;

    public List<MyGameBannerEntity.Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<MyGameBannerEntity.Banner> banner) {
        this.banner = banner;
    }

    public static class Banner implements Serializable {
        private String action;
        private String eventflag;
        private String id;
        private String photourl;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getEventflag() {
            return eventflag;
        }

        public void setEventflag(String eventflag) {
            this.eventflag = eventflag;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPhotourl() {
            return photourl;
        }

        public void setPhotourl(String photourl) {
            this.photourl = photourl;
        }
    }
}
