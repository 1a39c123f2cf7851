package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class PostDetailBean implements Serializable {
    private String activeId;
    private String content;
    private String contentHtml;
    private List<String> img;
    private boolean isEdit;
    private String keyJson;
    private String keyMap;
    private String postId;
    private String postType;
    private String regionId;
    private String regionImg;
    private String regionName;
    private String title;
    private String topicsId;
    private String topicsName;
    private List<TopicsNameArr> topicsNameArr;
    private String videoCover;
    private String videoUrl;

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public List<String> getImg() {
        return img;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public String getKeyJson() {
        return keyJson;
    }

    public String getKeyMap() {
        return keyMap;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionImg() {
        return regionImg;
    }

    public void setRegionImg(String regionImg) {
        this.regionImg = regionImg;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicsId() {
        return topicsId;
    }

    public String getTopicsName() {
        return topicsName;
    }

    public void setTopicsName(String topicsName) {
        this.topicsName = topicsName;
    }

    public List<TopicsNameArr> getTopicsNameArr() {
        return topicsNameArr;
    }

    public void setTopicsNameArr(List<TopicsNameArr> topicsNameArr) {
        this.topicsNameArr = topicsNameArr;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public static class TopicsNameArr implements Serializable {
        private String topicsId;
        private String topicsName;

        public String getTopicsId() {
            return topicsId;
        }

        public void setTopicsId(String topicsId) {
            this.topicsId = topicsId;
        }

        public String getTopicsName() {
            return topicsName;
        }

        public void setTopicsName(String topicsName) {
            this.topicsName = topicsName;
        }
    }
}
