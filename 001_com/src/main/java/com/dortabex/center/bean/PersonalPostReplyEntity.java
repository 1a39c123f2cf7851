package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class PersonalPostReplyEntity extends CommonItemType implements Serializable {
    private String content;
    private String createTime;
    private String replyContent;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
