package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class MessageCommentEntity extends CommonItemType implements Serializable {
    private String avatar;
    private String content;
    private String jumpUrl;
    private String nickName;
    private int readStatus;

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getReadStatus() {
        return readStatus;
    }
}
