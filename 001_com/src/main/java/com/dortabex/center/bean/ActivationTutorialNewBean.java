/*
 * Plain data holder for activation tutorial content, with no logic beyond getters and setters. It
 * carries a few string attributes, four lists of strings and four Mapping entries. Each Mapping
 * pairs an image string with a content string. ActivationTutorialNewRowsBean wraps one instance as
 * its rows field.
 */
package com.dortabex.center.bean;

import java.util.List;

public class ActivationTutorialNewBean {
    /**
     * Every string field is null until set; nothing here validates them or gives them defaults.
     */
    private String tutorialType;
    private String brandId;
    private String lang;
    private String systemModel;
    private String suspendWin;
    private String systemsVersion;
    /**
     * The list getters return the stored list itself, so changes a caller makes to it show through
     * this bean; a list that was never set is null.
     */
    private List<String> openDeveloper;
    private List<String> openUsb;
    private List<String> wireless;
    private List<String> openNotice;
    /**
     * All four Mapping fields start null and stay null until their setters run, so readers should
     * check them before dereferencing.
     */
    private Mapping pcMapping;
    private Mapping usbMapping;
    private Mapping k1Mapping;

    private Mapping wirelessMapping;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getSystemsVersion() {
        return systemsVersion;
    }

    public void setSystemsVersion(String systemsVersion) {
        this.systemsVersion = systemsVersion;
    }

    public String getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(String tutorialType) {
        this.tutorialType = tutorialType;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSystemModel() {
        return systemModel;
    }

    public void setSystemModel(String systemModel) {
        this.systemModel = systemModel;
    }

    public String getSuspendWin() {
        return suspendWin;
    }

    public void setSuspendWin(String suspendWin) {
        this.suspendWin = suspendWin;
    }

    public List<String> getOpenDeveloper() {
        return openDeveloper;
    }

    public void setOpenDeveloper(List<String> openDeveloper) {
        this.openDeveloper = openDeveloper;
    }

    public List<String> getOpenUsb() {
        return openUsb;
    }

    public void setOpenUsb(List<String> openUsb) {
        this.openUsb = openUsb;
    }

    public List<String> getWireless() {
        return wireless;
    }

    public void setWireless(List<String> wireless) {
        this.wireless = wireless;
    }

    public List<String> getOpenNotice() {
        return openNotice;
    }

    public void setOpenNotice(List<String> openNotice) {
        this.openNotice = openNotice;
    }

    public Mapping getPcMapping() {
        return pcMapping;
    }

    public void setPcMapping(Mapping pcMapping) {
        this.pcMapping = pcMapping;
    }

    public Mapping getUsbMapping() {
        return usbMapping;
    }

    public void setUsbMapping(Mapping usbMapping) {
        this.usbMapping = usbMapping;
    }

    public Mapping getK1Mapping() {
        return k1Mapping;
    }

    public void setK1Mapping(Mapping k1Mapping) {
        this.k1Mapping = k1Mapping;
    }

    public Mapping getWirelessMapping() {
        return wirelessMapping;
    }

    public void setWirelessMapping(Mapping wirelessMapping) {
        this.wirelessMapping = wirelessMapping;
    }

    /**
     * A static nested pair of image and content strings, used by all four mapping fields. Being
     * static, it holds no reference to an enclosing bean and can be created on its own.
     */
    public static class Mapping {
        private String image;
        private String content;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
