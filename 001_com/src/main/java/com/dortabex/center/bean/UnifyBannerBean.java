/*
 * Describes one banner entry: its image, its title and where a tap should lead, given as a target
 * type, a content type and a content String. Every field is stored and returned unchanged, and any
 * routing on these values happens in the code that reads them.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;

/**
 * 首页
 *       轮播列表
 *
 */
public class UnifyBannerBean extends CommonItemType implements Serializable {

    private String id;
    private String title;
    private String imagePath;
    /**
     * 轮播跳转页面
     */
    private int jumpType;
    /**
     * jumpContentType and jumpContent are kept next to jumpType with no check that they agree, so
     * a reader must handle a type whose content is null or empty.
     */
    private int jumpContentType;
    private String jumpContent;
    /**
     * showTime and openNum are plain ints with no units or limits enforced here, and unset values
     * read as 0.
     */
    private int showTime;
    private int openNum;
    private String identification;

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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getJumpContentType() {
        return jumpContentType;
    }

    public void setJumpContentType(int jumpContentType) {
        this.jumpContentType = jumpContentType;
    }

    public String getJumpContent() {
        return jumpContent;
    }

    public void setJumpContent(String jumpContent) {
        this.jumpContent = jumpContent;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getOpenNum() {
        return openNum;
    }

    public void setOpenNum(int openNum) {
        this.openNum = openNum;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }
}
