package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.KeyboardInjectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard editor's strip of recommended templates, one tab per template name of the game.
 * Picking a tab highlights it and hands the template to the source listener, which applies it.
 */
public class KeyboardRecommendKeyTemplateView extends KeyboardRecommendKeyTemplateBaseView {
    private LinearLayout toolsLayout;
    /** Tab texts by position; created in initPreInflate, which runs before field initialisers. */
    private List<TextView> tabTexts;

    public KeyboardRecommendKeyTemplateView(Context context, RecommendConfig config) {
        super(context, config);
    }

    @Override
    public void initPreInflate() {
        tabTexts = new ArrayList<>();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.recommend_key_template_view;
    }

    @Override
    public void initViews() {
        toolsLayout = (LinearLayout) findViewById(R.id.tools);
        for (int i = 0; i < templateNames.size(); i++) {
            final int index = i;
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_layout1, toolsLayout, false);
            TextView textView = (TextView) item.findViewById(R.id.tab_name_text);
            textView.setText(templateNames.get(i));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            toolsLayout.addView(item);
            tabTexts.add(textView);
        }
    }

    /**
     * Finds the template by name, since the name list skips templates without one, and reports
     * it with the game's mapping data.
     */
    private void selectTab(int index) {
        resetSelection();
        TextView textView = tabTexts.get(index);
        textView.setSelected(true);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(getResources().getColor(R.color.white));
        KeyMappingData mapping = KeyboardInjectManager.mappingByPackage.get(mappingKey);
        if (mapping == null || mapping.getJoystickTemplateList() == null || source == null) {
            return;
        }
        String name = templateNames.get(index);
        for (KeyMappingData.JoystickTemplate template : mapping.getJoystickTemplateList()) {
            if (template != null && name.equals(template.getTemplateName())) {
                source.onTemplateSelected(mapping, template);
                return;
            }
        }
    }

    /** Restyles every tab as unselected; no listener is called. */
    public void resetSelection() {
        for (TextView textView : tabTexts) {
            textView.setSelected(false);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(getResources().getColor(R.color.color_80ffffff));
        }
    }
}
