/*
 * Holds an action string and a games value, both kept as plain strings with no parsing done here.
 */
package com.dortabex.center.bean;

public class InjectGameData2 {
    private String action;
    private String games;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getGames() {
        return games;
    }

    public void setGames(String games) {
        this.games = games;
    }
}
