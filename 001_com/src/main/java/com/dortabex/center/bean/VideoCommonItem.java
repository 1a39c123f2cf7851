package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class VideoCommonItem implements Serializable {
    private String commentId;
    private String content;
    private String createTime;
    private String handle;
    private int isLike;
    private String likeNum;
    private String nickName;
    private String portrait;
    private int replyNum;
    private List<ReportRow> reportRow;
    private String userId;
    private String vid;

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getHandle() {
        return handle;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public List<ReportRow> getReportRow() {
        return reportRow;
    }

    public String getUserId() {
        return userId;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /** One of the first replies shown under a comment. */
    public static class ReportRow implements Serializable {
        private String userName;
        private String content;

        public String getUserName() {
            return userName;
        }

        public String getContent() {
            return content;
        }
    }
}
