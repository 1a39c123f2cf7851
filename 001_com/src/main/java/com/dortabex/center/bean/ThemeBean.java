/*
 * Carries one theme (skin) entry and the images, colors and icons it supplies to the bottom
 * navigation bar, the main pages and the user page. The outer class holds scalar settings and a
 * preview image list, and three nested holders group the settings by screen area. Every nested
 * type is Serializable, so the whole object graph can be serialized together as long as the list
 * instances held are serializable too. No member computes anything: each getter returns exactly
 * what its setter or deserialization stored, with null for unset references and 0 for unset ints.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;
import java.util.List;

/**
 * There is no explicit serialVersionUID, so Java derives one from the class structure. Adding,
 * removing or retyping a field changes that value, and copies serialized before the change no
 * longer deserialize. No equals or hashCode is defined, so two entries with the same id still
 * compare unequal.
 */
public class ThemeBean extends CommonItemType implements Serializable {

    /**
     * Kept as a String that nothing here parses or checks, so an empty or null id is stored as it
     * is.
     */
    private String id;
    private String title;
    private String specialTag;
    private String skinCover;
    /**
     * skinType and skinTimeType are raw int codes whose meaning is decided by the code that reads
     * them, and an unset value is 0.
     */
    private int skinType;
    /**
     * Stored without range checks, so zero or negative values pass through unchanged.
     */
    private int exchangePoint;
    private int skinTimeType;
    /**
     * startTime and endTime stay Strings, and nothing here parses them or orders them, so an end
     * earlier than the start is accepted.
     */
    private String startTime;
    private String endTime;
    /**
     * isExpire and the two day counts below are separate ints with no link kept between them, so
     * setting isExpire does not change isExpireDayNum or activityExpireDayNum.
     */
    private int isExpire;
    private int isExpireDayNum;
    private int activityExpireDayNum;
    /**
     * isObtain and isDefaultSkin are int flags rather than booleans, so readers compare numbers,
     * and an unset flag reads as 0.
     */
    private int isObtain;
    private int isDefaultSkin;
    private String remark;
    /**
     * Both color Strings are stored unparsed, so a malformed value passes through this class
     * untouched.
     */
    private String skinStartColor;
    private String skinEndColor;
    private String activityUrl;
    /**
     * Null until set. An empty list and a null list are different states, and readers must handle
     * both.
     */
    private List<PreviewImage> previewImageList;
    /**
     * Each of the three config holders may be null when the source leaves it out, and nothing here
     * substitutes defaults.
     */
    private NavConfig navConfig;
    private PeripheralConfig peripheralConfig;
    private UserConfig userConfig;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSpecialTag() {
        return specialTag;
    }

    public void setSpecialTag(String specialTag) {
        this.specialTag = specialTag;
    }

    public String getSkinCover() {
        return skinCover;
    }

    public void setSkinCover(String skinCover) {
        this.skinCover = skinCover;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public int getExchangePoint() {
        return exchangePoint;
    }

    public void setExchangePoint(int exchangePoint) {
        this.exchangePoint = exchangePoint;
    }

    public int getSkinTimeType() {
        return skinTimeType;
    }

    public void setSkinTimeType(int skinTimeType) {
        this.skinTimeType = skinTimeType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(int isExpire) {
        this.isExpire = isExpire;
    }

    public int getIsExpireDayNum() {
        return isExpireDayNum;
    }

    public void setIsExpireDayNum(int isExpireDayNum) {
        this.isExpireDayNum = isExpireDayNum;
    }

    public int getActivityExpireDayNum() {
        return activityExpireDayNum;
    }

    public void setActivityExpireDayNum(int activityExpireDayNum) {
        this.activityExpireDayNum = activityExpireDayNum;
    }

    public int getIsObtain() {
        return isObtain;
    }

    public void setIsObtain(int isObtain) {
        this.isObtain = isObtain;
    }

    public int getIsDefaultSkin() {
        return isDefaultSkin;
    }

    public void setIsDefaultSkin(int isDefaultSkin) {
        this.isDefaultSkin = isDefaultSkin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSkinStartColor() {
        return skinStartColor;
    }

    public void setSkinStartColor(String skinStartColor) {
        this.skinStartColor = skinStartColor;
    }

    public String getSkinEndColor() {
        return skinEndColor;
    }

    public void setSkinEndColor(String skinEndColor) {
        this.skinEndColor = skinEndColor;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    /**
     * Returns the stored reference, which is null if no list was ever set.
     */
    public List<PreviewImage> getPreviewImageList() {
        return previewImageList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through the
     * getter.
     */
    public void setPreviewImageList(List<PreviewImage> previewImageList) {
        this.previewImageList = previewImageList;
    }

    public NavConfig getNavConfig() {
        return navConfig;
    }

    public void setNavConfig(NavConfig navConfig) {
        this.navConfig = navConfig;
    }

    public PeripheralConfig getPeripheralConfig() {
        return peripheralConfig;
    }

    public void setPeripheralConfig(PeripheralConfig peripheralConfig) {
        this.peripheralConfig = peripheralConfig;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }


    /**
     * Bottom navigation bar settings. The two icon lists are kept separately and their lengths are
     * never checked against each other, so a reader that pairs default and selected icons by index
     * must handle lists of unequal length or null.
     */
    public static class NavConfig implements Serializable {

        /**
         * 默认icon图标
         */
        private List<String> defaultIcon;
        /**
         * 选中icon图标
         */
        private List<String> selectedIcon;
        /**
         * 底部导航条背景图
         */
        private String bgImage;
        /**
         * 未选中字体颜色
         */
        private String defaultFontColor;
        /**
         * 选中字体颜色
         */
        private String selectedFontColor;

        /**
         * 发布按钮背景图
         */
        private String releaseBgImage;

        /**
         * Returns the stored list reference, not a copy, so changes made through it alter this
         * object.
         */
        public List<String> getDefaultIcon() {
            return defaultIcon;
        }

        public void setDefaultIcon(List<String> defaultIcon) {
            this.defaultIcon = defaultIcon;
        }

        public List<String> getSelectedIcon() {
            return selectedIcon;
        }

        public void setSelectedIcon(List<String> selectedIcon) {
            this.selectedIcon = selectedIcon;
        }

        public String getBgImage() {
            return bgImage;
        }

        public void setBgImage(String bgImage) {
            this.bgImage = bgImage;
        }

        public String getReleaseBgImage() {
            return releaseBgImage;
        }

        public void setReleaseBgImage(String releaseBgImage) {
            this.releaseBgImage = releaseBgImage;
        }

        public String getDefaultFontColor() {
            return defaultFontColor;
        }

        public void setDefaultFontColor(String defaultFontColor) {
            this.defaultFontColor = defaultFontColor;
        }

        public String getSelectedFontColor() {
            return selectedFontColor;
        }

        public void setSelectedFontColor(String selectedFontColor) {
            this.selectedFontColor = selectedFontColor;
        }
    }

    /**
     * Main page and header settings. Its bgImage and fontColor are separate from the fields of the
     * same name in NavConfig and UserConfig, so setting one leaves the others unchanged.
     */
    public static class PeripheralConfig implements Serializable {

        /**
         * 标题图片
         */
        private String titleImage;
        /**
         * 主页面背景图
         */
        private String bgImage;
        /**
         * 页面切换标题颜色
         */
        private String fontColor;
        /**
         * 页头背景
         */
        private String pageHeaderImage;
        /**
         * 扩音器图标
         */
        private String radiatorIcon;
        /**
         * 新增按钮
         */
        private String newAddIcon;
        /**
         * 搜索按钮
         */
        private String searchIcon;
        /**
         * 通知图标
         */
        private String noticeIcon;

        public String getPageHeaderImage() {
            return pageHeaderImage;
        }

        public void setPageHeaderImage(String pageHeaderImage) {
            this.pageHeaderImage = pageHeaderImage;
        }

        public String getSearchIcon() {
            return searchIcon;
        }

        public void setSearchIcon(String searchIcon) {
            this.searchIcon = searchIcon;
        }

        public String getNoticeIcon() {
            return noticeIcon;
        }

        public void setNoticeIcon(String noticeIcon) {
            this.noticeIcon = noticeIcon;
        }

        public String getBgImage() {
            return bgImage;
        }

        public void setBgImage(String bgImage) {
            this.bgImage = bgImage;
        }

        public String getTitleImage() {
            return titleImage;
        }

        public void setTitleImage(String titleImage) {
            this.titleImage = titleImage;
        }

        public String getRadiatorIcon() {
            return radiatorIcon;
        }

        public void setRadiatorIcon(String radiatorIcon) {
            this.radiatorIcon = radiatorIcon;
        }

        public String getNewAddIcon() {
            return newAddIcon;
        }

        public void setNewAddIcon(String newAddIcon) {
            this.newAddIcon = newAddIcon;
        }

        public String getFontColor() {
            return fontColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }
    }

    /**
     * User page settings. The noticeIcon and fontColor here are independent of the
     * PeripheralConfig fields with the same names.
     */
    public static class UserConfig implements Serializable {

        /**
         * 换肤图标
         */
        private String skinIcon;
        /**
         * 通知图片
         */
        private String noticeIcon;
        /**
         * 设置图标
         */
        private String settingIcon;

        /**
         * 用户页面顶部背景图
         */
        private String userBgImage;

        /**
         * 用户主页背景图
         */
        private String userIndexBgImage;

        /**
         * 字体颜色
         */
        private String fontColor;

        public String getUserBgImage() {
            return userBgImage;
        }

        public void setUserBgImage(String userBgImage) {
            this.userBgImage = userBgImage;
        }

        public String getUserIndexBgImage() {
            return userIndexBgImage;
        }

        public void setUserIndexBgImage(String userIndexBgImage) {
            this.userIndexBgImage = userIndexBgImage;
        }

        public String getSkinIcon() {
            return skinIcon;
        }

        public void setSkinIcon(String skinIcon) {
            this.skinIcon = skinIcon;
        }

        public String getNoticeIcon() {
            return noticeIcon;
        }

        public void setNoticeIcon(String noticeIcon) {
            this.noticeIcon = noticeIcon;
        }

        public String getSettingIcon() {
            return settingIcon;
        }

        public void setSettingIcon(String settingIcon) {
            this.settingIcon = settingIcon;
        }

        public String getFontColor() {
            return fontColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }
    }

    /**
     * One preview entry that holds both an image String and an int resId. Neither is derived from
     * the other, and resId reads as 0 when unset.
     */
    public static class PreviewImage implements Serializable {
        private String image;
        private String title;
        private int resId;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }
    }

}
