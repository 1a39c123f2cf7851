package com.zennemex.injectmotionevent.bean;

import java.util.HashMap;

/**
 * The recognition settings read from the weapons folder's config.json.
 */
public class ZFpsConfig {
    public float scale;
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
