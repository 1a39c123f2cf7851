package com.dortabex.center.bean;

import android.graphics.drawable.Drawable;
import java.io.Serializable;

public class GameHistoryBean implements Serializable {
    private String gameName;
    private Drawable icon;
    private String packName;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
