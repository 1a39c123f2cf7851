/*
 * Holds a picture path, a tutorial link and a nested tutorial record with Chinese and English
 * picture and text entries. ConnectDetail and TyroTutorial are both Serializable holders with
 * matching getters and setters, and nothing in them is computed.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * Fields are package-private, so other classes in com.dortabex.center.bean can read and write them
 * without the accessors.
 */
public class ConnectDetail implements Serializable {
    /**
     * pic 路径
     */
    String pic;

    /**
     * tutorialQR
     */
    TyroTutorial TutorialQR;


    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public void setTutorialUrl(String tutorialUrl) {
        this.tutorialUrl = tutorialUrl;
    }

    String tutorialUrl;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public TyroTutorial getTutorialQR() {
        return TutorialQR;
    }

    public void setTutorialQR(TyroTutorial tutorialQR) {
        // The field name starts with a capital T and the parameter with a lower-case t, so this
        // assignment writes the field without needing this.
        TutorialQR = tutorialQR;
    }

    /**
     * As a non-static inner class, each instance holds a reference to an enclosing ConnectDetail
     * and is created as outer.new TyroTutorial(). Java serialization of a TyroTutorial therefore
     * also writes that outer object.
     */
    public class TyroTutorial implements Serializable {
        /**
         * 中文小飞象教程图路径
         */
        private String picQR;
        /**
         * 中文小飞象昵称 使用方法
         */
        private String courseQR;
        /**
         * 英文小飞象教程图路径
         */
        private String picQREn;
        /**
         * 英文小飞象昵称 使用方法
         */
        private String courseQREn;
        /**
         * 小飞象教程链接
         */
        private String courseText;

        public String getPicQR() {
            return picQR;
        }

        public void setPicQR(String picQR) {
            this.picQR = picQR;
        }

        public String getCourseQR() {
            return courseQR;
        }

        public void setCourseQR(String courseQR) {
            this.courseQR = courseQR;
        }

        public String getPicQREn() {
            return picQREn;
        }

        public void setPicQREn(String picQREn) {
            this.picQREn = picQREn;
        }

        public String getCourseQREn() {
            return courseQREn;
        }

        public void setCourseQREn(String courseQREn) {
            this.courseQREn = courseQREn;
        }

        public String getCourseText() {
            return courseText;
        }

        public void setCourseText(String courseText) {
            this.courseText = courseText;
        }
    }

}
