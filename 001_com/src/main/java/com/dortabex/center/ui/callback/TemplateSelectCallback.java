/*
 * Reports template-editing choices: the chosen joystick or key template, the entered name, the
 * privacy toggle, and title and description changes.
 */
package com.dortabex.center.ui.callback;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MyKeyTemplateBean;

public interface TemplateSelectCallback {
    void onJoystickTemplateSelected(KeyMappingData.JoystickTemplate joystickTemplate);
    void onKeyTemplateSelected(MyKeyTemplateBean keyMappingTemplate);
    void onNameEntered(String name);
    void onToggled(boolean isPrivate);
    void onTitleChanged(String title);
    void onDescriptionChanged(String description);
}
