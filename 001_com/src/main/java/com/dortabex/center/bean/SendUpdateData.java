package com.dortabex.center.bean;

import java.io.Serializable;

public class SendUpdateData implements Serializable {
    private String gameId;
    private String versionCode;

    public SendUpdateData(String gameId, String versionCode) {
        this.gameId = gameId;
        this.versionCode = versionCode;
    }
}
