package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class FeedBackBean implements Serializable {
    private String content;
    private List<String> images_path;
    private String recordtime;
    private String replycount;
    private String usermsg;

    public String getContent() {
        return content;
    }

    public List<String> getImages_path() {
        return images_path;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public String getReplycount() {
        return replycount;
    }

    public String getUsermsg() {
        return usermsg;
    }
}
