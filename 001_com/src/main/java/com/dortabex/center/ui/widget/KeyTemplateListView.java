package com.dortabex.center.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.dortabex.center.ui.adapter.ItemMarker;

/**
 * Adapter item marker; the protected constructor hands its Context to LinearLayout.
 */
public class KeyTemplateListView extends LinearLayout implements ItemMarker {

    protected KeyTemplateListView(Context context) {
        super(context);
    }

}
