/*
 * Event holding the GamepadBean to inject. The field is package-private, so same-package code can
 * read it without the getter.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.tpgbox.GamepadBean;

/**
 * description：简介：注入摇杆事件
 */
public class InjectJoystickEvent extends BaseEvent {

    GamepadBean gamepadBean;

    public InjectJoystickEvent(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;
    }

    public GamepadBean getGamepadBean() {
        return gamepadBean;
    }

    public void setGamepadBean(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;
    }

}
