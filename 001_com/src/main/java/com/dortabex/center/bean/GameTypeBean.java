/*
 * Pairs an OpenGameCategoryInfo with a selection flag, so a list can mark chosen categories
 * without changing the category object.
 */
package com.dortabex.center.bean;

/**
 * 游戏类型实体，增加选中属性
 */
public class GameTypeBean {

    /**
     * False by default, so new beans start unselected.
     */
    private boolean isSelect;
    private OpenGameCategoryInfo gameCategoryInfo;

    public OpenGameCategoryInfo getGameCategoryInfo() {
        return gameCategoryInfo;
    }

    public void setGameCategoryInfo(OpenGameCategoryInfo gameCategoryInfo) {
        this.gameCategoryInfo = gameCategoryInfo;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
