/*
 * Declares the callbacks the mapping editor's UI reports to; in the shown views, closing calls
 * onRefresh, clearing calls onHide first, and the cloud-key limit calls showDialog.
 */
package com.dortabex.center.ui.widget.kmp.listener;

import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.SettingParameter;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;

public interface MappingActions {

    void onRefresh();

    void onShow();

    void onHide();

    void onCancel();

    void onTitle(String title);

    void onFinish();

    void onMessage(String tag, String message);

    void onToast(String message);

    void showSingleViewDialog(BaseMappingSingleView view, String title);

    /**
     * The save-as limit check calls this with a null dialog and the title maxKeyCount.
     */
    void showDialog(BaseMappingDialog dialog, String title);

    void onTemplateSelected(TemplateInfo templateInfo);

    void onActionSelected(SettingParameter parameter);

    void onMappingAdded(DragViewParameter parameter, boolean refresh, boolean autoDismiss);

    void onKeyBind(int type, DragViewParameter parameter);

    void onReset();

}
