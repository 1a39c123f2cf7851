package com.zennemex.injectmotionevent.core;

import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.zennemex.injectmotionevent.bean.Mouse;
import com.zennemex.injectmotionevent.bean.MouseEvent;
import com.zennemex.injectmotionevent.bean.MouseOpenBean;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.bean.Position;
import com.zennemex.injectmotionevent.bean.ZFpsSwitchHelper;
import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.inject.TouchInjector;
import com.zennemex.injectmotionevent.server.InjectServer;
import com.zennemex.injectmotionevent.server.MouseCommandServer;
import com.zennemex.injectmotionevent.util.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * The mouse in keyboard and mouse mode. Moving it drags the look finger (code 9005) from the
 * template's mouse position, lifting and starting again at the centre when it reaches radiusSize,
 * and lifting it when the mouse rests (message 44). While a fire or move key that the mouse
 * steers is held, the mouse drags that key's finger instead. The template's mouseOpenBean keys
 * pressed together show a cursor, which the mouse then moves and the left button (9006) clicks.
 */
public class MouseController {
    private static final MouseController instance = new MouseController();
    private static final int LOOK_KEY = 9005;
    private static final int LEFT_BUTTON = 9006;
    // how long the look finger stays down after the last mouse move
    private static final int REST_TICKS_PER_SECOND = 5;

    // ms the look finger waits before it is lifted for a key's tap (releaseNextPending)
    public long releaseDelay;

    private final SparseArray<Steer> steered = new SparseArray<>();
    private final Set<Integer> heldKeys = new HashSet<>();
    private final Gson gson = new Gson();
    private boolean lookDown;
    private float lookX;
    private float lookY;
    private long lastMoveTime;
    private float cursorX = Config.screenWidth / 2f;
    private float cursorY = Config.screenHeight / 2f;

    /**
     * A key's finger that the mouse drags around its position, up to range px.
     */
    private static class Steer {
        final Position position;
        final float range;
        final float sens;
        float x;
        float y;

        Steer(Position position, float range, float sens) {
            this.position = position;
            this.range = range;
            this.sens = sens;
            this.x = position.X;
            this.y = position.Y;
        }
    }

    public static MouseController getInstance() {
        return instance;
    }

    public synchronized boolean handleKeyEvent(int keycode, int action) {
        if (action == 0) {
            heldKeys.add(keycode);
        } else {
            heldKeys.remove(keycode);
        }
        MouseOpenBean open = KeyMapManager.mouseOpenBean;
        if (action == 0 && open != null && isHeld(open.keyOne) && isHeld(open.keyTwo)) {
            Config.mouseShown = !Config.mouseShown;
            liftLook(0);
            if (Config.mouseShown) {
                cursorX = Config.screenWidth / 2f;
                cursorY = Config.screenHeight / 2f;
                sendToApp("showMouse#" + gson.toJson(new MouseEvent((int) cursorX, (int) cursorY)));
            } else {
                sendToApp("closeMouse");
            }
            return true;
        }
        if (Config.mouseShown) {
            if (keycode == LEFT_BUTTON) {
                EventInjector.getInstance().postTouch(LEFT_BUTTON, action, cursorX, cursorY);
            }
            return true;
        }
        return false;
    }

    private boolean isHeld(java.util.List<String> names) {
        if (names == null) {
            return false;
        }
        for (String name : names) {
            if (heldKeys.contains(KeyMapManager.codeOf(name))) {
                return true;
            }
        }
        return false;
    }

    private static void sendToApp(String message) {
        if (Config.udpMode) {
            MouseCommandServer.sendMessage(message);
        } else {
            InjectServer.sendMsg(message);
        }
    }

    public synchronized void onMouseMove(float dx, float dy) {
        if (Config.mouseShown) {
            cursorX = Math.max(0, Math.min(Config.screenWidth - 30, cursorX + dx));
            cursorY = Math.max(0, Math.min(Config.screenHeight - 30, cursorY + dy));
            sendToApp("move_mouse#" + gson.toJson(new MouseEvent((int) cursorX, (int) cursorY)));
            return;
        }
        for (int keycode : TouchInjector.getInstance().crouchKeys) {
            Steer steer = steered.get(keycode);
            if (steer != null) {
                steer.x = clamp(steer.x + dx * steer.sens, steer.position.X, steer.range);
                steer.y = clamp(steer.y + dy * steer.sens, steer.position.Y, steer.range);
                EventInjector.getInstance().postTouch(keycode, 2, steer.x, steer.y);
                return;
            }
        }
        Mouse mouse = KeyMapManager.mouse;
        if (mouse == null || mouse.position == null) {
            return;
        }
        float sens = mouse.firstSens > 0 ? mouse.firstSens / 50f : 1f;
        if (!lookDown) {
            lookDown = true;
            lookX = mouse.position.X;
            lookY = mouse.position.Y;
            EventInjector.getInstance().postTouch(LOOK_KEY, 0, lookX, lookY);
        }
        lookX += dx * sens;
        lookY += dy * sens;
        float offX = lookX - mouse.position.X;
        float offY = lookY - mouse.position.Y;
        if (offX * offX + offY * offY > (float) mouse.radiusSize * mouse.radiusSize) {
            // at the edge of the area: lift and start again from the centre
            EventInjector.getInstance().postTouch(LOOK_KEY, 1, 0, 0);
            lookX = mouse.position.X;
            lookY = mouse.position.Y;
            EventInjector.getInstance().postTouchSpaced(LOOK_KEY, 0, lookX, lookY, 16, 0);
        } else {
            EventInjector.getInstance().postTouch(LOOK_KEY, 2, lookX, lookY);
        }
        lastMoveTime = SystemClock.uptimeMillis();
        EventDispatcher.PendingEvent rest = new EventDispatcher.PendingEvent(LOOK_KEY, 1, REST_TICKS_PER_SECOND, mouse.position);
        EventDispatcher.getInstance().handler.removeMessages(44);
        EventDispatcher.getInstance().handler.sendMessageDelayed(
                Message.obtain(EventDispatcher.getInstance().handler, 44, rest), rest.delay);
    }

    private static float clamp(float value, float center, float range) {
        return Math.max(center - range, Math.min(center + range, value));
    }

    /**
     * Lifts the look finger once the mouse has rested for the event's delay.
     */
    public synchronized void runSweepStep(EventDispatcher.PendingEvent event) {
        if (lookDown && SystemClock.uptimeMillis() - lastMoveTime >= event.delay) {
            liftLook(0);
        }
    }

    private void liftLook(long delay) {
        if (lookDown) {
            lookDown = false;
            EventInjector.getInstance().postTouchDelayed(LOOK_KEY, 1, 0, 0, delay);
        }
    }

    /**
     * A key's tap takes the look finger away (after releaseDelay); the next mouse move puts it
     * back at the centre.
     */
    public synchronized void releaseNextPending() {
        liftLook(releaseDelay);
        releaseDelay = 0;
    }

    public synchronized void pressShoot(int keycode, NormalKey.FpsShoot fpsShoot, Position position) {
        steer(keycode, position, fpsShoot.moveSens, 1f);
    }

    public synchronized void pressFpsSwitchKey(int keycode, Position position, ZFpsSwitchHelper switchHelper) {
        steer(keycode, position, switchHelper.curFpsSens, 1f);
    }

    private void steer(int keycode, Position position, float range, float sens) {
        liftLook(0);
        steered.put(keycode, new Steer(position, range, sens));
        EventInjector.getInstance().postTouch(keycode, 0, position.X, position.Y);
    }

    public synchronized void releaseShoot(int keycode) {
        if (steered.get(keycode) != null) {
            steered.remove(keycode);
            EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
        }
    }

    public void cancelShoot(int keycode) {
        releaseShoot(keycode);
    }

    /**
     * Stage 1: a move key takes the mouse from the look finger until it is let go.
     */
    public synchronized void handleSlideStage(int stage) {
        if (stage == 1) {
            liftLook(0);
        }
    }

    /**
     * The mouse drags the move key's finger (already down) around its position, within its
     * radius, while the key is held.
     */
    public synchronized void fireRadialMove(int keycode, NormalKey.MultiFunctionKey key) {
        float range = key.nomMoveRelateProp != null ? key.nomMoveRelateProp.radiusSize : 0;
        steered.put(keycode, new Steer(key.position, range, 1f));
    }
}
