/*
 * Wraps a GameConfigDataResult as the data of a BaseResult; toString prints only data, so no field
 * inherited from BaseResult appears in its output.
 */
package com.dortabex.center.bean;

/**
 *
 * 描述	：游戏配置：返回解析内容
 */

public class GameConfigResult extends BaseResult {
    private GameConfigDataResult data;

    public GameConfigDataResult getData() {
        return data;
    }

    public void setData(GameConfigDataResult data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GameConfigResult{" +
                "data=" + data +
                '}';
    }
}
