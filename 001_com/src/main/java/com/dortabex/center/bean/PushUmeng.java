package com.dortabex.center.bean;

import java.io.Serializable;

public class PushUmeng implements Serializable {

    public static class PushGameDetail implements Serializable {
        private String gameId;

        public String getGameId() {
            return gameId;
        }
    }

    public static class PushShuoyouDetail implements Serializable {
        private String id;
        private String title;
        private String barTitle;
        private String url;
        private String photopath;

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

        public int getSubjectType() {
            return subjectType;
        }
    }

    public static class PushTencentGame implements Serializable {
        private String pkgName;
        private String title;
        private String url;

        public String getPkgName() {
            return pkgName;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class PushWeb implements Serializable {
        private int messageType;
        private int type;
        private String url;

        public int getMessageType() {
            return messageType;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class TaoBao implements Serializable {
        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
