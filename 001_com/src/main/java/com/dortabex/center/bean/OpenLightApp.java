package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class OpenLightApp implements Serializable {
    private String apkMd5;
    private String apkUrl;
    private String appId;
    private int betaSubStatus;
    private String categoryName;
    private String coverUrl;
    private String editorIntro;
    private List<String> featureTags;
    private long fileSize;
    private String iconUrl;
    private String name;
    private String pkgName;
    private String shortDesc;
    private List<TagMap> tagMap;
    private int versionCode;
    private String versionName;
    private List<SouthVideo> videoList;

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getBetaSubStatus() {
        return betaSubStatus;
    }

    public void setBetaSubStatus(int betaSubStatus) {
        this.betaSubStatus = betaSubStatus;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getEditorIntro() {
        return editorIntro;
    }

    public void setEditorIntro(String editorIntro) {
        this.editorIntro = editorIntro;
    }

    public List<String> getFeatureTags() {
        return featureTags;
    }

    public void setFeatureTags(List<String> featureTags) {
        this.featureTags = featureTags;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public List<TagMap> getTagMap() {
        return tagMap;
    }

    public void setTagMap(List<TagMap> tagMap) {
        this.tagMap = tagMap;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public List<SouthVideo> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<SouthVideo> videoList) {
        this.videoList = videoList;
    }
}
