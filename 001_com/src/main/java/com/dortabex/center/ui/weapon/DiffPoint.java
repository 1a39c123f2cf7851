package com.dortabex.center.ui.weapon;

/**
 * A sample point of a shape, relative to the shape's corner, and whether the shape fills it
 * (a non-zero pixel is expected there) or leaves it empty.
 */
public class DiffPoint {
    public int x;
    public int y;
    public boolean filled;

    public DiffPoint(int x, int y, boolean filled) {
        this.x = x;
        this.y = y;
        this.filled = filled;
    }
}
