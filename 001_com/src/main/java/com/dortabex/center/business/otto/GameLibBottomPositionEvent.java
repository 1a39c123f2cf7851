package com.dortabex.center.business.otto;

/**
 * Carries the screen position of the game library tab, for the floating guide icon.
 */
public class GameLibBottomPositionEvent extends BaseEvent {

    private int x;
    private int y;

    public GameLibBottomPositionEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
