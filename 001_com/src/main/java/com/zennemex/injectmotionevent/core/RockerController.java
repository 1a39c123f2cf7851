package com.zennemex.injectmotionevent.core;

import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.bean.Position;
import com.zennemex.injectmotionevent.bean.Rocker;
import com.zennemex.injectmotionevent.event.EventInjector;

/**
 * Turns the pad's sticks (code 106 left, 107 right; x and y from -1 to 1) into the touches of the
 * template's virtual joysticks. While a key that follows a stick is held (a slide-screen or FPS
 * key), the stick drags that key's touch instead of its joystick.
 */
public class RockerController {
    private static final RockerController instance = new RockerController();
    private static final float DEAD_ZONE = 0.1f;

    public static float leftStickX;
    public static float leftStickY;
    public static float rightStickX;
    public static float rightStickY;
    public static boolean leftPressed;
    public static boolean rightPressed;
    // 0 released, 4 and 5 easing out from the centre, 8 following the stick
    public static int leftStep;
    public static int rightStep;

    private Follower leftFollower;
    private Follower rightFollower;
    private boolean switchHeld;
    private int leftDirection = -1;
    private int rightDirection = -1;

    /**
     * A key whose touch the stick drags around its position, up to range px.
     */
    private static class Follower {
        final int keycode;
        final Position position;
        final float range;

        Follower(int keycode, Position position, float range) {
            this.keycode = keycode;
            this.position = position;
            this.range = range;
        }
    }

    public static RockerController getInstance() {
        return instance;
    }

    public synchronized void dispatchRockerEvent(int action, int keycode, float x, float y) {
        boolean left = keycode == 106;
        if (left) {
            leftStickX = x;
            leftStickY = y;
        } else {
            rightStickX = x;
            rightStickY = y;
        }
        boolean pushed = action != 1 && (Math.abs(x) > DEAD_ZONE || Math.abs(y) > DEAD_ZONE);
        Follower follower = left ? leftFollower : rightFollower;
        if (follower != null) {
            if (pushed) {
                EventInjector.getInstance().postTouch(follower.keycode, 2,
                        follower.position.X + x * follower.range, follower.position.Y + y * follower.range);
            }
            setPressed(left, pushed);
            return;
        }
        Rocker rocker = KeyMapManager.rockerKeys.get(keycode);
        if (rocker == null || rocker.position == null) {
            setPressed(left, pushed);
            return;
        }
        if (rocker.rockerMode == 6) {
            updateSeparatedRocker(rocker.rockerSeparationDirection, left, x, y, pushed ? 1f : 0f);
            setPressed(left, pushed);
            return;
        }
        if (!pushed) {
            if (left ? leftPressed : rightPressed) {
                EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
            }
            setPressed(left, false);
            setStep(left, 0);
            return;
        }
        float radius = rocker.rockerSize;
        if (switchHeld && rocker.secondSens > 0 && rocker.sensitivity > 0) {
            radius = radius * rocker.secondSens / rocker.sensitivity;
        }
        float centerX = rocker.position.X;
        float centerY = rocker.position.Y;
        float targetX = centerX + x * radius;
        float targetY = centerY + y * radius;
        if (!(left ? leftPressed : rightPressed)) {
            // a finger goes down at the centre and slides out
            EventInjector.getInstance().postTouch(keycode, 0, centerX, centerY);
            EventInjector.getInstance().postTouchSpaced(keycode, 2, (centerX + targetX) / 2, (centerY + targetY) / 2, 16, 0);
            setPressed(left, true);
            setStep(left, 4);
            EventDispatcher.getInstance().handler.sendEmptyMessageDelayed(left ? 11 : 13, 50);
        }
        if ((left ? leftStep : rightStep) < 8) {
            EventInjector.getInstance().postTouchSpaced(keycode, 2, targetX, targetY, 16, 0);
        } else {
            EventInjector.getInstance().postTouch(keycode, 2, targetX, targetY);
        }
    }

    private static void setPressed(boolean left, boolean pressed) {
        if (left) {
            leftPressed = pressed;
        } else {
            rightPressed = pressed;
        }
    }

    private static void setStep(boolean left, int step) {
        if (left) {
            leftStep = step;
        } else {
            rightStep = step;
        }
    }

    /**
     * A mode 6 joystick is four keys: the stick presses the one it points to (strength 0 lifts
     * it).
     */
    public synchronized void updateSeparatedRocker(Rocker.RockerSeparationDirection directions, boolean left, float x, float y, float strength) {
        int base = (left ? 106 : 107) * 10;
        int held = left ? leftDirection : rightDirection;
        int direction = -1;
        Position target = null;
        if (directions != null && strength > 0) {
            if (Math.abs(x) >= Math.abs(y)) {
                direction = x < 0 ? 2 : 3;
                target = x < 0 ? directions.left : directions.right;
            } else {
                direction = y < 0 ? 0 : 1;
                target = y < 0 ? directions.top : directions.bottom;
            }
            if (target == null) {
                direction = -1;
            }
        }
        if (held == direction) {
            return;
        }
        if (held != -1) {
            EventInjector.getInstance().postTouch(base + held, 1, 0, 0);
        }
        if (direction != -1) {
            EventInjector.getInstance().postTouch(base + direction, 0, target.X, target.Y);
        }
        if (left) {
            leftDirection = direction;
        } else {
            rightDirection = direction;
        }
    }

    /**
     * After a following key lets go, the joystick's finger comes back if the stick is still
     * pushed.
     */
    public void scheduleReleaseAndRetouch(final boolean left) {
        EventDispatcher.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (RockerController.this) {
                    boolean pushed = left ? leftPressed : rightPressed;
                    setPressed(left, false);
                    if (pushed && (left ? leftFollower : rightFollower) == null) {
                        dispatchRockerEvent(2, left ? 106 : 107, left ? leftStickX : rightStickX, left ? leftStickY : rightStickY);
                    }
                }
            }
        }, 16);
    }

    public synchronized void stopMove(int keycode, boolean left) {
        if (left && leftFollower != null && leftFollower.keycode == keycode) {
            leftFollower = null;
        } else if (!left && rightFollower != null && rightFollower.keycode == keycode) {
            rightFollower = null;
        }
    }

    public void enqueueSlideMove(int keycode, NormalKey.SlideScreenProp prop, Position position, boolean left, boolean moveNow) {
        follow(new Follower(keycode, position, prop.opposite == 1 ? -prop.rockerSize : prop.rockerSize), left, moveNow);
    }

    public void enqueueFpsMove(int keycode, NormalKey.FpsShoot fpsShoot, Position position, boolean left, boolean moveNow) {
        follow(new Follower(keycode, position, fpsShoot.moveSens), left, moveNow);
    }

    private synchronized void follow(Follower follower, boolean left, boolean moveNow) {
        if (left) {
            leftFollower = follower;
        } else {
            rightFollower = follower;
        }
        if (moveNow && (left ? leftPressed : rightPressed)) {
            float x = left ? leftStickX : rightStickX;
            float y = left ? leftStickY : rightStickY;
            EventInjector.getInstance().postTouchSpaced(follower.keycode, 2,
                    follower.position.X + x * follower.range, follower.position.Y + y * follower.range, 16, 0);
        }
    }

    /**
     * A rocker's switch key (composite mode) makes it run at its second sensitivity while held.
     */
    public void onSwitchKeyChanged(int keycode, int action) {
        for (int i = 0; i < KeyMapManager.rockerKeys.size(); i++) {
            Rocker rocker = KeyMapManager.rockerKeys.valueAt(i);
            if (rocker.switchKey != null && KeyMapManager.codeOf(rocker.switchKey) == keycode) {
                switchHeld = action == 0;
            }
        }
    }
}
