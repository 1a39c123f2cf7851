/*
 * Declares what a view editing one key mapping offers: loading, reading back and clearing either a
 * multi-function key or a copied normal key, plus a visibility switch.
 */
package com.dortabex.center.ui.widget;

import com.dortabex.center.bean.KeyMappingData;

public interface KeyMappingView {

    void clear();

    void setDataByCopy(KeyMappingData.CopyNormalKey multiFunctionKey);

    void setData(KeyMappingData.MultiFunctionKey multiFunctionKey);

    KeyMappingData.MultiFunctionKey getData();

    KeyMappingData.CopyNormalKey getDataByCopy();

    void setViewVisible(boolean isVisible);

    /** The older key setting panel's names for setData, setDataByCopy and clear. */
    default void setMultiFunctionData(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        // Each default only forwards its call, so implementers override setData, setDataByCopy and
        // clear rather than these.
        setData(multiFunctionKey);
    }

    default void setCopyData(KeyMappingData.CopyNormalKey copyNormalKey) {
        setDataByCopy(copyNormalKey);
    }

    default void clearSelection() {
        clear();
    }

}
