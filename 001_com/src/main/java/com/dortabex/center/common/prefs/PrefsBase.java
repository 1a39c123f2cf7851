package com.dortabex.center.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortabex.center.application.ZApplication;

/**
 * Typed reads and writes on one shared-preferences file, named by the subclass.
 * Writes are applied asynchronously.
 */
public abstract class PrefsBase {

    private SharedPreferences prefs;

    public abstract String getPrefsName();

    protected SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = ZApplication.getAppContext().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return getLong(key, defValue);
    }

    public float get(String key, float defValue) {
        return getFloat(key, defValue);
    }

    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    public void put(String key, float value) {
        putFloat(key, value);
    }

    public void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
