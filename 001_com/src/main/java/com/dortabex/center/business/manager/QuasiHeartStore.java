/*
 * Persists a per-key QuasiHeartData record as JSON in PreferenceManager, stored under the given
 * key with "#QuasiHeart" appended. A record holds an enabled flag plus left and top integers.
 * saveRecord serializes it with Gson, loadRecord parses it back, and getRecord wraps loadRecord so
 * callers always receive a record.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.prefs.PreferenceManager;

public class QuasiHeartStore {

    private static QuasiHeartStore instance;

    private QuasiHeartStore() {
    }

    public static QuasiHeartStore getInstance() {
        if (instance == null) {
            synchronized (QuasiHeartStore.class) {
                if (instance == null) {
                    instance = new QuasiHeartStore();
                }
            }
        }
        return instance;
    }

    public QuasiHeartData getRecord(String key) {
        QuasiHeartData data = loadRecord(key);
        if (data != null) {
            return data;
        }
        // A missing or unparseable entry yields a fresh default record (disabled, left 1, top 0);
        // it is not stored until saveRecord is called.
        return new QuasiHeartData(false, 1, 0);
    }

    public void saveRecord(String key, QuasiHeartData data) {
        // A null record is ignored, leaving any stored value untouched.
        if (data == null) return;
        String json = new Gson().toJson(data);
        PreferenceManager.getInstance().putString(key + "#QuasiHeart", json);
    }

    public QuasiHeartData loadRecord(String key) {
        String json = PreferenceManager.getInstance().getString(key + "#QuasiHeart", "");
        // An empty or absent string returns null without parsing; a parse exception also returns
        // null, so callers cannot tell corrupt data from no data.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, new TypeToken<QuasiHeartData>() {
                }.getType());
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public class QuasiHeartData {

        private boolean enabled;
        private int left;
        private int top;

        public QuasiHeartData(boolean enabled, int left, int top) {
            this.enabled = enabled;
            this.left = left;
            this.top = top;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }
    }
}
