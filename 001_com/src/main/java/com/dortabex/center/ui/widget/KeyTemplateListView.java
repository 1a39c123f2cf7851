package com.dortabex.center.ui.widget;

import android.widget.LinearLayout;

import com.dortabex.center.ui.adapter.ItemMarker;

/**
 * Adapter item marker; the protected constructor passes a null Context to LinearLayout.
 */
public class KeyTemplateListView extends LinearLayout implements ItemMarker {

    protected KeyTemplateListView() {
        super(null);
    }

}
