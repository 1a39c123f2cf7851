/*
 * Wraps a GradInfoData payload as the data of a BaseResult. The outer class and the nested class
 * are both Serializable, so a whole result can be serialized together with its payload.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class GradInfoBean extends BaseResult implements Serializable {

    /**
     * A static nested class, so it can be created without an outer GradInfoBean. The two upgrade
     * counts are text; comparing "5" with "3", for example, needs parsing first.
     */
    public static class GradInfoData implements Serializable {
        private String stintUpgradeNum;
        private String hasUpgradeNum;
        /**
         * Unlike the String fields beside it, gradId is an int and reads 0 when never set.
         */
        private int gradId;
        private String upVer;

        public String getStintUpgradeNum() {
            return stintUpgradeNum;
        }

        public void setStintUpgradeNum(String stintUpgradeNum) {
            this.stintUpgradeNum = stintUpgradeNum;
        }

        public String getHasUpgradeNum() {
            return hasUpgradeNum;
        }

        public void setHasUpgradeNum(String hasUpgradeNum) {
            this.hasUpgradeNum = hasUpgradeNum;
        }

        public int getGradId() {
            return gradId;
        }

        public void setGradId(int gradId) {
            this.gradId = gradId;
        }

        public String getUpVer() {
            return upVer;
        }

        public void setUpVer(String upVer) {
            this.upVer = upVer;
        }
    }

    private GradInfoData data;

    public GradInfoData getData() {
        return data;
    }

    public void setData(GradInfoData data) {
        this.data = data;
    }
}
