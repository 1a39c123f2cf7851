/*
 * Holds one topic's detail: id, sjno, subname, synopsis, photopath and datetime as Strings, plus
 * three lists. The lists are gamelist of GameInfoList, sayGameList of Shuoyou and videoList of
 * Video. Every getter returns the stored reference and every setter stores the given one. So a
 * list set here is shared with the caller, and any list never set stays null.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;

import java.util.List;

public class DetailTopicBean {

    private String id;
    private String sjno;
    private String subname;
    private String synopsis;
    private String photopath;
    private String datetime;
    private List<GameInfoList> gamelist;
    private List<Shuoyou> sayGameList;
    private List<Video> videoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSjno() {
        return sjno;
    }

    public void setSjno(String sjno) {
        this.sjno = sjno;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<GameInfoList> getGamelist() {
        return gamelist;
    }

    public void setGamelist(List<GameInfoList> gamelist) {
        this.gamelist = gamelist;
    }

    public List<Shuoyou> getSayGameList() {
        return sayGameList;
    }

    /**
     * Stores into sayGameList despite the parameter name shuoyous, and getSayGameList returns
     * exactly this list. setVideoList does the same with videos.
     */
    public void setSayGameList(List<Shuoyou> shuoyous) {
        this.sayGameList = shuoyous;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<Video> videos) {
        this.videoList = videos;
    }
}
