package com.dortabex.center.bean;

import java.io.Serializable;

public class GameidBean implements Serializable {
    private String gameId;
    private String gameName;

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }
}
