/*
 * Extends a home row with a game reference, a large image and two card blocks. Gson fills all of
 * these by field name when the deserializer parses a whole type "8" row.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;

public class HomePageCardBean extends HomePageBean {
    /**
     * Gson matches the JSON key by this field name, gameInfo, while the accessors use the name
     * GameInfoList. Renaming the field changes which key is read.
     */
    private GameInfoList gameInfo;
    private String gameId;
    private String bigImg;
    private HomePageCardItem block1;
    private HomePageCardItem block2;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public GameInfoList getGameInfoList() {
        return gameInfo;
    }

    public void setGameInfoList(GameInfoList gameInfoList) {
        this.gameInfo = gameInfoList;
    }


    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public HomePageCardItem getBlock1() {
        return block1;
    }

    public void setBlock1(HomePageCardItem block1) {
        this.block1 = block1;
    }

    public HomePageCardItem getBlock2() {
        return block2;
    }

    public void setBlock2(HomePageCardItem block2) {
        this.block2 = block2;
    }
}
