package com.zennemex.injectmotionevent.server;

import com.zennemex.injectmotionevent.bean.Touch;
import com.zennemex.injectmotionevent.control.GameInfo;
import com.zennemex.injectmotionevent.core.EventDispatcher;
import com.zennemex.injectmotionevent.event.EventInjector;

/**
 * The key mapping run inside the app, for pads whose firmware takes the touches (no ADB): the
 * app feeds the pad's keys and sticks in and hands in the Touch that sends the touches on.
 */
public class CommandDispatcher {
    private static final CommandDispatcher instance = new CommandDispatcher();

    public static CommandDispatcher getInstance() {
        return instance;
    }

    /**
     * A key (action 0 down, 1 up) or a stick (106, 107; action 2 with x and y from -1 to 1).
     */
    public void injectEvent(int keyCode, int action, float x, float y) {
        EventDispatcher.getInstance().inject(null, keyCode, action, x, y);
    }

    public void sendTouch(Touch touch) {
        EventInjector.getInstance().setTouch(touch);
    }

    /**
     * The game came to the front: its mapping starts.
     */
    public void forwardToDevice(String packageName) {
        GameInfo.currentGame = packageName;
        GameInfo.getInstance().apply();
    }

    /**
     * The game left: every touch is lifted and the mapping stops.
     */
    public void resetInput() {
        GameInfo.getInstance().reset();
    }
}
