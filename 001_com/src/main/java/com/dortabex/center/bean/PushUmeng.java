package com.dortabex.center.bean;

import java.io.Serializable;

public class PushUmeng implements Serializable {

    public static class PushGameDetail implements Serializable {
        private String gameId;

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }
    }

    public static class PushShuoyouDetail implements Serializable {
        private String id;
        private String title;
        private String barTitle;
        private String url;
        private String photopath;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBarTitle() {
            return barTitle;
        }

        public void setBarTitle(String barTitle) {
            this.barTitle = barTitle;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPhotopath() {
            return photopath;
        }

        public void setPhotopath(String photopath) {
            this.photopath = photopath;
        }

        /** The article page reads a ShuoyouDetail: this push carries the fields it shows. */
        public ShuoyouDetail copyToShuoyouDetail() {
            ShuoyouDetail detail = new ShuoyouDetail();
            detail.setId(id);
            detail.setTitle(title);
            detail.setBarTitle(barTitle);
            detail.setUrl(url);
            detail.setPhotopath(photopath);
            return detail;
        }
    }

    public static class PushSubject implements Serializable {
        private String subjectId;
        private int subjectType;

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public int getSubjectType() {
            return subjectType;
        }

        public void setSubjectType(int subjectType) {
            this.subjectType = subjectType;
        }
    }

    public static class PushTencentGame implements Serializable {
        private String pkgName;
        private String title;
        private String url;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class PushWeb implements Serializable {
        private int messageType;
        private int type;
        private String url;

        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class TaoBao implements Serializable {
        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
