package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class OpenGameDetail implements Serializable {
    private String apkUrl;
    private String appId;
    private String appName;
    private String authorName;
    private int betaSubStatus;
    private String categoryName;
    private String description;
    private List<String> featureTags;
    private long fileSize;
    private String iconUrl;
    private int isBooking;
    private int isFollow;
    private List<String> permissions;
    private String pkgName;
    private String privacyAgreement;
    private String shortDesc;
    private List<SnapshotsPic> snapshotsUrl;
    private int versionCode;
    private String versionName;
    private List<SouthVideo> videoList;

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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getIsBooking() {
        return isBooking;
    }

    public void setIsBooking(int isBooking) {
        this.isBooking = isBooking;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public void setPrivacyAgreement(String privacyAgreement) {
        this.privacyAgreement = privacyAgreement;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public List<SnapshotsPic> getSnapshotsUrl() {
        return snapshotsUrl;
    }

    public void setSnapshotsUrl(List<SnapshotsPic> snapshotsUrl) {
        this.snapshotsUrl = snapshotsUrl;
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
