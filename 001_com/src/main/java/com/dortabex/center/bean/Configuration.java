/*
 * Per-package display settings: width, height, notch size and a display status. The status values
 * are the three DISPLAY_ constants (1 show, 2 hide, 3 global hide), and a new instance starts as
 * DISPLAY_SHOW.
 */
package com.dortabex.center.bean;

public class Configuration {
    /**
     * 显示
     */
    public static final int DISPLAY_SHOW = 1;
    /**
     * 隐藏
     */
    public static final int DISPLAY_HIDE = 2;
    /**
     * 全局隐藏
     */
    public static final int DISPLAY_GLOBAL_HIDE = 3;

    /**
     * 包名
     */
    private String pkgName;
    /**
     * 宽
     */
    private int width;
    /**
     * 高
     */
    private int height;
    /**
     * 刘海尺寸
     */
    private int notchSize;
    /**
     * 显示状态
     */
    private int displayStatus = DISPLAY_SHOW;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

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

    public int getNotchSize() {
        return notchSize;
    }

    public void setNotchSize(int notchSize) {
        this.notchSize = notchSize;
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    /**
     * Stores any int without checking it against 1 to 3, so values outside the DISPLAY_ constants
     * are kept as given.
     */
    public void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
    }
}
