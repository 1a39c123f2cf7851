package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;

public class GameDetailVideo implements Serializable {
    private String desc;
    private String gameId;
    private GameInfoList gameInfoList;
    private String gameName;
    private String icon;
    private String pic;
    private String source;
    private String url;
    private String vid;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameInfoList(GameInfoList gameInfoList) {
        this.gameInfoList = gameInfoList;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getDesc() {
        return desc;
    }

    public GameInfoList getGameInfoList() {
        return gameInfoList;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIcon() {
        return icon;
    }

    public String getPic() {
        return pic;
    }
}
