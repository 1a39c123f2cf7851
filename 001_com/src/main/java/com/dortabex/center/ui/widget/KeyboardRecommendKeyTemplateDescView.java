package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * Description panel of the keyboard recommended template picked: its text, a compare action, a
 * use action that hands the template's name on, and a tap outside the panel that closes it.
 */
public class KeyboardRecommendKeyTemplateDescView extends KeyboardRecommendKeyTemplateBaseView {
    private TextView descText;
    private String keyTemplateName;

    public KeyboardRecommendKeyTemplateDescView(Context context, RecommendConfig config) {
        super(context, config);
    }

    @Override
    public void initPreInflate() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.recommend_key_template_desc_view;
    }

    @Override
    public void initViews() {
        descText = (TextView) findViewById(R.id.desc_text);
        findViewById(R.id.calibration).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provider != null) {
                    provider.onCompare();
                }
            }
        });
        findViewById(R.id.save_and_apply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provider != null) {
                    provider.onUseTemplate(keyTemplateName);
                }
            }
        });
        findViewById(R.id.root_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provider != null) {
                    provider.onClose();
                }
            }
        });
        // Taps on the panel itself do not reach root_view.
        findViewById(R.id.effective_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setDescText(String desc) {
        descText.setText(desc);
    }

    public void setKeyTemplateName(String keyTemplateName) {
        this.keyTemplateName = keyTemplateName;
    }
}
