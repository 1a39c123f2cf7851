package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The key combinations that show the mouse cursor: pressing any key of keyOne together with any
 * key of keyTwo.
 */
public class MouseOpenBean implements Serializable {
    public List<String> keyOne;
    public List<String> keyTwo;
}
