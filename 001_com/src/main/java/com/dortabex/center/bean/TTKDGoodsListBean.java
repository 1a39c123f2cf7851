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

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getExchangeable() {
        return exchangeable;
    }

    public void setExchangeable(int exchangeable) {
        this.exchangeable = exchangeable;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevelIsExchange() {
        return levelIsExchange;
    }

    public void setLevelIsExchange(int levelIsExchange) {
        this.levelIsExchange = levelIsExchange;
    }

    public int getMonthIsExchange() {
        return monthIsExchange;
    }

    public void setMonthIsExchange(int monthIsExchange) {
        this.monthIsExchange = monthIsExchange;
    }

    public int getMonthStint() {
        return monthStint;
    }

    public void setMonthStint(int monthStint) {
        this.monthStint = monthStint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumStint() {
        return numStint;
    }

    public void setNumStint(int numStint) {
        this.numStint = numStint;
    }

    public int getOpenSecond() {
        return openSecond;
    }

    public void setOpenSecond(int openSecond) {
        this.openSecond = openSecond;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getPumpedTotal() {
        return pumpedTotal;
    }

    public void setPumpedTotal(String pumpedTotal) {
        this.pumpedTotal = pumpedTotal;
    }

    public String getRemainingTotal() {
        return remainingTotal;
    }

    public void setRemainingTotal(String remainingTotal) {
        this.remainingTotal = remainingTotal;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
