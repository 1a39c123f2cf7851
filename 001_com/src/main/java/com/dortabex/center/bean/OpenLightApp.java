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

    public int getBetaSubStatus() {
        return betaSubStatus;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getEditorIntro() {
        return editorIntro;
    }

    public List<String> getFeatureTags() {
        return featureTags;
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

    public List<TagMap> getTagMap() {
        return tagMap;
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

    public List<SouthVideo> getVideoList() {
        return videoList;
    }
}
