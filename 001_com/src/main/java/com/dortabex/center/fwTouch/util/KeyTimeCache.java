/*
 * Holds a private map from Integer keys to Long timestamps, which starts empty.
 */
package com.dortabex.center.fwTouch.util;

import java.util.HashMap;
import java.util.Map;

public class KeyTimeCache {
    private final Map<Integer, Long> timestamps = new HashMap<>();
}
