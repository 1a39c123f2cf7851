package com.dortabex.center.ui.gatt;

import com.zennemex.injectmotionevent.core.EventDispatcher;
import com.zennemex.injectmotionevent.server.CommandDispatcher;

/**
 * Hands the keys and sticks that a pad reports over GATT to the key mapping that runs in the app,
 * as "keycode:<code>^action:<0 down, 1 up, 2 move>^x:<x>^y:<y>#" messages.
 */
public class GattController {
    private static final GattController instance = new GattController();

    private GattController() {
    }

    public static GattController getInstance() {
        return instance;
    }

    public void sendKeyMessage(String message) {
        EventDispatcher.getInstance().injectJson(message);
    }

    /**
     * Lifts every touch that the pad's keys hold, so that none is left pressed.
     */
    public void disconnect() {
        CommandDispatcher.getInstance().resetInput();
    }

    /**
     * Back to the start state when the mapping service ends.
     */
    public void initAdapter() {
        disconnect();
    }
}
