package com.zennemex.injectmotionevent.core;

import android.view.MotionEvent;

import com.zennemex.injectmotionevent.bean.Position;
import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.inject.TouchInjector;
import com.zennemex.injectmotionevent.util.Config;

public class OrientationController {

    private OrientationController() {
    }

    private static final OrientationController instance = new OrientationController();

    public static OrientationController getInstance() {
        return instance;
    }

    public boolean isOrientationKey(int keyCode) {
        return KeyMapManager.orientationKey != null && KeyMapManager.orientationKey.isOrientationKey(keyCode);
    }

    public void invalidateKey(int action, int keyCode) {
        try {
            if (Config.debugEnabled || Config.isPaused) {
                return;
            }
            KeyMapManager.orientationKey.invalidateAction(keyCode, action);
            updateOrientation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateOrientation() {
        if (KeyMapManager.orientationKey != null) {
            Position orientationPosition = KeyMapManager.orientationKey.getOrientationPosition();
            if (TouchInjector.fireHeld) {
                if (orientationPosition == null) {
                    TouchInjector.fireHeld = false;
                    EventInjector.getInstance().postTouch(9010, MotionEvent.ACTION_UP, 0, 0);
                } else {
                    EventInjector.getInstance().postTouch(9010, MotionEvent.ACTION_MOVE, orientationPosition.X - 0.01f, orientationPosition.Y - 0.01f);
                    EventInjector.getInstance().postTouchDelayed(9010, MotionEvent.ACTION_MOVE, orientationPosition.X, orientationPosition.Y, 15);
                }
            } else if (orientationPosition != null) {
                boolean wasPending = EventInjector.getInstance().cancelCode(9010);
                TouchInjector.fireHeld = true;
                Position startPosition = KeyMapManager.orientationKey.position;
                if (startPosition != null) {
                    if (!wasPending) {
                        float startX = startPosition.X;
                        float startY = startPosition.Y;
                        float endX = orientationPosition.X - startX;
                        float endY = orientationPosition.Y - startY;
                        EventInjector.getInstance().postTouchDelayed(9010, MotionEvent.ACTION_DOWN, startX, startY, 0);
                        int orientationSpeed = KeyMapManager.orientationKey.moveSpeed;
                        int sp = 100 - orientationSpeed;
                        if (sp < 16) sp = 16;
                        EventInjector.getInstance().postTouchDelayed(9010, MotionEvent.ACTION_MOVE, startX + endX * 0.02f + 0.01f, startY + endY * 0.02f + 0.01f, sp);
                        EventInjector.getInstance().postTouchDelayed(9010, MotionEvent.ACTION_MOVE, startX + endX * 0.06f + 0.01f, startY + endY * 0.06f + 0.01f, sp);
                        EventInjector.getInstance().postTouchDelayed(9010, MotionEvent.ACTION_MOVE, startX + endX * 0.7f + 0.01f, startY + endY * 0.7f + 0.01f, sp);
                        EventInjector.getInstance().postTouchDelayed(9010, MotionEvent.ACTION_MOVE, orientationPosition.X + 0.01f, orientationPosition.Y + 0.01f, sp);
                    } else {
                        EventInjector.getInstance().postTouch(9010, MotionEvent.ACTION_MOVE, orientationPosition.X + 0.01f, orientationPosition.Y + 0.01f);
                    }
                }
            }
        }
    }

    private Runnable orientationTask = new Runnable() {
        @Override
        public void run() {
            updateOrientation();
        }
    };

    public void scheduleUpdate() {
        if (KeyMapManager.orientationKey != null) {
            if (TouchInjector.fireHeld) {
                TouchInjector.fireHeld = false;
                EventInjector.getInstance().postTouch(9010, MotionEvent.ACTION_UP, 0, 0);
            }
            EventDispatcher.getInstance().handler.removeCallbacks(orientationTask);
            EventDispatcher.getInstance().handler.postDelayed(orientationTask, 150);
        }
    }
}
