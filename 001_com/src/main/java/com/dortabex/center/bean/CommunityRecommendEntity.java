package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityRecommendEntity implements Serializable {
    private String desc;
    private String hotTotal;
    private List<String> img;
    private String lastModifyTime;
    private String postName;
    private String postUrl;
    private String regionId;
    private String regionName;
    private String regionUrl;
    private List<String> signImg;
    private CommunityRecommendEntity.User user;
    private String videoImg;

    public String getDesc() {
        return desc;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    public List<String> getImg() {
        return img;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getPostName() {
        return postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionUrl() {
        return regionUrl;
    }

    public List<String> getSignImg() {
        return signImg;
    }

    public CommunityRecommendEntity.User getUser() {
        return user;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public static class User implements Serializable {
        private String handleName;
        private String id;
        private int isCreator;
        private String nickname;
        private String portrait;
        private String userUrl;

        public String getHandleName() {
            return handleName;
        }

        public String getId() {
            return id;
        }

        public int getIsCreator() {
            return isCreator;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getUserUrl() {
            return userUrl;
        }
    }
}
