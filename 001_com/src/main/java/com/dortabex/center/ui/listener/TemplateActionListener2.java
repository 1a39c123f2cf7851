package com.dortabex.center.ui.listener;

/**
 * Actions of the recommended-template panel: reload the list, use the template under a name, or
 * close without a choice.
 */
public interface TemplateActionListener2 {

    void onRefresh();

    void onSubmit(String templateName);

    void onCancel();
}
