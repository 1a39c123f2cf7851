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

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages_path() {
        return images_path;
    }

    public void setImages_path(List<String> images_path) {
        this.images_path = images_path;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public String getReplycount() {
        return replycount;
    }

    public void setReplycount(String replycount) {
        this.replycount = replycount;
    }

    public String getUsermsg() {
        return usermsg;
    }

    public void setUsermsg(String usermsg) {
        this.usermsg = usermsg;
    }
}
