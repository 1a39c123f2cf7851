package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;

/**
 * A virtual joystick of a key template. rockerType is ROCKET_L (left stick, code 106) or ROCKET_R
 * (right stick, code 107).
 */
public class Rocker implements Serializable {
    public Position position;
    public int resilience;
    public int sensitivity;
    public int rockerSize;
    public int orientation;
    public int rockerMode;
    public String rockerType;
    public int screenRange;
    public int time;
    public int borderRelease;
    // composite mode: while the switchKey is held the rocker runs at secondSens
    public String switchKey;
    public int secondSens;
    public RockerSeparationDirection rockerSeparationDirection;

    /**
     * Mode 6 rockers are split into four direction keys, one touch point each.
     */
    public static class RockerSeparationDirection implements Serializable {
        public Position top;
        public Position bottom;
        public Position left;
        public Position right;
        public int direction;
    }
}
