package com.dortabex.center.ui.callback;

import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyMappingData;

/**
 * Actions of the "my templates" panels: sign-in needed, a template loaded for use, open it in the
 * key library, rename, save (apply) the edited keys, delete.
 */
public interface TemplateActionListener {

    void onLoginRequired();

    void onTemplateSelected(KeyMappingData.JoystickTemplate template);

    void onTemplateEdit(CloudKeyBean bean);

    void onTemplateRename(CloudKeyBean bean);

    void onTemplateApply(KeyMappingData.JoystickTemplate template);

    void onTemplateDelete(CloudKeyBean bean);
}
