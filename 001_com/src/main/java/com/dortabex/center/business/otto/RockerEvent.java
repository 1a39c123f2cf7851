/*
 * Event carrying a GamepadBean and, in its three-argument form, also a key name and a flag saying
 * whether a key name is included.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.tpgbox.GamepadBean;

/**
 * description：  中心话云电脑 添加自定义摇杆
 */
public class RockerEvent extends BaseEvent {


    private GamepadBean gamepadBean;
    /**
     * This field name is capitalised, so setKeyName assigns it without "this." because the
     * parameter name differs in case.
     */
    private String KeyName;
    private boolean containsKeyName;
    /**
     * Leaves KeyName null and containsKeyName false, so receivers should not rely on a key name
     * from this form.
     */
    public RockerEvent(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;
    }

    public RockerEvent(String keyName, boolean containsKeyName, GamepadBean gamepadBean) {
        this.KeyName = keyName;
        this.containsKeyName = containsKeyName;
        this.gamepadBean = gamepadBean;
    }

    public GamepadBean getGamepadBean() {
        return gamepadBean;
    }

    public void setGamepadBean(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;
    }

    public String getKeyName() {
        return KeyName;
    }

    public void setKeyName(String keyName) {
        KeyName = keyName;
    }

    public boolean isContainsKeyName() {
        return containsKeyName;
    }

    public void setContainsKeyName(boolean containsKeyName) {
        this.containsKeyName = containsKeyName;
    }

}
