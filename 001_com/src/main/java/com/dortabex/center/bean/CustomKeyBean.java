/*
 * Describes one custom key item on top of BaseItemBean: the key code it converts to, plus an
 * optional macro. The macro is a list of MacroBean entries, one per key press, each with its down
 * and up times and the gaps to the previous press.
 */
package com.dortabex.center.bean;

import java.util.ArrayList;

public class CustomKeyBean extends BaseItemBean {

    private int changeKeyCode; //转换功能的按键
    private ArrayList<MacroBean> macroList;

    /**
     * Uses itemType both as the item type and as the initial changeKeyCode. A new bean therefore
     * converts to its own type until setChangeKeyCode is called, and macroList stays null until
     * set.
     */
    public CustomKeyBean(int itemImg, int itemType) {
        setItemImg(itemImg);
        setItemType(itemType);
        this.setChangeKeyCode(itemType);
    }

    public int getChangeKeyCode() {
        return changeKeyCode;
    }

    public void setChangeKeyCode(int changeKeyCode) {
        this.changeKeyCode = changeKeyCode;
    }

    public ArrayList<MacroBean> getMacroList() {
        return macroList;
    }

    public void setMacroList(ArrayList<MacroBean> macroList) {
        this.macroList = macroList;
    }

    public static class MacroBean {
        private int keyCode;  //按键
        /**
         * Times are longs but the two gaps are ints, so a gap must fit in an int. Example: the
         * previous press goes down at 100 and up at 150, and this press goes down at 230. That
         * gives differTime 230 − 100 = 130 and nextDifferTime 230 − 150 = 80.
         */
        private long downTime;
        private long upTime;
        private int differTime;   // 后一个按下时间与前一个按下时间的差值
        private int nextDifferTime; // 后一个按下时间与前一个抬起时间的差值
        private int viewId;

        public int getKeyCode() {
            return keyCode;
        }

        public void setKeyCode(int keyCode) {
            this.keyCode = keyCode;
        }

        public long getDownTime() {
            return downTime;
        }

        public void setDownTime(long downTime) {
            this.downTime = downTime;
        }

        public long getUpTime() {
            return upTime;
        }

        public void setUpTime(long upTime) {
            this.upTime = upTime;
        }

        public int getDifferTime() {
            return differTime;
        }

        public void setDifferTime(int differTime) {
            this.differTime = differTime;
        }

        public int getNextDifferTime() {
            return nextDifferTime;
        }

        public void setNextDifferTime(int nextDifferTime) {
            this.nextDifferTime = nextDifferTime;
        }

        public int getViewId() {
            return viewId;
        }

        public void setViewId(int viewId) {
            this.viewId = viewId;
        }
    }
}
