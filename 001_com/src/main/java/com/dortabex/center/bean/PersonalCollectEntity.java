package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class PersonalCollectEntity extends CommonItemType implements Serializable {
    private String firstImage;
    private String portrait;
    private String postId;
    private String postName;
    private String postUrl;
    private int selectStatus;
    private int status;
    private String updateTime;
    private String userId;
    private String userName;

    public String getFirstImage() {
        return firstImage;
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

    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    public int getStatus() {
        return status;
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
}
