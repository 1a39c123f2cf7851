/*
 * Holds a single ArrayList of ExchangePrizesBean entries through a plain getter and setter.
 */
package com.dortabex.center.bean;

import java.util.ArrayList;

public class SpecialDataBean {
    private ArrayList<ExchangePrizesBean> list;

    public ArrayList<ExchangePrizesBean> getList() {
        return list;
    }

    public void setList(ArrayList<ExchangePrizesBean> list) {
        this.list = list;
    }
}
