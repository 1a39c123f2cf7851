package com.zennemex.injectmotionevent.bean;

/**
 * A step of the sight and weapon training that the app's training tool drives with the train
 * action, and the server's answer to it (train#). status: 0 init, 1 collect, 2 start, 3 stop,
 * 4 save, 5 reset, 6 match.
 */
public class ImgTrain {
    private int status;
    private String name;
    private int matchId;
    private float match;
    private int weaponIndex;
    private float white;
    private float black;
    private float luminance;
    private int cropBorder;
    private float scale;
    private int[][] cropPos;
    private IRect weapon1Rect;
    private IRect weapon2Rect;

    public static class IRect {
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

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public float getMatch() {
        return match;
    }

    public void setMatch(float match) {
        this.match = match;
    }

    public int getWeaponIndex() {
        return weaponIndex;
    }

    public void setWeaponIndex(int weaponIndex) {
        this.weaponIndex = weaponIndex;
    }

    public float getWhite() {
        return white;
    }

    public float getBlack() {
        return black;
    }

    public float getLuminance() {
        return luminance;
    }

    public int getCropBorder() {
        return cropBorder;
    }

    public float getScale() {
        return scale;
    }

    public int[][] getCropPos() {
        return cropPos;
    }

    public IRect getWeapon1Rect() {
        return weapon1Rect;
    }

    public IRect getWeapon2Rect() {
        return weapon2Rect;
    }
}
