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

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getBetaSubStatus() {
        return betaSubStatus;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getFeatureTags() {
        return featureTags;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIsBooking() {
        return isBooking;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public List<SnapshotsPic> getSnapshotsUrl() {
        return snapshotsUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public List<SouthVideo> getVideoList() {
        return videoList;
    }
}
