/*
 * Holds one GameDetailInfoEntity in its rows field, which stays null until setRows is called.
 */
package com.dortabex.center.bean;

/**
 * 描述：游戏详情实体
 */
public class GameDetailInfoRowEntity {

    private GameDetailInfoEntity rows;

    public GameDetailInfoEntity getRows() {
        return rows;
    }

    public void setRows(GameDetailInfoEntity rows) {
        this.rows = rows;
    }
}
