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

    public String getActionType() {
        return actionType;
    }

    public String getImg() {
        return img;
    }

    public GameInfoList.SayGame getSayGame() {
        return sayGame;
    }

    public int getSubjectType() {
        return subjectType;
    }
}
