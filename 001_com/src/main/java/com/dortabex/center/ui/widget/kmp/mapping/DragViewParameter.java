package com.dortabex.center.ui.widget.kmp.mapping;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What the mapping panel needs to place one key: either a ready view (direction arrows, FPS
 * switches) or a key code with its bitmap, its position and its multi-click index.
 */
public class DragViewParameter {

    private View view;
    private int keyCode;
    private int originalKey;
    private Bitmap bitmap;
    private int locationX;
    private int locationY;
    private String index;
    private String keysName;
    private boolean custom;
    private boolean teamKey;

    public DragViewParameter() {
    }

    public DragViewParameter(View view) {
        this.view = view;
    }

    public DragViewParameter(int keyCode, Bitmap bitmap, int locationX, int locationY, String index) {
        this.keyCode = keyCode;
        this.bitmap = bitmap;
        this.locationX = locationX;
        this.locationY = locationY;
        this.index = index;
    }

    public View getView() {
        return view;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setOriginalKey(int originalKey) {
        this.originalKey = originalKey;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    /** Window x of the key, the same value as the location. */
    public void setX(int x) {
        this.locationX = x;
    }

    public void setY(int y) {
        this.locationY = y;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIndex(int index) {
        this.index = String.valueOf(index);
    }

    public String getKeysName() {
        return keysName;
    }

    public void setKeysName(String keysName) {
        this.keysName = keysName;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setTeamKey(boolean teamKey) {
        this.teamKey = teamKey;
    }
}
