package com.dortabex.center.ui.callback;

/**
 * Description side of the keyboard's recommended templates: compare with the current keys, use
 * the template under a name, or close.
 */
public interface RecommendProvider {

    void onCompare();

    void onUseTemplate(String templateName);

    void onClose();
}
