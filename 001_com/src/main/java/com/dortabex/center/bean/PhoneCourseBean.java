package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class PhoneCourseBean implements Serializable {
    private List<PhoneCourseBean.Tutorial> tutorial;

    public List<PhoneCourseBean.Tutorial> getTutorial() {
        return tutorial;
    }

    public static class Step implements Serializable {
        private String content;
        private String image;

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }
    }

    public static class Tutorial implements Serializable {
        private List<PhoneCourseBean.Step> step;

        public List<PhoneCourseBean.Step> getStep() {
            return step;
        }
    }
}
