package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;

/**
 * The mouse-look area of a keyboard template: dragging from position within radiusSize.
 */
public class Mouse implements Serializable {
    public String switchKey;
    public int radiusSize;
    public int mouseMode;
    public int firstSens;
    public int secondSens;
    public Position position;
    public String keyName;
    public int borderRelease;
}
