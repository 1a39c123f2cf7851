/*
 * Same shape as the joystick event: one package-private GamepadBean, replaceable after
 * construction; only the class type lets subscribers tell them apart.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.tpgbox.GamepadBean;

/**
 * 描述:    ZLinkJourneyActivity的中的数据
 */

public class GattKeyboardEvent extends BaseEvent {
    GamepadBean gamepadBean;

    public GattKeyboardEvent(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;

    }

    public GamepadBean getGamepadBean() {
        return gamepadBean;
    }

    public void setGamepadBean(GamepadBean gamepadBean) {
        this.gamepadBean = gamepadBean;
    }
}
