package com.dortabex.center.ui.adapter;

import java.util.List;

/**
 * The template-name list of KeyAdapterView1's template panel: the editable tag list that its twin
 * KeyAdapterView uses.
 */
public class TemplateManager extends EditableTagAdapter {

    public TemplateManager(ItemMarker touchCallback, List<String> items) {
        super(touchCallback, items);
    }
}
