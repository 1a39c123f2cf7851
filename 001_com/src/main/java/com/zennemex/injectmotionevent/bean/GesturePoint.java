package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;

/**
 * One recorded touch of a gesture: where, which pointer (sid), which MotionEvent action and when
 * (ms from the gesture's start).
 */
public class GesturePoint implements Serializable {
    public float x;
    public float y;
    public int sid;
    public int action;
    public long time;
}
