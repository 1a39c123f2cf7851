/*
 * Records one step of a touch gesture: an action, a timestamp, an index and a list of
 * GesturePosition points, plus int settings for type, joystick relation, rocker size and opposite
 * shape. compareTo orders gestures by time and then by indexPotion, so sorting a list with
 * Collections.sort puts the steps in time order, with ties broken by index. Because it is
 * Serializable, serializing a gesture also serializes its position list.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 项目名称：Gesture.java<br/>
 */
public class Gesture implements Serializable,Comparable<Gesture> {

    /**
     * Compares time first and indexPotion second, both ascending. For example, time 100 against
     * 200 gives -1; equal times of 100 with indexPotion 3 against 1 give 1; equal time and index
     * give 0. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(Gesture gesture) {
        if (getTime()>gesture.getTime()){
            return 1;
        }else if (getTime()<gesture.getTime()){
            return -1;
        }else {
            if (getTime()==gesture.getTime()){
                if (getIndexPotion()>gesture.getIndexPotion()){
                    return 1;
                }else if (getIndexPotion()<gesture.getIndexPotion()){
                    return -1;
                }
            }
        }
        return 0;
    }
    public int getIndexPotion() {
        return indexPotion;
    }

    public void setIndexPotion(int indexPotion) {
        this.indexPotion = indexPotion;
    }

    private int indexPotion;

    public List<GesturePosition> getGesturePositionList() {
        return gesturePositionList;
    }

    public void setGesturePositionList(List<GesturePosition> gesturePositionList) {
        this.gesturePositionList = gesturePositionList;
    }

    private List<GesturePosition> gesturePositionList;

    /**
     * The primary sort key in compareTo; the second key, indexPotion, only matters when two times
     * are equal.
     */
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Sets only action, time, positions and indexPotion; type, relateJostick, rockerSize and
     * opposite stay 0 until their setters run. The list is kept by reference, so later changes the
     * caller makes to it show in this gesture.
     */
    public Gesture(int action, long time, List<GesturePosition> gesturePositionList, int indexPotion) {
        this.gesturePositionList = gesturePositionList;
        this.action = action;
        this.time = time;
        this.indexPotion = indexPotion;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    private int action;//按钮或者摇杆移动的中心位置

    private int type;//是按钮还是摇杆 0 ：按下 1：按钮释放2：滑动 X轴3：滑动 Y轴


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 记录关联摇杆
     * 0：默认 1：关联 2：解除关联
     */
    private int relateJostick;

    public int getRelateJostick() {
        return relateJostick;
    }

    public void setRelateJostick(int relateJostick) {
        this.relateJostick = relateJostick;
    }

    public int getRockerSize() {
        return rockerSize;
    }

    public void setRockerSize(int rockerSize) {
        this.rockerSize = rockerSize;
    }

    private int rockerSize;//记录摇杆大小一半的距离

    public int getOpposite() {
        return opposite;
    }

    public void setOpposite(int opposite) {
        this.opposite = opposite;
    }

    /**
     * 判断按钮与摇杆的对立关系
     * 0：默认 1：对立，锯齿棱形 2:顶点棱形
     */
    private int opposite;
}
