package com.dortabex.center.ui.inject;

import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.SingleKeySettingView;
import com.dortabex.center.utils.ChannelCommandHandler;

/**
 * Entry point of the in-game mapping for the floating tool windows and the key editors: it passes
 * their requests to the overlay windows (FloatWindowManager) and to the injection server
 * (SocketClient).
 */
public class InjectManager {
    private static final InjectManager instance = new InjectManager();

    private InjectManager() {
    }

    public static InjectManager getInstance() {
        return instance;
    }

    private FloatWindowManager windows() {
        return FloatWindowManager.getInstance();
    }

    public void showToast(String toast) {
        windows().showToast(toast);
    }

    public void hideGuide() {
        windows().hideGuide();
    }

    /**
     * Sends an action such as "mouseSpeed#1.0" or "isnomlmode#true" to the injection server.
     */
    public void sendMessage(String action) {
        windows().sendAction(action);
    }

    /**
     * A key editor's own guide is up: the game guide goes away.
     */
    public void onGuideShown() {
        windows().hideGuide();
    }

    /**
     * While on, the key editor window takes key focus, so that the pad's presses reach it.
     */
    public void setAutoSync(boolean enabled) {
        windows().setFocusable(enabled);
    }

    /**
     * The pad's start key in a game opens or closes the floating tool.
     */
    public void handleStartButton(String packageName) {
        ChannelCommandHandler.onSuspendBallTouch(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_UP);
    }

    public void showKeySetting(SingleKeySettingView.KeySettingListener listener, String text) {
        windows().showSingleKeySetting(listener, text);
    }

    public void dismissKeySetting() {
        windows().hideSingleKeySetting();
    }

    public int getMinKeySize() {
        return InjectGameManager.getInstance().getScalePercent();
    }

    /**
     * Fetches the guide images into the image cache before the guide shows them.
     */
    public void preloadImages(String[] urls) {
        for (String url : urls) {
            if (url != null) {
                Glide.with(ZApplication.getAppContext()).load(url).preload();
            }
        }
    }
}
