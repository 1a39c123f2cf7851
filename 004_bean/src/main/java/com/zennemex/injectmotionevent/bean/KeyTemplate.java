/*
 * Serializable container for one app's whole key layout: package name, team mode, notch size, a
 * delay, lists of normal keys, virtual keys and rockers, and the mouse, mouse rocker, orientation
 * key and mouse-open settings. Fields are public and also reached through getters and setters, so
 * both paths read and write the same state. Nothing is given a default, so the lists and nested
 * objects stay null until set.
 */
package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization succeeds only if every nested object reachable here is itself serializable;
 * with no declared serialVersionUID, a computed one is used, and it changes when fields change.
 */
public class KeyTemplate implements Serializable {

    public String packageName;
    public int teamMode;
    public int notchSize;
    /**
     * Virtual keys share the NormalKey type with normalKeyList but are kept as a separate list.
     */
    public List<NormalKey> virtualKeyList;
    public Mouse mouse;
    public MouseRocker mouseRocker;
    public List<Rocker> rockerList;
    public OrientationKey orientationKey;
    public List<NormalKey> normalKeyList;
    public MouseOpenBean mouseOpenBean;
    public int delayed;//延时


    public int getDelayed() {
        return delayed;
    }

    public Mouse getMouse() {
        return mouse;
    }

    public MouseOpenBean getMouseOpenBean() {
        return mouseOpenBean;
    }

    public MouseRocker getMouseRocker() {
        return mouseRocker;
    }

    public List<NormalKey> getNormalKeyList() {
        return normalKeyList;
    }

    public int getNotchSize() {
        return notchSize;
    }

    public OrientationKey getOrientationKey() {
        return orientationKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<Rocker> getRockerList() {
        return rockerList;
    }

    public int getTeamMode() {
        return teamMode;
    }

    public List<NormalKey> getVirtualKeyList() {
        return virtualKeyList;
    }

    public void setVirtualKeyList(List<NormalKey> virtualKeyList) {
        this.virtualKeyList = virtualKeyList;
    }

    public void setDelayed(int delayed) {
        this.delayed = delayed;
    }

    public void setMouse(Mouse mouse) {
        this.mouse = mouse;
    }

    public void setMouseOpenBean(MouseOpenBean mouseOpenBean) {
        this.mouseOpenBean = mouseOpenBean;
    }

    public void setMouseRocker(MouseRocker mouseRocker) {
        this.mouseRocker = mouseRocker;
    }

    public void setNormalKeyList(List<NormalKey> normalKeyList) {
        this.normalKeyList = normalKeyList;
    }

    public void setNotchSize(int notchSize) {
        this.notchSize = notchSize;
    }

    public void setOrientationKey(OrientationKey orientationKey) {
        this.orientationKey = orientationKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRockerList(List<Rocker> rockerList) {
        this.rockerList = rockerList;
    }

    public void setTeamMode(int teamMode) {
        this.teamMode = teamMode;
    }


}
