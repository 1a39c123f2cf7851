package com.dortabex.center.bean;

/**
 * Desc：摇杆死区数据
 */
public class RockerDeadZoneData {
    /**
     * x轴
     */
    public float x;

    /**
     * y轴
     */
    public float y;

    /**
     * keycode,参考KeyEvent
     */
    public int keycode;

    public RockerDeadZoneData(float x, float y, int keycode){
        this.x = x;
        this.y = y;
        this.keycode = keycode;
    }

}
