/*
 * Reports a selected port, a cleared selection, or a chosen key mapping with its joystick
 * template.
 */
package com.dortabex.center.ui.callback;

import com.dortabex.center.bean.KeyMappingData;

public interface SelectionCallback {
    void onSelect(int port);
    void onClear(); // 清除选择
    void onMappingChanged(KeyMappingData mapping, KeyMappingData.JoystickTemplate template); // 映射选择
}
