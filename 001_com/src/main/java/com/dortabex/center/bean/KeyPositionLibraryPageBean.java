/*
 * A Serializable page descriptor for the key library that carries the key type, the client
 * platform and an optional tab name. Both int fields are 0 until set, which is outside the codes
 * their comments list. platformTabName stays null when no tab name is given.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * 按键设置-按键库页面分类实体
 */

public class KeyPositionLibraryPageBean implements Serializable {
    /**
     * 键盘鼠标-1， 陀螺仪-2，陀螺仪-3
     */
    private int keyType;
    /**
     * (1 安卓、 2 苹果)
     */
    private int keyClientType;
    /**
     * 标签名字，陀螺仪标签会有
     */
    private String platformTabName;

    public String getPlatformTabName() {
        return platformTabName;
    }

    public void setPlatformTabName(String platformTabName) {
        this.platformTabName = platformTabName;
    }

    public int getKeyClientType() {
        return keyClientType;
    }

    public void setKeyClientType(int keyClientType) {
        this.keyClientType = keyClientType;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }
}
