/*
 * Holds a game id and version code string, set only through its constructor.
 */
package com.dortabex.center.bean;

public class SendUpdateJson {
    private String gameId;

    private String versionCode;

    public SendUpdateJson(String gameId, String versionCode) {
        this.gameId = gameId;
        this.versionCode = versionCode;
    }
}
