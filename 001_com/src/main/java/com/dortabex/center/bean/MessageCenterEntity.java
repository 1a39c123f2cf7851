package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class MessageCenterEntity implements Serializable {
    private int page;
    private List<MessageCenterEntity.MessageCenterRows> rows;
    private int totalpage;
    private String unread0;
    private String unread1;
    private String unread2;
    private String unread3;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<MessageCenterEntity.MessageCenterRows> getRows() {
        return rows;
    }

    public void setRows(List<MessageCenterEntity.MessageCenterRows> rows) {
        this.rows = rows;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public String getUnread0() {
        return unread0;
    }

    public void setUnread0(String unread0) {
        this.unread0 = unread0;
    }

    public String getUnread1() {
        return unread1;
    }

    public void setUnread1(String unread1) {
        this.unread1 = unread1;
    }

    public String getUnread2() {
        return unread2;
    }

    public void setUnread2(String unread2) {
        this.unread2 = unread2;
    }

    public String getUnread3() {
        return unread3;
    }

    public void setUnread3(String unread3) {
        this.unread3 = unread3;
    }

    public static class MessageCenterRows implements Serializable {
        private int commentId;
        private int commentStatus;
        private String content;
        private String contentStr;
        private String coverImage;
        private String createTime;
        private String isMutuality;
        private int isPostAuthor;
        private String jumpContent;
        private String jumpType;
        private int like;
        private String nickName;
        private int operateType;
        private String portrait;
        private int postId;
        private String postImage;
        private String postTitle;
        private int postType;
        private String postUrl;
        private int regionId;
        private String regionName;
        private String replyContent;
        private String replyContentStr;
        private int replyId;
        private String rewardIcon;
        private String rewardTitle;
        private String title;
        private String topicsId;
        private String userId;

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public int getCommentStatus() {
            return commentStatus;
        }

        public void setCommentStatus(int commentStatus) {
            this.commentStatus = commentStatus;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContentStr() {
            return contentStr;
        }

        public void setContentStr(String contentStr) {
            this.contentStr = contentStr;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getIsMutuality() {
            return isMutuality;
        }

        public void setIsMutuality(String isMutuality) {
            this.isMutuality = isMutuality;
        }

        public int getIsPostAuthor() {
            return isPostAuthor;
        }

        public void setIsPostAuthor(int isPostAuthor) {
            this.isPostAuthor = isPostAuthor;
        }

        public String getJumpContent() {
            return jumpContent;
        }

        public void setJumpContent(String jumpContent) {
            this.jumpContent = jumpContent;
        }

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public int getLike() {
            return like;
        }

        public void setLike(int like) {
            this.like = like;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getOperateType() {
            return operateType;
        }

        public void setOperateType(int operateType) {
            this.operateType = operateType;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getPostId() {
            return postId;
        }

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public String getPostImage() {
            return postImage;
        }

        public void setPostImage(String postImage) {
            this.postImage = postImage;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public void setPostTitle(String postTitle) {
            this.postTitle = postTitle;
        }

        public int getPostType() {
            return postType;
        }

        public void setPostType(int postType) {
            this.postType = postType;
        }

        public String getPostUrl() {
            return postUrl;
        }

        public void setPostUrl(String postUrl) {
            this.postUrl = postUrl;
        }

        public int getRegionId() {
            return regionId;
        }

        public void setRegionId(int regionId) {
            this.regionId = regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public String getReplyContentStr() {
            return replyContentStr;
        }

        public void setReplyContentStr(String replyContentStr) {
            this.replyContentStr = replyContentStr;
        }

        public int getReplyId() {
            return replyId;
        }

        public void setReplyId(int replyId) {
            this.replyId = replyId;
        }

        public String getRewardIcon() {
            return rewardIcon;
        }

        public void setRewardIcon(String rewardIcon) {
            this.rewardIcon = rewardIcon;
        }

        public String getRewardTitle() {
            return rewardTitle;
        }

        public void setRewardTitle(String rewardTitle) {
            this.rewardTitle = rewardTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTopicsId() {
            return topicsId;
        }

        public void setTopicsId(String topicsId) {
            this.topicsId = topicsId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
