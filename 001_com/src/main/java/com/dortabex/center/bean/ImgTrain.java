package com.dortabex.center.bean;

import java.io.Serializable;

public class ImgTrain implements Serializable {
    private float black;
    private int cropBorder;
    private int[][] cropPos;
    private float luminance;
    private String match;
    private int matchId;
    private String name;
    private float scale;
    private int status;
    private IRect weapon1Rect;
    private IRect weapon2Rect;
    private int weaponIndex;
    private float white;

    public float getBlack() {
        return black;
    }

    public void setBlack(float black) {
        this.black = black;
    }

    public int getCropBorder() {
        return cropBorder;
    }

    public void setCropBorder(int cropBorder) {
        this.cropBorder = cropBorder;
    }

    public int[][] getCropPos() {
        return cropPos;
    }

    public void setCropPos(int[][] cropPos) {
        this.cropPos = cropPos;
    }

    public float getLuminance() {
        return luminance;
    }

    public void setLuminance(float luminance) {
        this.luminance = luminance;
    }

    public String getMatch() {
        return match;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public IRect getWeapon1Rect() {
        return weapon1Rect;
    }

    public void setWeapon1Rect(IRect weapon1Rect) {
        this.weapon1Rect = weapon1Rect;
    }

    public IRect getWeapon2Rect() {
        return weapon2Rect;
    }

    public void setWeapon2Rect(IRect weapon2Rect) {
        this.weapon2Rect = weapon2Rect;
    }

    public void setWeaponIndex(int weaponIndex) {
        this.weaponIndex = weaponIndex;
    }

    public float getWhite() {
        return white;
    }

    public void setWhite(float white) {
        this.white = white;
    }

    public static class IRect implements Serializable {
        private int x;
        private int y;
        private int w;
        private int h;

        public IRect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public int getH() {
            return h;
        }

        public int getW() {
            return w;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
