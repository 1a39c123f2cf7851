/*
 * Stores one QuasiHeartSight setting (an enabled flag, a level and a range) per package name as
 * JSON in DefaultPrefs. The key is the package name followed by "#QuasiHeartSight". getSight wraps
 * loadSight with a disabled, zeroed default, and saveSight writes the JSON back.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.prefs.DefaultPrefs;

public class QuasiHeartSightStore {

    private static QuasiHeartSightStore instance;

    private QuasiHeartSightStore() {

    }

    public static QuasiHeartSightStore getInstance() {
        if (instance == null) {
            synchronized (QuasiHeartSightStore.class) {
                if (instance == null) {
                    instance = new QuasiHeartSightStore();
                }
            }
        }
        return instance;
    }

    /**
     * Value holder whose three fields Gson writes and reads directly.
     */
    public class QuasiHeartSight {
        private boolean enabled;
        private int sightLevel;
        private int sightRange;

        public QuasiHeartSight(boolean enabled, int sightLevel, int sightRange) {
            this.enabled = enabled;
            this.sightLevel = sightLevel;
            this.sightRange = sightRange;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getSightLevel() {
            return sightLevel;
        }

        public void setSightLevel(int sightLevel) {
            this.sightLevel = sightLevel;
        }

        public int getSightRange() {
            return sightRange;
        }

        public void setSightRange(int sightRange) {
            this.sightRange = sightRange;
        }
    }


    /**
     * Never returns null. With no saved value, or one that cannot be read, it returns a fresh
     * disabled sight with level 0 and range 0, which is not saved until saveSight is called.
     */
    public QuasiHeartSight getSight(String pkg) {
        QuasiHeartSight sight = loadSight(pkg);
        if (sight != null) {
            return sight;
        }
        return new QuasiHeartSight(false, 0, 0);
    }

    /**
     * A null sight is ignored, so a saved value cannot be cleared through this method.
     */
    public void saveSight(String pkg, QuasiHeartSight sight) {
        if (sight == null) {
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(sight);
        DefaultPrefs.getInstance().putString(pkg + "#QuasiHeartSight", json);
    }

    /**
     * Returns null when the key is missing or empty, or when the JSON cannot be parsed. Parse
     * errors are swallowed.
     */
    public QuasiHeartSight loadSight(String pkg) {
        String json = DefaultPrefs.getInstance().getString(pkg + "#QuasiHeartSight", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, new TypeToken<QuasiHeartSight>() {
                }.getType());
            } catch (Exception e) {

            }
        }
        return null;
    }
}
