package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;

/**
 * A joystick driven by the mouse in a keyboard template.
 */
public class MouseRocker implements Serializable {
    public int mouseSpeed;
    public int radiusSize;
    public Position position;
    public String keyName;
}
