/*
 * Holds one community post as plain data: where it sits (region), what it is (ids, title, text,
 * media) and its counters, with nested beans for the author, an attached key map and image sizes.
 * Callers fill it through the setters and read it back through the getters. No method checks,
 * converts or links fields, so values come back exactly as set and unset fields read as null, or 0
 * for ints. The toString method builds a flat text view in which the nested beans and lists appear
 * through their own toString methods.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.util.List;

public class CommunityPostList extends CommonItemType {

    /**
     * The regionId, regionName and regionUrl fields describe the region the post belongs to, the
     * same three values that CommunityParamBean carries.
     */
    private String regionId;
    private String regionName;
    private String regionUrl;
    private String postId;
    private String postName;
    private String postUrl;
    private String gameId;
    /**
     * The comment, view and like counts and hotTotal are stored as strings and never parsed here.
     * A caller that needs numbers must parse them and cope with null or non-numeric text.
     */
    private String commentNum;
    private String viewNum;
    private String likeNum;
    /**
     * The like and isSelf fields are strings, not booleans, and no value set is enforced. What
     * they mean is decided by whoever reads them.
     */
    private String like;
    private String hotTotal;
    private String desc;
    private String videoImg;
    private String video;
    private String isSelf;

    /**
     * This is the only top-level primitive, so it reads 0 when never set, while every other field
     * stays null. It is also left out of toString.
     */
    private int collectionsStatus;
    private String lastModifyTime;
    /**
     * The user, keyMap and videoImgSize fields hold nested objects that stay null until set. Code
     * that walks into them, such as getUser().getNickname(), needs a null check first.
     */
    private User user;
    private String keyMapType;
    private KeyMap keyMap;
    private VideoImgSize videoImgSize;
    /**
     * Nothing here ties imgSize to img by length or order. Matching a size to an image by index
     * only works if the producer kept the two lists aligned.
     */
    private List<VideoImgSize> imgSize;
    private List<SignImg> signImg;
    private List<String> img;

    public int getCollectionsStatus() {
        return collectionsStatus;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getDesc() {
        return desc;
    }

    public String getGameId() {
        return gameId;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    /**
     * Returns the list object held in the field, not a copy, so changes made through the result
     * also change this post.
     */
    public List<String> getImg() {
        return img;
    }

    public List<VideoImgSize> getImgSize() {
        return imgSize;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public KeyMap getKeyMap() {
        return keyMap;
    }

    public String getKeyMapType() {
        return keyMapType;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getLike() {
        return like;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostName() {
        return postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionUrl() {
        return regionUrl;
    }

    public List<SignImg> getSignImg() {
        return signImg;
    }

    public User getUser() {
        return user;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public VideoImgSize getVideoImgSize() {
        return videoImgSize;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setCollectionsStatus(int collectionsStatus) {
        this.collectionsStatus = collectionsStatus;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setHotTotal(String hotTotal) {
        this.hotTotal = hotTotal;
    }

    /**
     * Stores the caller's list reference as-is, so later changes to that list show through getImg.
     * Passing null clears the field.
     */
    public void setImg(List<String> img) {
        this.img = img;
    }

    public void setImgSize(List<VideoImgSize> imgSize) {
        this.imgSize = imgSize;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }

    public void setKeyMap(KeyMap keyMap) {
        this.keyMap = keyMap;
    }

    public void setKeyMapType(String keyMapType) {
        this.keyMapType = keyMapType;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionUrl(String regionUrl) {
        this.regionUrl = regionUrl;
    }

    public void setSignImg(List<SignImg> signImg) {
        this.signImg = signImg;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public void setVideoImgSize(VideoImgSize videoImgSize) {
        this.videoImgSize = videoImgSize;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    @Override
    public String toString() {
        // The text covers every field except collectionsStatus and any state held by the
        // superclass. String fields are wrapped in single quotes, and a null prints as 'null'. The
        // lists print through List.toString, which calls each element's toString, so a post with
        // one sign prints as signImg=[SignImg{...}].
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

    /**
     * Describes one sign attached to a post, with a display name, an int type and an image string.
     * The int type reads 0 when unset.
     */
    public static class SignImg {

        private String signName;
        private int signType;
        /**
         * This String shares its name with the outer class's signImg list. Inside this class it
         * means the one image of a single sign.
         */
        private String signImg;

        public String getSignImg() {
            return signImg;
        }

        public String getSignName() {
            return signName;
        }

        public int getSignType() {
            return signType;
        }

        public void setSignImg(String signImg) {
            this.signImg = signImg;
        }

        public void setSignName(String signName) {
            this.signName = signName;
        }

        public void setSignType(int signType) {
            this.signType = signType;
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
     * Holds the key-map details attached to a post: the game it belongs to, an icon, a key type, a
     * template name and a screen size. Every field is a String, even those whose sample values
     * above are numbers, so no numeric range is enforced.
     */
    public static class KeyMap {
        /**
         * gameId : 0
         * gameName : 游戏的名字
         * gameType : 1
         * icon : 表情符号
         * keyType : 0
         * templateName : 模板的名字
         * screenSize : 大小
         */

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

        public String getGameName() {
            return gameName;
        }

        public String getGameType() {
            return gameType;
        }

        public String getIcon() {
            return icon;
        }

        public String getKeyType() {
            return keyType;
        }

        public String getScreenSize() {
            return screenSize;
        }

        public String getTemplateName() {
            return templateName;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public void setGameType(String gameType) {
            this.gameType = gameType;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }

        public void setScreenSize(String screenSize) {
            this.screenSize = screenSize;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        @Override
        public String toString() {
            // The gameType and keyType values are printed without quotes, unlike the other
            // strings, so a null there shows as bare null.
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
     * Holds one pixel size as two ints. The class is used both for the single videoImgSize and for
     * each entry of the imgSize list.
     */
    public static class VideoImgSize {
        /**
         * width : 176
         * height : 176
         */

        private int width;
        /**
         * Both dimensions default to 0 when never set, so a 0 may mean "unknown" rather than an
         * empty image.
         */
        private int height;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            // For example, width 176 and height 176 print as VideoImgSize{width=176, height=176}.
            return "VideoImgSize{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Holds the post author's profile data. Every field is a String that stays null until set,
     * including the creator flag.
     */
    public static class User {

        private String id;
        private String account;
        private String nickname;
        private String portrait;
        private String userUrl;
        private String handleName;
        /**
         * The isCreator field is a string, not a boolean. Nothing here limits its values, and
         * toString prints it without quotes.
         */
        private String isCreator;
        private String trophyName;
        private String trophyImg;

        public String getAccount() {
            return account;
        }

        public String getHandleName() {
            return handleName;
        }

        public String getId() {
            return id;
        }

        public String getIsCreator() {
            return isCreator;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getTrophyImg() {
            return trophyImg;
        }

        public String getTrophyName() {
            return trophyName;
        }

        public String getUserUrl() {
            return userUrl;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setHandleName(String handleName) {
            this.handleName = handleName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsCreator(String isCreator) {
            this.isCreator = isCreator;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setTrophyImg(String trophyImg) {
            this.trophyImg = trophyImg;
        }

        public void setTrophyName(String trophyName) {
            this.trophyName = trophyName;
        }

        public void setUserUrl(String userUrl) {
            this.userUrl = userUrl;
        }

        @Override
        public String toString() {
            // This is the text that appears after user= in the outer post's toString.
            return "User{" +
                    "id='" + id + '\'' +
                    ", account='" + account + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", portrait='" + portrait + '\'' +
                    ", userUrl='" + userUrl + '\'' +
                    ", handleName='" + handleName + '\'' +
                    ", isCreator=" + isCreator +
                    ", trophyName='" + trophyName + '\'' +
                    ", trophyImg='" + trophyImg + '\'' +
                    '}';
        }
    }
}
