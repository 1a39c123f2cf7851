/*
 * Stores the current theme, its id and the full theme list in DefaultPrefs as Gson JSON, and
 * announces a new list with a ThemeEvent on the bus.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ThemeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

public class ThemeManager {
    private static ThemeManager instance;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void saveThemeId(int objectId) {
        DefaultPrefs.getInstance().putInt("themeId", objectId);
    }

    /**
     * Returns 0 when no id has been saved, the same value saveThemeBeanList writes when the list
     * has no default skin.
     */
    public int getThemeId() {
        return DefaultPrefs.getInstance().getInt("themeId", 0);
    }

    public void saveThemeBean(ThemeBean themeBean) {
        Gson gson = new Gson();
        String strJson = gson.toJson(themeBean);
        DefaultPrefs.getInstance().putString("ThemeBean", strJson);
    }

    /**
     * With nothing stored, Gson gets an empty string and returns null, so callers must handle a
     * null theme.
     */
    public ThemeBean getThemeBean() {
        String json = DefaultPrefs.getInstance().getString("ThemeBean", "");
        Gson gson = new Gson();
        return gson.fromJson(json, ThemeBean.class);
    }

    /**
     * The first entry with isDefaultSkin 1 becomes the saved theme and theme id. Its id must parse
     * as an int, or parseInt throws after the bean is saved but before the id, event and list are.
     * With no such entry, or with a null list, the id falls back to 0 and the saved ThemeBean is
     * left as it was. The event is posted before the list itself is written.
     */
    public void saveThemeBeanList(List<ThemeBean> themeBeanList) {
        boolean isDefault = false;
        if (themeBeanList != null) {
            for (ThemeBean themeBean : themeBeanList) {
                if (themeBean.getIsDefaultSkin() == 1) {
                    saveThemeBean(themeBean);
                    saveThemeId(Integer.parseInt(themeBean.getId()));
                    LogUtils2.logDebug("cacheThemeBeanList", themeBean.getId());
                    isDefault = true;
                    break;
                }
            }
        }
        if (!isDefault) {
            saveThemeId(0);
        }
        BusProvider.post(new ThemeEvent());
        Gson gson = new Gson();
        String strJson = gson.toJson(themeBeanList);
        DefaultPrefs.getInstance().putString("themeBeanList", strJson);
    }

    /**
     * Returns null when no list has been saved.
     */
    public List<ThemeBean> getThemeBeanList() {
        String json = DefaultPrefs.getInstance().getString("themeBeanList", "");
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<ThemeBean>>() {
        }.getType());
    }

}
