package com.dortabex.center.ui.callback;

import com.dortabex.center.bean.KeyMappingData;

/**
 * Source side of the keyboard's recommended templates: reload them, or take the one picked.
 */
public interface RecommendSource {

    void onRefresh();

    void onTemplateSelected(KeyMappingData mappingData, KeyMappingData.JoystickTemplate template);
}
