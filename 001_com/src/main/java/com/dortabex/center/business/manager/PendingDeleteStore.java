/*
 * Saves package names waiting for deletion in DefaultPrefs as JSON string lists, one under
 * "del_pkg_downloading" and one under "del_pkg_no_install". Each getter parses the stored string
 * again on every call and returns an empty list when nothing usable is stored. addNoInstallPkg
 * reads the stored list, adds the name if it is absent, and writes the list back.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.prefs.DefaultPrefs;

import java.util.ArrayList;
import java.util.List;

public class PendingDeleteStore {

    private static PendingDeleteStore instance;

    private List<String> downloadingPkgs = new ArrayList<>();
    private List<String> noInstallPkgs = new ArrayList<>();

    private PendingDeleteStore() {
    }

    public static PendingDeleteStore getInstance() {
        if (instance == null) {
            synchronized (PendingDeleteStore.class) {
                if (instance == null) {
                    instance = new PendingDeleteStore();
                }
            }
        }
        return instance;
    }

    /**
     * 取出下载中的包名列表
     *
     * @return
     */
    public List<String> getDownloadingPkgs() {
        // Gson gives null for the empty default, which becomes a new empty list, so callers never
        // receive null.
        String json = DefaultPrefs.getInstance().getString("del_pkg_downloading", "");
        List<String> pkgs = new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        if (pkgs == null)
            pkgs = new ArrayList<>();
        return pkgs;
    }

    /**
     * 添加未安装的包名并保存
     * @param pkg
     */
    public void addNoInstallPkg(String pkg) {
        // Reads the saved list, adds the name and writes it back; a name already present causes no
        // write, so the stored list has no duplicates from this method.
        noInstallPkgs = getNoInstallPkgs();
        if(noInstallPkgs != null && !noInstallPkgs.contains(pkg)){
            noInstallPkgs.add(pkg);
            DefaultPrefs.getInstance().putString("del_pkg_no_install", new Gson().toJson(noInstallPkgs));
        }
    }

    /**
     * 取出未安装的包名列表
     * @return
     */
    public List<String> getNoInstallPkgs() {
        String json = DefaultPrefs.getInstance().getString("del_pkg_no_install", "");
        List<String> pkgs = new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        if (pkgs == null)
            pkgs = new ArrayList<>();
        return pkgs;
    }

}
