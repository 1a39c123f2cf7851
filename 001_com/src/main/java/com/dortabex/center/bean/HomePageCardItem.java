package com.dortabex.center.bean;

import java.io.Serializable;

public class HomePageCardItem implements Serializable {
    private String action;
    private String img;
    private String memo;
    private String sayGame;
    private String title;
    private String type;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSayGame() {
        return sayGame;
    }

    public void setSayGame(String sayGame) {
        this.sayGame = sayGame;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
