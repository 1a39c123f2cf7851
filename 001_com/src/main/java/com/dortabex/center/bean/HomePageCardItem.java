package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;

public class HomePageCardItem implements Serializable {
    private String action;
    private String img;
    private String memo;
    private GameInfoList.SayGame sayGame;
    private String title;
    private String type;

    public String getAction() {
        return action;
    }

    public String getImg() {
        return img;
    }

    public String getMemo() {
        return memo;
    }

    public GameInfoList.SayGame getSayGame() {
        return sayGame;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
