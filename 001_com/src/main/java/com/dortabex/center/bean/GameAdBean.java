package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;
import java.util.List;

public class GameAdBean implements Serializable {
    private String desc;
    private List<GameInfoList> gameInfoLists;
    private String title;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<GameInfoList> getGameInfoLists() {
        return gameInfoLists;
    }

    public void setGameInfoLists(List<GameInfoList> gameInfoLists) {
        this.gameInfoLists = gameInfoLists;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
