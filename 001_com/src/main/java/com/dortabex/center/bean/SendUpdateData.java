package com.dortabex.center.bean;

import java.io.Serializable;

public class SendUpdateData implements Serializable {
    private String gameId;
    private String versionCode;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public SendUpdateData(String gameId, String versionCode) {
        this.gameId = gameId;
        this.versionCode = versionCode;
    }
}
