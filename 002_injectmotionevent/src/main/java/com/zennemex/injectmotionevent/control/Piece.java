package com.zennemex.injectmotionevent.control;

/**
 * One pixel of a Shape: where it is and whether it must be white (or black) to match.
 */
public class Piece {
    public int x;
    public int y;
    public boolean white;

    public Piece(int x, int y, boolean white) {
        this.x = x;
        this.y = y;
        this.white = white;
    }
}
