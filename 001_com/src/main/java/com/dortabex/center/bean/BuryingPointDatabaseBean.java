/*
 * Stores one click-tracking record as a LitePal row, holding three levels of event id and a click
 * count. Extending LitePalSupport gives it the library's save and delete operations. The class
 * itself adds only accessors and a toString.
 */
package com.dortabex.center.bean;

import org.litepal.crud.LitePalSupport;

/**
 * @Description: 埋点数据库类
 */
public class BuryingPointDatabaseBean extends LitePalSupport {
    //主键ID标识
    private long id;
    //第一层事件ID
    private int firstEventId;
    //第二层事件ID
    private int secondEventId;
    //第三层事件ID
    private int thirdEventId;
    //点击次数
    private int clickNum;

    /**
     * LitePal treats a field named id as the table's primary key and assigns it when the row is
     * saved.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFirstEventId() {
        return firstEventId;
    }

    public void setFirstEventId(int firstEventId) {
        this.firstEventId = firstEventId;
    }

    public int getSecondEventId() {
        return secondEventId;
    }

    public void setSecondEventId(int secondEventId) {
        this.secondEventId = secondEventId;
    }

    public int getThirdEventId() {
        return thirdEventId;
    }

    public void setThirdEventId(int thirdEventId) {
        this.thirdEventId = thirdEventId;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    /**
     * Lists all five fields in one line for logging.
     */
    @Override
    public String toString() {
        return "BuryingPointDatabaseBean{" +
                "id=" + id +
                ", firstEventId=" + firstEventId +
                ", secondEventId=" + secondEventId +
                ", thirdEventId=" + thirdEventId +
                ", clickNum=" + clickNum +
                '}';
    }
}
