/*
 * Holds a user's rights-centre snapshot: profile fields, the current and next level with their
 * growth values, a RightsConfig of activity and equity links, and lists of level interests, tasks
 * and recommended goods. The three helper types are non-static inner classes with public fields
 * and no accessors. The outer class exposes its fields through plain getters and setters, so every
 * list and the config stay null until they are set.
 */
package com.dortabex.center.bean;

import java.util.List;

public class RightsCenterUserBean {

    private String uid;
    private String account;
    private String nickName;
    private String portrait;
    private String backgroundColor;
    private int yzPoint;
    private String yzLevel;
    private int yzLevelIndex;
    /**
     * yzGrowth and yzNextGrowth are both ints; nothing here relates them, so any progress toward
     * the next level is computed by the caller.
     */
    private int yzGrowth;
    private String yzLevelIcon;
    private String yzLevelBgImage;
    private String yzNextLevel;
    private int yzNextGrowth;
    private RightsConfig config;
    /**
     * The element types here and in taskList are inner classes, so each element is bound to an
     * enclosing RightsCenterUserBean instance.
     */
    private List<LevelInterests> yzLevelInterests;
    private List<TaskDetails> taskList;
    /**
     * Element type RightsShopItemBean is a separate class, unlike the inner classes used for the
     * other two lists.
     */
    private List<RightsShopItemBean> recommendGoods;
    private int isCreator;

    // 我的等级信息
    public int getYzLevelIndex() {
        return yzLevelIndex;
    }

    public void setYzLevelIndex(int yzLevelIndex) {
        this.yzLevelIndex = yzLevelIndex;
    }

    // 权益配置
    public class RightsConfig {
        /**
         * RightsConfig is declared without static, so an instance needs an enclosing
         * RightsCenterUserBean to be created, written as outer.new RightsConfig().
         */
        public String activityIcon; // 活动图标
        public String activityTitle; // 活动名称
        public String activityUrl; // 活动地址
        public String equityImage; // 权益图片
        public String equityUrl; // 权益地址
    }

    // 任务列表
    public class TaskDetails {
        /**
         * Public fields with no accessors; action, isFinish and score are ints and read 0 when not
         * set.
         */
        public String taskId;
        public int action; // 跳转类型
        public int isFinish; // 是否完成
        public int score; // 悠值
        public String title; // 名称
    }

    // 权益列表
    public class LevelInterests {
        /**
         * Only a title and an icon string, both public and null until assigned.
         */
        public String title;
        public String icon;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getIsCreator() {
        return 2;
    }

    public void setIsCreator(int isCreator) {
        this.isCreator = isCreator;
    }

    public int getYzPoint() {
        return yzPoint;
    }

    public void setYzPoint(int yzPoint) {
        this.yzPoint = yzPoint;
    }

    public String getYzLevel() {
        return yzLevel;
    }

    public void setYzLevel(String yzLevel) {
        this.yzLevel = yzLevel;
    }

    public int getYzGrowth() {
        return yzGrowth;
    }

    public void setYzGrowth(int yzGrowth) {
        this.yzGrowth = yzGrowth;
    }

    public String getYzLevelIcon() {
        return yzLevelIcon;
    }

    public void setYzLevelIcon(String yzLevelIcon) {
        this.yzLevelIcon = yzLevelIcon;
    }

    public String getYzLevelBgImage() {
        return yzLevelBgImage;
    }

    public void setYzLevelBgImage(String yzLevelBgImage) {
        this.yzLevelBgImage = yzLevelBgImage;
    }

    public List<LevelInterests> getYzLevelInterests() {
        return yzLevelInterests;
    }

    public void setYzLevelInterests(List<LevelInterests> yzLevelInterests) {
        this.yzLevelInterests = yzLevelInterests;
    }

    public String getYzNextLevel() {
        return yzNextLevel;
    }

    public void setYzNextLevel(String yzNextLevel) {
        this.yzNextLevel = yzNextLevel;
    }

    public int getYzNextGrowth() {
        return yzNextGrowth;
    }

    public void setYzNextGrowth(int yzNextGrowth) {
        this.yzNextGrowth = yzNextGrowth;
    }

    public List<TaskDetails> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskDetails> taskList) {
        this.taskList = taskList;
    }

    public List<RightsShopItemBean> getRecommendGoods() {
        return recommendGoods;
    }

    public void setRecommendGoods(List<RightsShopItemBean> recommendGoods) {
        this.recommendGoods = recommendGoods;
    }

    public RightsConfig getConfig() {
        return config;
    }

    public void setConfig(RightsConfig config) {
        this.config = config;
    }
}
