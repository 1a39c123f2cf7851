package com.dortabex.center.bean;

import java.io.Serializable;

public class LogId implements Serializable {
    private int intervalTime;
    private int isAllFinish;
    private String logId;

    public int getIntervalTime() {
        return intervalTime;
    }

    public int getIsAllFinish() {
        return isAllFinish;
    }

    public String getLogId() {
        return logId;
    }
}
