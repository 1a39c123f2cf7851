package com.zennemex.injectmotionevent.bean;

/**
 * An installed package and its Linux uid, as the app sends it with set_game.
 */
public class AppInfo {
    public String packageName;
    public int uid;

    public AppInfo(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }
}
