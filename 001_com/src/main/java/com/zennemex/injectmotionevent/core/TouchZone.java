package com.zennemex.injectmotionevent.core;

import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

public class TouchZone {

    public final int touchId = 4009;
    private boolean initialized = false;
    private boolean enabled = true;
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    private int mapLeft = 0;
    private int mapRight = 0;
    private int mapTop = 0;
    private int mapBottom = 0;
    private boolean pressedInArea = false;
    private int state = 0;
    private float moveThreshold = 20;
    public boolean active = false;

    public TouchZone(int screenWidth, int screenHeight) {
        initMatrix(screenWidth, screenHeight);
    }

    public boolean isInTouchZone(float x, float y) {
        if (state == 0 && initialized) {
            if (x > left && x < right && y > top && y < bottom) {
                pressedInArea = true;
                return true;
            } else if (x > mapLeft && x < mapRight && y > mapTop && y < mapBottom && enabled) {
                pressedInArea = false;
                return true;
            }
        }
        return false;
    }

    /**
     * @param downX 按下x
     * @param downY 按下y
     * @param x     移动x
     * @param y     移动y
     */
    public boolean shouldMove(float downX, float downY, float x, float y) {
        if (!initialized)
            return false;
        if (!pressedInArea)
            return active && enabled;
        return (x + y) != 0 && pressedInArea && active && (Math.abs(x - downX) > moveThreshold || Math.abs(y - downY) > moveThreshold);
    }

    public void initMatrix(int width, int height) {
        //右移动区域
        left = width / 2 + width / 10;
        right = width - width / 15;
        top = height / 10;
        bottom = height / 2 - height / 20;
        FileLogger.discardLog("touchEvent", "---- initMatrix -----=====-----==== -left= " + left + " -right= " + right + " -top= " + top + " -bottom= " + bottom);
        //地图区域
        int offLeft = (int) (width / 5.4);
        int offHeightR = (int) (((float) height / 1080) * 355);
        if (((float) height / width) > 0.58 && height < 1300) {
            offHeightR = 355;
        }
        if (offLeft - 15 > offHeightR) {
            mapLeft = offLeft - offHeightR;
        } else {
            mapLeft = 0;
        }
        mapRight = offLeft;
        mapTop = 0;
        mapBottom = offHeightR;
        FileLogger.discardLog("touchEvent", "---- initMatrix -----=====-----==== -mapLeft= " + mapLeft + " -mapRight= " + mapRight + " -mapTop= " + mapTop + " -mapBottom= " + mapBottom);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean canTouch() {
        return initialized && !Config.debugEnabled;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * stayVision: the free-look area (map side) takes touches only while the switch is on.
     */
    public void setVisionSwitch(boolean visionSwitch) {
        this.enabled = visionSwitch;
    }
}
