package com.dortabex.center.ui.widget.kmp.mapping;

import com.dortabex.center.business.manager.QuasiHeartSightStore.QuasiHeartSight;

/**
 * Settings staged in the mapping settings panel until Save hands them to SmallKeySettingsSaver.
 */
public class SettingParameter {

    private boolean keyVisible;
    private int keyAlpha;
    private boolean floatingVisible = true;
    private int ballPosition;
    private QuasiHeartSight quasiHeartSetting;
    private boolean stayVisionSwitch;
    private boolean displayDragSwitch = true;
    private int mouseSpeed;

    public boolean isSmallKeyShow() {
        return keyVisible;
    }

    public void setKeyVisible(boolean keyVisible) {
        this.keyVisible = keyVisible;
    }

    public int getSmallKeyAlpha() {
        return keyAlpha;
    }

    public void setKeyAlpha(int keyAlpha) {
        this.keyAlpha = keyAlpha;
    }

    public boolean getSuspendingBallVisible() {
        return floatingVisible;
    }

    public void setFloatingVisible(boolean floatingVisible) {
        this.floatingVisible = floatingVisible;
    }

    public int getBallPosition() {
        return ballPosition;
    }

    public void setBallPosition(int ballPosition) {
        this.ballPosition = ballPosition;
    }

    public QuasiHeartSight getQuasiHeartSight() {
        return quasiHeartSetting;
    }

    public void setQuasiHeartSetting(QuasiHeartSight quasiHeartSetting) {
        this.quasiHeartSetting = quasiHeartSetting;
    }

    public boolean getStayVisionSwitch() {
        return stayVisionSwitch;
    }

    public void setStayVisionSwitch(boolean stayVisionSwitch) {
        this.stayVisionSwitch = stayVisionSwitch;
    }

    /** The stay-vision hint switch. */
    public boolean getStayVisionHintSwitch() {
        return displayDragSwitch;
    }

    public void setDisplayDragSwitch(boolean displayDragSwitch) {
        this.displayDragSwitch = displayDragSwitch;
    }

    public int getMouseSpeed() {
        return mouseSpeed;
    }

    public void setMouseSpeed(int mouseSpeed) {
        this.mouseSpeed = mouseSpeed;
    }
}
