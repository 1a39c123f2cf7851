package com.dortabex.center.bean;

import java.io.Serializable;

public class LogId implements Serializable {
    private int intervalTime;
    private int isAllFinish;
    private String logId;

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getIsAllFinish() {
        return isAllFinish;
    }

    public void setIsAllFinish(int isAllFinish) {
        this.isAllFinish = isAllFinish;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }
}
