package com.zennemex.injectmotionevent.input;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zennemex.injectmotionevent.util.FileLogger;

public class InputInjector {
    private static final InputInjector instance = new InputInjector();
    private InputManager inputManager = InputManager.getInstance();
    private long lastLogTime;

    public static InputInjector getInstance() {
        return instance;
    }

    public void sendKey(int keyCode, int action) {
        try {
            long mNow = SystemClock.uptimeMillis();
            KeyEvent keyEvent = new KeyEvent(mNow, mNow, action, keyCode, 0);
            inputManager.injectInputEvent(keyEvent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void injectMotionEvent(MotionEvent motionEvent, int mode) {
        if (inputManager == null) {
            FileLogger.logConsole("sendevent error, inputmanager == null");
        } else {
            // log at most one event every 10 seconds
            long now = SystemClock.uptimeMillis();
            if (now - lastLogTime > 10000) {
                lastLogTime = now;
                FileLogger.logConsole(motionEvent.toString());
            }
            inputManager.injectInputEvent(motionEvent, mode);
        }
    }
}
