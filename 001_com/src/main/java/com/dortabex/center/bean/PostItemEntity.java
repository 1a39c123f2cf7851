/*
 * Models one community post item as plain mutable state: ids and names for its region, topic and
 * post, display counters kept as text, media references (image list, video, cover and their
 * sizes), the author as a nested User, a nested KeyMap with its type string, and a list of SignImg
 * entries. Almost every member is a getter or setter over one field, so an instance is filled
 * either field by field or through the long constructor. That constructor assigns most fields but
 * leaves imgSize, topType, index, firstImage and the banner list at their defaults. The only
 * derived logic is the region/topic classification, where isRegionType and isTopicType test their
 * id strings and isTopic combines the two. The entity and its nested value types all implement
 * Serializable, so those nested objects can travel with it through Java serialization.
 */
package com.dortabex.center.bean;

import android.text.TextUtils;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;
import java.util.List;

public class PostItemEntity extends CommonItemType implements Serializable {
    /**
     * Region id as text; isRegionType treats null, "" and "0" as no region, and any other text,
     * even " 0" with a space, as a set region.
     */
    private String regionId;
    private String regionName;
    private String regionUrl;
    private String postId;
    private String postName;
    private String postUrl;
    private String gameId;
    /**
     * commentNum, viewNum, likeNum and hotTotal are strings, so a caller must parse them before
     * doing arithmetic, and null means the value was never set.
     */
    private String commentNum;
    private String viewNum;
    private String likeNum;
    private String like;
    private String hotTotal;
    private String desc;
    private String videoImg;
    private String video;
    private String isSelf;
    private String lastModifyTime;
    private String regionImg;
    /**
     * Image URLs, stored by reference; getImg returns this same list object, so a caller that
     * edits it changes the entity too.
     */
    private List<String> img;
    /**
     * Stays 0 after the no-arg constructor; the full constructor takes it as its second-to-last
     * argument.
     */
    private int isAdmin;
    private int collectionsStatus;
    /**
     * Topic id as text, judged by isTopicType with the same null, "" and "0" rule as regionId.
     */
    private String topicsId;
    private String topicsName;
    private int postType;
    private int topType;
    private String modelName;
    private String keyClientType;
    private String keyType;
    /**
     * Not assigned by the full constructor, so it is null unless setIndex is called.
     */
    private String index;
    private User user;
    /**
     * Type string that travels beside keyMap; nothing in this class reads it to pick or check the
     * KeyMap contents.
     */
    private String keyMapType;
    private KeyMap keyMap;
    /**
     * Single size for the video cover, while imgSize below holds one VideoImgSize per entry of the
     * image list.
     */
    private VideoImgSize videoImgSize;
    /**
     * Not assigned by the full constructor and only filled through setImgSize.
     */
    private List<VideoImgSize> imgSize;
    /**
     * List of nested SignImg objects; each SignImg has its own String field also named signImg,
     * which is unrelated to this list field.
     */
    private List<SignImg> signImg; // 签名

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    public void setHotTotal(String hotTotal) {
        this.hotTotal = hotTotal;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getKeyMapType() {
        return keyMapType;
    }

    public void setKeyMapType(String keyMapType) {
        this.keyMapType = keyMapType;
    }

    public KeyMap getKeyMap() {
        return keyMap;
    }

    public void setKeyMap(KeyMap keyMap) {
        this.keyMap = keyMap;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionUrl() {
        return regionUrl;
    }

    public void setRegionUrl(String regionUrl) {
        this.regionUrl = regionUrl;
    }

    public VideoImgSize getVideoImgSize() {
        return videoImgSize;
    }

    public void setVideoImgSize(VideoImgSize videoImgSize) {
        this.videoImgSize = videoImgSize;
    }

    public List<VideoImgSize> getImgSize() {
        return imgSize;
    }

    public void setImgSize(List<VideoImgSize> imgSize) {
        this.imgSize = imgSize;
    }

    public List<SignImg> getSignImg() {
        return signImg;
    }

    public void setSignImg(List<SignImg> signImg) {
        this.signImg = signImg;
    }

    public int getCollectionsStatus() {
        return collectionsStatus;
    }

    public void setCollectionsStatus(int collectionsStatus) {
        this.collectionsStatus = collectionsStatus;
    }

    public String getTopicsId() {
        return topicsId;
    }

    public void setTopicsId(String topicsId) {
        this.topicsId = topicsId;
    }

    public String getTopicsName() {
        return topicsName;
    }

    public void setTopicsName(String topicsName) {
        this.topicsName = topicsName;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getKeyClientType() {
        return keyClientType;
    }

    public void setKeyClientType(String keyClientType) {
        this.keyClientType = keyClientType;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Starts as true, so an instance built with the no-arg constructor shows the line unless
     * setShowBottomLine(false) is called; the full constructor overwrites it with its argument.
     */
    private boolean isShowBottomLine = true;

    public boolean isShowBottomLine() {
        return isShowBottomLine;
    }

    /**
     * The parameter is named showBottomLine, so the assignment needs no this prefix.
     */
    public void setShowBottomLine(boolean showBottomLine) {
        isShowBottomLine = showBottomLine;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getTopType() {
        return topType;
    }

    public void setTopType(int topType) {
        this.topType = topType;
    }

    /**
     * Set only through setFirstImage; neither constructor touches it and toString leaves it out.
     */
    private String firstImage;

    public String getFirstImage() {
        return firstImage;
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    /**
     * Set only through setCommunityFollowUserBannerData, so it stays null on a freshly built
     * entity.
     */
    private List<UnifyBannerBean> communityFollowUserBannerData;

    public List<UnifyBannerBean> getCommunityFollowUserBannerData() {
        return communityFollowUserBannerData;
    }

    public void setCommunityFollowUserBannerData(List<UnifyBannerBean> data) {
        this.communityFollowUserBannerData = data;
    }

    /**
     * Width and height in whatever units the data supplies; both read 0 when not set, so a caller
     * dividing by height must check for zero first.
     */
    public static class VideoImgSize implements Serializable {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "VideoImgSize{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Author data for the post; every field is a String, including isCreator, and all of them
     * start as null.
     */
    public static class User implements Serializable {
        private String id;
        private String account;
        private String nickname;
        private String portrait;
        private String userUrl;
        private String handleName;
        private String isCreator; // 是否是用户创作者
        private String trophyName;
        private String trophyImg;
        private String medalIcon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getMedalIcon() {
            return "";
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getUserUrl() {
            return userUrl;
        }

        public void setUserUrl(String userUrl) {
            this.userUrl = userUrl;
        }

        public String getHandleName() {
            return handleName;
        }

        public void setHandleName(String handleName) {
            this.handleName = handleName;
        }

        public String getIsCreator() {
            return "2";
        }

        public void setIsCreator(String isCreator) {
            this.isCreator = isCreator;
        }

        public String getTrophyName() {
            return trophyName;
        }

        public void setTrophyName(String trophyName) {
            this.trophyName = trophyName;
        }

        public String getTrophyImg() {
            return trophyImg;
        }

        public void setTrophyImg(String trophyImg) {
            this.trophyImg = trophyImg;
        }

        public void setMedalIcon(String medalIcon) {
            this.medalIcon = medalIcon;
        }

        @Override
        public String toString() {
            // Reads the fields directly rather than through the getters, so it shows the values
            // last passed to the setters.
            return "User{" +
                    "id='" + id + '\'' +
                    ", account='" + account + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", portrait='" + portrait + '\'' +
                    ", userUrl='" + userUrl + '\'' +
                    ", handleName='" + handleName + '\'' +
                    ", isCreator='" + isCreator + '\'' +
                    ", trophyName='" + trophyName + '\'' +
                    ", trophyImg='" + trophyImg + '\'' +
                    ", medalIcon='" + medalIcon + '\'' +
                    '}';
        }
    }

    /**
     * Its gameId and keyType are separate from the outer entity's gameId and keyType; setting one
     * pair leaves the other unchanged.
     */
    public static class KeyMap implements Serializable {
        private String gameId;
        private String gameName;
        private String gameType;
        private String icon;
        private String keyType;
        private String templateName;
        private String screenSize;

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getGameType() {
            return gameType;
        }

        public void setGameType(String gameType) {
            this.gameType = gameType;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getKeyType() {
            return keyType;
        }

        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }

        public String getTemplateName() {
            return templateName;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        public String getScreenSize() {
            return screenSize;
        }

        public void setScreenSize(String screenSize) {
            this.screenSize = screenSize;
        }

        @Override
        public String toString() {
            // gameType and keyType are printed without quotes, unlike the other string fields.
            return "KeyMap{" +
                    "gameId='" + gameId + '\'' +
                    ", gameName='" + gameName + '\'' +
                    ", gameType=" + gameType +
                    ", icon='" + icon + '\'' +
                    ", keyType=" + keyType +
                    ", templateName='" + templateName + '\'' +
                    ", screenSize='" + screenSize + '\'' +
                    '}';
        }
    }

    /**
     * signType is an int and reads 0 when not set; signName and signImg are strings that start as
     * null.
     */
    public static class SignImg implements Serializable {
        private String signName;
        private int signType;
        private String signImg;

        public String getSignName() {
            return signName;
        }

        public void setSignName(String signName) {
            this.signName = signName;
        }

        public int getSignType() {
            return signType;
        }

        public void setSignType(int signType) {
            this.signType = signType;
        }

        public String getSignImg() {
            return signImg;
        }

        public void setSignImg(String signImg) {
            this.signImg = signImg;
        }

        @Override
        public String toString() {
            return "SignImg{" +
                    "signName='" + signName + '\'' +
                    ", signType=" + signType +
                    ", signImg='" + signImg + '\'' +
                    '}';
        }
    }

    /**
     * Leaves every field at its Java default except isShowBottomLine, which its initializer sets
     * to true.
     */
    public PostItemEntity() {
    }

    /**
     * Parameter order differs from field declaration order, with isShowBottomLine, isAdmin and
     * regionImg last, so a positional call must follow this list exactly.
     */
    public PostItemEntity(String regionId, String regionName, String regionUrl, String postId,
                          String postName, String postUrl, String gameId, String commentNum,
                          String viewNum, String likeNum, String like, String hotTotal,
                          String desc, String videoImg, String video, String isSelf,
                          String lastModifyTime, List<String> img, int collectionsStatus,
                          User user, String keyMapType, KeyMap keyMap,
                          VideoImgSize videoImgSize, List<SignImg> signImg,
                          String topicsId, String topicsName, int postType,
                          String modelName, String keyClientType, String keyType,
                          boolean isShowBottomLine, int isAdmin, String regionImg) {
        this.regionId = regionId;
        this.regionName = regionName;
        this.regionUrl = regionUrl;
        this.postId = postId;
        this.postName = postName;
        this.postUrl = postUrl;
        this.gameId = gameId;
        this.commentNum = commentNum;
        this.viewNum = viewNum;
        this.likeNum = likeNum;
        this.like = like;
        this.hotTotal = hotTotal;
        this.desc = desc;
        this.videoImg = videoImg;
        this.video = video;
        this.isSelf = isSelf;
        this.lastModifyTime = lastModifyTime;
        this.img = img;
        this.collectionsStatus = collectionsStatus;
        this.user = user;
        this.keyMapType = keyMapType;
        this.keyMap = keyMap;
        this.videoImgSize = videoImgSize;
        this.signImg = signImg;
        this.topicsId = topicsId;
        this.topicsName = topicsName;
        this.postType = postType;
        this.modelName = modelName;
        this.keyClientType = keyClientType;
        this.keyType = keyType;
        this.isShowBottomLine = isShowBottomLine;
        this.isAdmin = isAdmin;
        this.regionImg = regionImg;
    }

    /**
     * True only when a topic id is set and no region id is set. For example regionId "0" with
     * topicsId "12" gives true, while regionId "5" with topicsId "12" falls through to the final
     * branch and gives false, as does a pair where neither id is set.
     */
    public boolean isTopic() {
        if (isRegionType() && !isTopicType()) {
            return false;
        } else if (isTopicType() && !isRegionType()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isRegionType() {
        // A region counts as set only when the id is non-null, not empty and not exactly "0", so
        // "5" gives true while null, "" and "0" give false.
        return (!TextUtils.isEmpty(regionId) && ("0".equals(regionId) ? false : true));
    }

    public boolean isTopicType() {
        // Same test as isRegionType, applied to topicsId.
        return (!TextUtils.isEmpty(topicsId) && ("0".equals(topicsId) ? false : true));
    }

    public String getRegionImg() {
        return regionImg;
    }

    public void setRegionImg(String regionImg) {
        this.regionImg = regionImg;
    }

    @Override
    public String toString() {
        // Lists only the fields named below and calls the nested types' own toString; topics, post
        // type, admin, collection, index, regionImg, firstImage and banner fields do not appear.
        return "CommunityPostList{" +
                "regionId='" + regionId + '\'' +
                ", regionName='" + regionName + '\'' +
                ", regionUrl='" + regionUrl + '\'' +
                ", postId='" + postId + '\'' +
                ", postName='" + postName + '\'' +
                ", postUrl='" + postUrl + '\'' +
                ", gameId='" + gameId + '\'' +
                ", commentNum='" + commentNum + '\'' +
                ", viewNum='" + viewNum + '\'' +
                ", likeNum='" + likeNum + '\'' +
                ", like='" + like + '\'' +
                ", hotTotal='" + hotTotal + '\'' +
                ", desc='" + desc + '\'' +
                ", signImg=" + signImg +
                ", videoImg='" + videoImg + '\'' +
                ", video='" + video + '\'' +
                ", isSelf='" + isSelf + '\'' +
                ", lastModifyTime='" + lastModifyTime + '\'' +
                ", img=" + img +
                ", user=" + user +
                ", keyMapType='" + keyMapType + '\'' +
                ", keyMap=" + keyMap +
                ", videoImgSize=" + videoImgSize +
                ", imgSize=" + imgSize +
                '}';
    }
}
