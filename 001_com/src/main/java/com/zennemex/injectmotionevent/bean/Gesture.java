package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One step of a recorded gesture, as the app sends it in a mode 3 key's gestureList: a
 * MotionEvent action at a time (ms), with the points of that step.
 */
public class Gesture implements Serializable {
    public int action;
    public long time;
    public List<GesturePoint> gesturePositionList;
}
