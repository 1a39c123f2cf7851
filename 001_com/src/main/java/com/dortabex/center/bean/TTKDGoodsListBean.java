package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class TTKDGoodsListBean extends CommonItemType implements Serializable {
    private String desc;
    private int exchangeable;
    private String icon;
    private int id;
    private int levelIsExchange;
    private int monthIsExchange;
    private int monthStint;
    private String name;
    private int numStint;
    private int openSecond;
    private int point;
    private String pumpedTotal;
    private String remainingTotal;
    private String startTime;
    private int status;

    public String getDesc() {
        return desc;
    }

    public int getExchangeable() {
        return exchangeable;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getLevelIsExchange() {
        return levelIsExchange;
    }

    public int getMonthIsExchange() {
        return monthIsExchange;
    }

    public int getMonthStint() {
        return monthStint;
    }

    public String getName() {
        return name;
    }

    public int getNumStint() {
        return numStint;
    }

    public int getOpenSecond() {
        return openSecond;
    }

    public int getPoint() {
        return point;
    }

    public String getPumpedTotal() {
        return pumpedTotal;
    }

    public String getRemainingTotal() {
        return remainingTotal;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }
}
