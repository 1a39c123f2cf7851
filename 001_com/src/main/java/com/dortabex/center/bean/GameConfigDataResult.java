/*
 * Groups two lists read from a game configuration response: coordinate entries and mouse-offset
 * entries. GameConfigResult carries one instance as its data, and both lists are stored and
 * returned by reference, with no copying and no null checks.
 */
package com.dortabex.center.bean;

import java.util.List;

/**
 *
 * 描述	：游戏配置：返回解析内容
 */

public class GameConfigDataResult {
    private List<CoordinateDatabaseBean> coordinate;
    private List<MouseOffsetDatabaseBean> mouseOffset;

    public List<CoordinateDatabaseBean> getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(List<CoordinateDatabaseBean> coordinate) {
        this.coordinate = coordinate;
    }

    public List<MouseOffsetDatabaseBean> getMouseOffset() {
        return mouseOffset;
    }

    public void setMouseOffset(List<MouseOffsetDatabaseBean> mouseOffset) {
        this.mouseOffset = mouseOffset;
    }

    /**
     * String concatenation turns a null list into the text null, so an unfilled result prints as
     * coordinate=null; the label is GameConfigResult, the same one the wrapping class prints.
     */
    @Override
    public String toString() {
        return "GameConfigResult{" +
                "coordinate=" + coordinate +
                ", mouseOffset=" + mouseOffset +
                '}';
    }
}
