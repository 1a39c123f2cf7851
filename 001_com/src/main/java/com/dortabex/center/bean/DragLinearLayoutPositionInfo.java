/*
 * Stores eight android.graphics.Rect values (first, second, sightFirst, sightSecond, squat,
 * ambush, sightStatus, timesMirror) and a resolvingPower String. Fields are public and also have
 * getters and setters, so both paths read and write the same references. Rect is mutable, so
 * changing a Rect after passing it in also changes this info.
 */
package com.dortabex.center.bean;

import android.graphics.Rect;

public class DragLinearLayoutPositionInfo {

    public Rect first;
    public Rect second;
    public Rect sightFirst;
    public Rect sightSecond;
    public Rect squat;
    public Rect ambush;
    public Rect sightStatus;
    /**
     * The only non-Rect field; no format for its String value is fixed here.
     */
    public String resolvingPower;
    public Rect timesMirror;


    public Rect getFirst() {
        return first;
    }

    public void setFirst(Rect first) {
        this.first = first;
    }

    public Rect getSecond() {
        return second;
    }

    public void setSecond(Rect second) {
        this.second = second;
    }

    public Rect getSightFirst() {
        return sightFirst;
    }

    public void setSightFirst(Rect sightFirst) {
        this.sightFirst = sightFirst;
    }

    public Rect getSightSecond() {
        return sightSecond;
    }

    public void setSightSecond(Rect sightSecond) {
        this.sightSecond = sightSecond;
    }

    public Rect getSquat() {
        return squat;
    }

    public void setSquat(Rect squat) {
        this.squat = squat;
    }

    public Rect getAmbush() {
        return ambush;
    }

    public void setAmbush(Rect ambush) {
        this.ambush = ambush;
    }

    public Rect getSightStatus() {
        return sightStatus;
    }

    public void setSightStatus(Rect sightStatus) {
        this.sightStatus = sightStatus;
    }

    public String getResolvingPower() {
        return resolvingPower;
    }

    public void setResolvingPower(String resolvingPower) {
        this.resolvingPower = resolvingPower;
    }

    public Rect getTimesMirror() {
        return timesMirror;
    }

    public void setTimesMirror(Rect timesMirror) {
        this.timesMirror = timesMirror;
    }
}
