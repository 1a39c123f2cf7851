package com.dortabex.center.ui.manager;

import com.dortabex.center.bean.KeyMappingBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The key mappings of the older key layout, keyed by game package name. FloatWindowActivity reads
 * a package's mapping when its overlay closes.
 */
public class KeyMappingStore {
    public static Map<String, KeyMappingBean> keyMappings = new HashMap<>();
}
