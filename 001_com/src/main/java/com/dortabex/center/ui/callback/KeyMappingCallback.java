package com.dortabex.center.ui.callback;

import com.dortabex.center.bean.KeyMappingData;

/**
 * onMappingChanged delivers the chosen mapping and its joystick template together.
 */
public interface KeyMappingCallback {
    /**
     * 刷新
     */
    void onRefresh();
    
    /**
     * 映射选择回调
     * @param keyMappingData 选择的映射数据
     * @param joystickTemplate 选择的摇杆模板
     */
    void onMappingChanged(KeyMappingData keyMappingData, KeyMappingData.JoystickTemplate joystickTemplate);
}
