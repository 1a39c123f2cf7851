package com.zennemex.injectmotionevent.core;

import android.os.Message;
import android.util.SparseArray;

import com.zennemex.injectmotionevent.bean.DeviceInfo;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.bean.Position;
import com.zennemex.injectmotionevent.bean.ZFpsSwitchHelper;
import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.util.Config;

/**
 * Gamepad FPS shooting by touch (fpsMode 1): the fire key's finger stays down and follows the
 * right stick to aim, at the shoot's moveSens (or the weapon sensitivity the app worked out for an
 * FPS switch key). Ticks run on EventDispatcher's handler (message 43). Also passes the touches of
 * a touch input device (codes 4000-4009) and the extra keys (5001-5009) on.
 */
public class TouchController {
    private static final TouchController instance = new TouchController();

    private final SparseArray<Shot> shots = new SparseArray<>();

    private static class Shot {
        final Position position;
        final NormalKey.FpsShoot fpsShoot;
        final ZFpsSwitchHelper switchHelper;
        EventDispatcher.PendingEvent tick;

        Shot(Position position, NormalKey.FpsShoot fpsShoot, ZFpsSwitchHelper switchHelper) {
            this.position = position;
            this.fpsShoot = fpsShoot;
            this.switchHelper = switchHelper;
        }

        float range() {
            return switchHelper != null ? switchHelper.curFpsSens : fpsShoot.moveSens;
        }
    }

    public static TouchController getInstance() {
        return instance;
    }

    public void startFps(int keycode, Position position, NormalKey.FpsShoot fpsShoot) {
        if (fpsShoot.seriesClickTimes > 0) {
            new KeyDispatcher.FpsShootThread(keycode, fpsShoot, position).start();
        } else {
            EventInjector.getInstance().postTouch(keycode, 0, position.X, position.Y);
        }
        start(keycode, new Shot(position, fpsShoot, null), fpsShoot.interval);
    }

    public void startFpsSwitch(int keycode, Position position, ZFpsSwitchHelper switchHelper) {
        EventInjector.getInstance().postTouch(keycode, 0, position.X, position.Y);
        start(keycode, new Shot(position, null, switchHelper), 0);
    }

    private synchronized void start(int keycode, Shot shot, int ticksPerSecond) {
        stop(keycode);
        shot.tick = new EventDispatcher.PendingEvent(keycode, 2, Math.max(1, ticksPerSecond), shot.position);
        shots.put(keycode, shot);
        Message msg = Message.obtain(EventDispatcher.getInstance().handler, 43, shot.tick);
        EventDispatcher.getInstance().handler.sendMessageDelayed(msg, shot.tick.delay);
    }

    private synchronized Shot stop(int keycode) {
        Shot shot = shots.get(keycode);
        if (shot != null) {
            shots.remove(keycode);
            EventDispatcher.getInstance().handler.removeMessages(43, shot.tick);
            if (shot.fpsShoot != null && shot.fpsShoot.seriesClickTimes > 0) {
                KeyDispatcher.getInstance().stopFpsShootSeries(keycode, shot.fpsShoot);
            }
        }
        return shot;
    }

    /**
     * The shooter's release already lifts the finger.
     */
    public void stopFps(int keycode) {
        stop(keycode);
    }

    public void stopFire(int keycode) {
        if (stop(keycode) != null) {
            EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
        }
    }

    public void dispatchTick(EventDispatcher.PendingEvent event) {
        Shot shot;
        synchronized (this) {
            shot = shots.get(event.keyCode);
            if (shot == null || shot.tick != event) {
                return;
            }
        }
        float range = shot.range();
        EventInjector.getInstance().postTouch(event.keyCode, 2,
                event.position.X + RockerController.rightStickX * range,
                event.position.Y + RockerController.rightStickY * range);
        Message msg = Message.obtain(EventDispatcher.getInstance().handler, 43, event);
        EventDispatcher.getInstance().handler.sendMessageDelayed(msg, event.delay);
    }

    public void onTouchEvent(DeviceInfo deviceInfo, int keycode, int action, float x, float y) {
        EventInjector.getInstance().injectTouch(keycode, action, x * Config.touchScaleX, y * Config.touchScaleY);
    }

    /**
     * The pad's extra keys are mapped like any other key.
     */
    public void onExtraKey(int keycode, int action) {
        KeyDispatcher.getInstance().dispatchKeyAction(action, keycode);
    }
}
