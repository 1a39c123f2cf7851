/*
 * Listener receiving add and remove notifications, each carrying an attribute change parameter.
 */
package com.dortabex.center.ui.widget.kmp.listener;

import com.dortabex.center.ui.widget.kmp.mapping.AttributeChangeParameter;

public interface OnItemChangeListener {
    void onAdd(AttributeChangeParameter parameter);
    void onRemove(AttributeChangeParameter parameter);
}
