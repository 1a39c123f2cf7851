package com.dortabex.center.bean;

import java.io.Serializable;

public class CommonItem implements Serializable {
    private int checklikes;
    private int checkwarns;
    private String content;
    private String gameid;
    private String handle;
    private String id;
    private String likes;
    private String nickname;
    private String recordtime;
    private String replycount;
    private String usericon;
    private String warnflag;

    public int getChecklikes() {
        return checklikes;
    }

    public void setChecklikes(int checklikes) {
        this.checklikes = checklikes;
    }

    public int getCheckwarns() {
        return checkwarns;
    }

    public void setCheckwarns(int checkwarns) {
        this.checkwarns = checkwarns;
    }

    public String getContent() {
        return content;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getHandle() {
        return handle;
    }

    public String getId() {
        return id;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public String getReplycount() {
        return replycount;
    }

    public void setReplycount(String replycount) {
        this.replycount = replycount;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getWarnflag() {
        return warnflag;
    }
}
