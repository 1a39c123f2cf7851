package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class PhoneCourseBean implements Serializable {
    private List<PhoneCourseBean.Tutorial> tutorial;

    public List<PhoneCourseBean.Tutorial> getTutorial() {
        return tutorial;
    }

    public void setTutorial(List<PhoneCourseBean.Tutorial> tutorial) {
        this.tutorial = tutorial;
    }

    public static class Step implements Serializable {
        private String content;
        private String image;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    public static class Tutorial implements Serializable {
        private List<PhoneCourseBean.Step> step;

        public List<PhoneCourseBean.Step> getStep() {
            return step;
        }

        public void setStep(List<PhoneCourseBean.Step> step) {
            this.step = step;
        }
    }
}
