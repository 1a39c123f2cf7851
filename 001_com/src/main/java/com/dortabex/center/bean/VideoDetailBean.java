package com.dortabex.center.bean;

import java.io.Serializable;

public class VideoDetailBean implements Serializable {
    private String authorAvatar;
    private String authorName;
    private String commentNum;
    private String coverImg;
    private int isLike;
    private boolean line;
    private String playNum;
    private String sourceUrl;
    private String title;
    private String vid;
    private String videoType;
    private String videoUrl;

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public String getPlayNum() {
        return playNum;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
