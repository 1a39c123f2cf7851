package com.zennemex.injectmotionevent.bean;

import java.util.Random;

/**
 * One pointer held down for a key code. Instances are pooled like MotionEvent: obtain, then
 * recycleUnchecked when the pointer is lifted. Two events are equal when their key codes are.
 */
public class GamePadEvent {
    private static final int MAX_POOL_SIZE = 20;
    private static final Object POOL_LOCK = new Object();
    private static GamePadEvent pool;
    private static int poolSize;
    private static final Random random = new Random();

    private GamePadEvent next;
    public int keycode;
    public int sid;
    public int action;
    public float x;
    public float y;
    private float offsetX;
    private float offsetY;

    public static GamePadEvent obtain(int keycode) {
        GamePadEvent event;
        synchronized (POOL_LOCK) {
            event = pool;
            if (event != null) {
                pool = event.next;
                event.next = null;
                poolSize--;
            }
        }
        if (event == null) {
            event = new GamePadEvent();
        }
        event.keycode = keycode;
        return event;
    }

    /**
     * Moves this pointer up to 3 px off the key's centre, so repeated taps don't land on the same
     * pixel.
     */
    public void randomOffset() {
        offsetX = random.nextInt(7) - 3;
        offsetY = random.nextInt(7) - 3;
    }

    public void down(float x, float y) {
        action = 0;
        this.x = x + offsetX;
        this.y = y + offsetY;
    }

    public void move(float x, float y) {
        action = 2;
        this.x = x + offsetX;
        this.y = y + offsetY;
    }

    public void up() {
        action = 1;
    }

    public void recycleUnchecked() {
        keycode = 0;
        sid = 0;
        action = 0;
        x = y = offsetX = offsetY = 0;
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GamePadEvent && ((GamePadEvent) o).keycode == keycode;
    }

    @Override
    public int hashCode() {
        return keycode;
    }
}
