/*
 * Holds compensation settings: a scale factor, a float array, a string-keyed scale map, and Sight
 * entries that each carry an error map.
 */
package com.dortabex.center.bean;

import java.util.HashMap;

public class ZFpsConfig {
    // 補償比例
    public float scale;
    // 开专镜之后，倍镜倍镜值
    public float weaponsMatch[];
    public HashMap<String, Float> scaleMap;
    public Sight sights[];
    public static class Sight {
        public int id;
        public String name;
        public HashMap<String, Float> errs;
        public int sight;
        public int err;
    }
}
