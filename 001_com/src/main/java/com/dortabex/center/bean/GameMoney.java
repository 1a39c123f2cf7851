/*
 * Holds one game-money value as a String, so any numeric use needs parsing first.
 */
package com.dortabex.center.bean;

public class GameMoney {
    private String gameMoney;

    public String getGameMoney() {
        return gameMoney;
    }

    public void setGameMoney(String gameMoney) {
        this.gameMoney = gameMoney;
    }
}
