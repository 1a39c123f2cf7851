package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;
import java.util.List;

public class PersonalHomePageEntity extends CommonItemType implements Serializable {
    private String content;
    private String createTime;
    private String desc;
    private String firstImage;
    private String hotTotal;
    private String icon;
    private String id;
    private List<String> img;
    private boolean isReply;
    private boolean isShow;
    private MessageCenterEntity.MessageCenterRows messageCenterRows;
    private PersonalHomepageUserInfoBean personalHomepageUserInfoBean;
    private String portrait;
    private String postId;
    private String postName;
    private String postUrl;
    private String regionId;
    private String regionName;
    private String replyContent;
    private int replyType;
    private int selectStatus;
    private int status;
    private String title;
    private String updateTime;
    private String userId;
    private String userName;
    private String videoImg;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public List<String> getImg() {
        return img;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setReply(boolean isReply) {
        this.isReply = isReply;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public MessageCenterEntity.MessageCenterRows getMessageCenterRows() {
        return messageCenterRows;
    }

    public PersonalHomepageUserInfoBean getPersonalHomepageUserInfoBean() {
        return personalHomepageUserInfoBean;
    }

    public void setPersonalHomepageUserInfoBean(PersonalHomepageUserInfoBean personalHomepageUserInfoBean) {
        this.personalHomepageUserInfoBean = personalHomepageUserInfoBean;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPostId() {
        return postId;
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

    public String getReplyContent() {
        return replyContent;
    }

    public int getReplyType() {
        return replyType;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoImg() {
        return videoImg;
    }
}
