package com.dortabex.center.bean;

import java.io.Serializable;

public class BrowseTimeData implements Serializable {
    private long endTime;
    private String pageName;
    private long startTime;
    private long totalTime;

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }
}
