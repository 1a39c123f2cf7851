/*
 * Topic page entry: text fields, an int type, a list of TopicGame entries and a stored scroll
 * position. scrollX and scrollY are written only together through setScrollPosition and read
 * separately. TopicGame holds one game's fields and converts them to the shared GameInfoList type
 * through getGameInfoList, which builds a new object on each call.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.bean.PageItemType;

import java.util.List;

public class TopicItem implements PageItemType {

    /**
     * Written in this class only by setScrollPosition; both are 0 until it is called.
     */
    private int scrollX,scrollY;

    private String datetime;
    private String id;
    private String photopath;
    private String sjno;
    private String subname;
    private String synopsis;

    private int type;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScrollPosition(int scrollX,int scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    /**
     * An ordinary field despite its position; it stays null unless set, so callers iterating it
     * must check.
     */
    private List<TopicGame> subjectGame;

    public List<TopicGame> getSubjectGame() {
        return subjectGame;
    }

    public void setSubjectGame(List<TopicGame> subjectGame) {
        this.subjectGame = subjectGame;
    }

    public static class TopicGame {

        /**
         * icon is not passed to GameInfoList, so it is dropped by getGameInfoList.
         */
        private String icon;
        private String gameName;
        private String id;
        private String gameId;
        private String synopsis;
        /**
         * iconpath and iconPath differ only in case and are separate fields with separate
         * accessors; getGameInfoList passes both, iconPath fifth and iconpath seventh, so swapping
         * them changes what GameInfoList receives.
         */
        private String iconpath;

        private int injectmode;

        private String iconPath;
        private String size;
        /**
         * size is a String and apksize a long; both are passed on unchanged.
         */
        private long apksize;

        private String downnum;
        private String packname;
        private String downloadurl;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getSynopsis() {
            return synopsis;
        }

        public void setSynopsis(String synopsis) {
            this.synopsis = synopsis;
        }

        public String getIconpath() {
            return iconpath;
        }

        public void setIconpath(String iconpath) {
            this.iconpath = iconpath;
        }

        public int getInjectmode() {
            return injectmode;
        }

        public void setInjectmode(int injectmode) {
            this.injectmode = injectmode;
        }

        public String getIconPath() {
            return iconPath;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public long getApksize() {
            return apksize;
        }

        public void setApksize(long apksize) {
            this.apksize = apksize;
        }

        public String getDownnum() {
            return downnum;
        }

        public void setDownnum(String downnum) {
            this.downnum = downnum;
        }

        public String getPackname() {
            return packname;
        }

        public void setPackname(String packname) {
            this.packname = packname;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        /**
         * Builds a fresh GameInfoList on every call from the current field values in positional
         * order: id, gameId, gameName, synopsis, iconPath, injectmode, iconpath, size, apksize,
         * downnum, packname, downloadurl; reordering here mismatches same-typed String parameters
         * without any compile error.
         */
        public GameInfoList getGameInfoList() {
            return new GameInfoList(id, gameId, gameName, synopsis, iconPath, injectmode, iconpath, size, apksize, downnum, packname, downloadurl);
        }
    }
}
