package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;

public class AlertPageBean implements Serializable {
    private String action;
    private String actionType;
    private String img;
    private GameInfoList.SayGame sayGame;
    private int subjectType;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public GameInfoList.SayGame getSayGame() {
        return sayGame;
    }

    public void setSayGame(GameInfoList.SayGame sayGame) {
        this.sayGame = sayGame;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }
}
