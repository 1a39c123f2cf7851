/*
 * Event carrying one GamepadBean. The field has package-private access, so classes in this package
 * can read or set it directly as well as through the getter and setter.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.tpgbox.GamepadBean;

/**
 * 描述:  ZLinkJourneyActivity的中的数据
 */

public class GattJoystickEvent extends BaseEvent {
    GamepadBean gamepadBean;

    public GattJoystickEvent(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;

    }

    public GamepadBean getGamepadBean() {
        return gamepadBean;
    }

    public void setGamepadBean(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;
    }
}
