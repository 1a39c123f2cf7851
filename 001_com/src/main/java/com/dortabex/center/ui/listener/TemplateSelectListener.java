package com.dortabex.center.ui.listener;

import com.dortabex.center.bean.KeyMappingData;

/**
 * Choices made in the recommended-template list: the mapping mode, a reset, or a template picked
 * together with the mapping it belongs to.
 */
public interface TemplateSelectListener {

    void onModeChange(int mode);

    void onReset();

    void onTemplateSelected(KeyMappingData keyMappingData, KeyMappingData.JoystickTemplate template);
}
