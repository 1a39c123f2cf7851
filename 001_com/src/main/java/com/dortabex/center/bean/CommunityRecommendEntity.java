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

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    public void setHotTotal(String hotTotal) {
        this.hotTotal = hotTotal;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionUrl() {
        return regionUrl;
    }

    public void setRegionUrl(String regionUrl) {
        this.regionUrl = regionUrl;
    }

    public List<String> getSignImg() {
        return signImg;
    }

    public void setSignImg(List<String> signImg) {
        this.signImg = signImg;
    }

    public CommunityRecommendEntity.User getUser() {
        return user;
    }

    public void setUser(CommunityRecommendEntity.User user) {
        this.user = user;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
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

        public void setHandleName(String handleName) {
            this.handleName = handleName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIsCreator() {
            return isCreator;
        }

        public void setIsCreator(int isCreator) {
            this.isCreator = isCreator;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getUserUrl() {
            return userUrl;
        }

        public void setUserUrl(String userUrl) {
            this.userUrl = userUrl;
        }
    }
}
