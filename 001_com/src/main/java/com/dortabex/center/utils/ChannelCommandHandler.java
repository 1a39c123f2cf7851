package com.dortabex.center.utils;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.inject.FloatWindowManager;

import org.json.JSONObject;

/**
 * Carries out what the inject server asks of the app over its socket and UDP channel, and the
 * toolbox key of the pad: the virtual mouse ("showMouse#{x,y}", "move_mouse#{x,y}",
 * "closeMouse"), the key setting window ("adapterWindowShow#game", "adapterWindowDismiss") and the
 * floating ball. Window work runs on the main thread.
 */
public class ChannelCommandHandler {

    private static int[] parsePoint(String line) {
        int index = line == null ? -1 : line.indexOf('#');
        if (index < 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(line.substring(index + 1));
            return new int[]{json.getInt("x"), json.getInt("y")};
        } catch (Exception e) {
            LogUtils2.logError("ChannelCommandHandler", "bad point in " + line);
            return null;
        }
    }

    /**
     * Shows the mouse cursor at the given point, or mid-screen when the line has none.
     */
    public static void setCursorPosition(final String line) {
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] point = parsePoint(line);
                if (point == null) {
                    point = new int[]{ScreenUtils.getScreenWidth(ZApplication.getAppContext()) / 2,
                            ScreenUtils.getScreenHeight(ZApplication.getAppContext()) / 2};
                }
                FloatWindowManager.getInstance().showMouse(point[0], point[1]);
            }
        });
    }

    public static void moveCursor(final String line) {
        final int[] point = parsePoint(line);
        if (point == null) {
            return;
        }
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().moveMouse(point[0], point[1]);
            }
        });
    }

    public static void resetCursorState(String line) {
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().closeMouseAll();
            }
        });
    }

    /**
     * A touch the server made on a virtual key; the app's views draw nothing for it, so it is
     * only logged.
     */
    public static void changeVirtualViewBg(String line) {
        LogUtils2.logDebug("ChannelCommandHandler", line);
    }

    /**
     * Opens the key setting window for the game: the keyboard one for keyboards, else the pad one.
     */
    public static void showAdapterWindow(final String game) {
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tag = TextUtils.isEmpty(game) ? AppState.selectedTag : game;
                if (BluetoothDeviceUtils.isE1Family() || BluetoothDeviceUtils.isPcKeyboard()) {
                    FloatWindowManager.getInstance().showKeyboardTemplateWindow(tag);
                } else {
                    FloatWindowManager.getInstance().showKeyTemplateWindow(tag);
                }
            }
        });
    }

    public static void dismissAdapterWindow() {
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().dismissAdapterWindows(AppState.selectedTag);
            }
        });
    }

    public static void closeKeyboard() {
        dismissAdapterWindow();
    }

    /**
     * The pad's toolbox key: its release opens the in-game toolbox.
     */
    public static void onSuspendBallTouch(int keyCode, int action) {
        if (action != KeyEvent.ACTION_UP) {
            return;
        }
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.dortabex.center.ui.floating.FloatWindowManager.getInstance().showTool();
            }
        });
    }
}
