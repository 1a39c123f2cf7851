package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class MyGameBannerEntity implements Serializable {
    private List<MyGameBannerEntity.Banner> banner;

    public List<MyGameBannerEntity.Banner> getBanner() {
        return banner;
    }

    public static class Banner implements Serializable {
        private String action;
        private String eventflag;
        private String id;
        private String photourl;

        public String getAction() {
            return action;
        }

        public String getEventflag() {
            return eventflag;
        }

        public String getId() {
            return id;
        }

        public String getPhotourl() {
            return photourl;
        }
    }
}
