package com.dortabex.center.bean;

import android.text.Html;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;
import java.util.List;

public class MessageCenterEntity implements Serializable {
    private int page;
    private List<MessageCenterEntity.MessageCenterRows> rows;
    private int totalpage;
    private int unread0;
    private int unread1;
    private int unread2;
    private int unread3;

    public int getPage() {
        return page;
    }

    public List<MessageCenterEntity.MessageCenterRows> getRows() {
        return rows;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public int getUnread0() {
        return unread0;
    }

    public int getUnread1() {
        return unread1;
    }

    public int getUnread2() {
        return unread2;
    }

    public int getUnread3() {
        return unread3;
    }

    public static class MessageCenterRows extends CommonItemType implements Serializable {
        private int commentId;
        private int commentStatus;
        private String content;
        private String contentStr;
        private String coverImage;
        private String createTime;
        private String isMutuality;
        private int isPostAuthor;
        private String jumpContent;
        private int jumpType;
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

        public int getCommentStatus() {
            return commentStatus;
        }

        public String getContent() {
            return content;
        }

        /** The text of the content HTML, made on the first call (the lists call it once a page arrives). */
        public String getContentStr() {
            if (contentStr == null && content != null) {
                contentStr = Html.fromHtml(content).toString().trim();
            }
            return contentStr;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getIsMutuality() {
            return isMutuality;
        }

        public int getIsPostAuthor() {
            return isPostAuthor;
        }

        public String getJumpContent() {
            return jumpContent;
        }

        public int getJumpType() {
            return jumpType;
        }

        public int getLike() {
            return like;
        }

        public String getNickName() {
            return nickName;
        }

        public int getOperateType() {
            return operateType;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getPostId() {
            return postId;
        }

        public String getPostImage() {
            return postImage;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public int getPostType() {
            return postType;
        }

        public String getPostUrl() {
            return postUrl;
        }

        public int getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getReplyContent() {
            return replyContent;
        }

        /** The text of the replyContent HTML, made on the first call (the lists call it once a page arrives). */
        public String getReplyContentStr() {
            if (replyContentStr == null && replyContent != null) {
                replyContentStr = Html.fromHtml(replyContent).toString().trim();
            }
            return replyContentStr;
        }

        public int getReplyId() {
            return replyId;
        }

        public String getRewardIcon() {
            return rewardIcon;
        }

        public String getRewardTitle() {
            return rewardTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getTopicsId() {
            return topicsId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
