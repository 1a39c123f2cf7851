/*
 * Describes one item to share: link, title, image path and description, plus optional post, tag,
 * collection, admin, page, share-only and activity fields. Four constructors fill different
 * subsets of these; any field a constructor does not take keeps its Java default (null, 0 or
 * false) until a setter is called. Every field has a plain getter and setter, and nothing checks
 * values against each other or against the TAG constants.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class SocialShareEntity  implements Serializable {

    /**
     * Values meant for the tag field; tag itself is a plain int, so nothing limits it to 1, 2 or
     * 3.
     */
    public static final int TAG1 = 1;  //说说
    public static final int TAG2 = 2;   //帖子
    public static final int TAG3 = 3;   //话题帖子

    private String shareUrl;   // 跳转链接
    private String title;  //标题
    private String photoPath;  //图片路径
    private String desc;  //描述

    /**
     * Leaves isAdmin at 0, onlyShare at false, and pageTag, activeId and activeType at null.
     */
    public SocialShareEntity(String shareUrl, String title, String photoPath, String desc, boolean isSelf, String postId, int tag, int collectionsStatus) {
        this.shareUrl = shareUrl;
        this.title = title;
        this.photoPath = photoPath;
        this.desc = desc;
        this.isSelf = isSelf;
        this.postId = postId;
        this.tag = tag;
        this.collectionsStatus = collectionsStatus;
    }

    private boolean isSelf;  //是否自己 ： true：表示分享的 是自己 的动态；

    /**
     * Same as the eight-argument constructor above, but also sets isAdmin.
     */
    public SocialShareEntity(String shareUrl, String title, String photoPath, String desc, boolean isSelf, String postId, int tag, int collectionsStatus, int isAdmin) {
        this.shareUrl = shareUrl;
        this.title = title;
        this.photoPath = photoPath;
        this.desc = desc;
        this.isSelf = isSelf;
        this.postId = postId;
        this.tag = tag;
        this.collectionsStatus = collectionsStatus;
        this.isAdmin = isAdmin;
    }

    private String postId;  //帖子ID
    /**
     * isAdmin =1时   删帖 可见
     */
    private int isAdmin;
    private int tag;  //标记   1 ：说说  2：帖子

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Fills only the four display fields; isSelf is false, postId null, and tag and
     * collectionsStatus are 0, so tag matches none of TAG1, TAG2 or TAG3.
     */
    public SocialShareEntity(String shareUrl, String title, String photoPath, String desc) {
        this.shareUrl = shareUrl;
        this.title = title;
        this.photoPath = photoPath;
        this.desc = desc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getCollectionsStatus() {
        return collectionsStatus;
    }

    public void setCollectionsStatus(int collectionsStatus) {
        this.collectionsStatus = collectionsStatus;
    }
    /// 0.收藏 1.取消收藏 2.管理员删帖
    private int collectionsStatus;

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }
    /**
     * 标记页面
     */
    private String pageTag;

    public boolean isOnlyShare() {
        return onlyShare;
    }

    public void setOnlyShare(boolean onlyShare) {
        this.onlyShare = onlyShare;
    }
    /**
     *  false：默认有其他管理功能   true :仅能分享功能
     */
    private boolean onlyShare;


    /**
     * 活动ID
     */
    private String activeId;

    /**
     * 活动类型
     */
    private String activeType;

    public String getActiveType() {
        return activeType;
    }

    public void setActiveType(String activeType) {
        this.activeType = activeType;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    /**
     * Parameters come as activeType then activeId, the reverse of the field declarations above,
     * and each is assigned to its matching field; post-related fields keep their defaults, with
     * tag 0, isSelf false and postId null.
     */
    public SocialShareEntity(String shareUrl, String title, String photoPath, String desc, String activeType, String activeId) {
        this.shareUrl = shareUrl;
        this.title = title;
        this.photoPath = photoPath;
        this.desc = desc;
        this.activeId = activeId;
        this.activeType = activeType;
    }
}
