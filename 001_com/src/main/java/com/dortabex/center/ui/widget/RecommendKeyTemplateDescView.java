/*
 * Shows a template description with calibration, save-and-apply and cancel actions, forwarding
 * each tap to the TemplateActionListener2 taken from the parameters.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.utils.BluetoothDeviceUtils;

public class RecommendKeyTemplateDescView extends RecommendKeyTemplateBaseView implements View.OnClickListener{

    private TextView descText;

    /**
     * Set from outside through setKeyTemplateName. While it is null, the save button does nothing.
     */
    private String keyTemplateName;

    public RecommendKeyTemplateDescView(Context context, TemplateParams params) {
        super(context, params);
    }

    @Override
    public void initState() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.recommend_key_template_desc_view;
    }

    @Override
    public void bindViews() {
        descText = (TextView) findViewById(R.id.desc_text);
        View calibrationView = findViewById(R.id.calibration);
        View saveView = findViewById(R.id.save_and_apply);

        // INVISIBLE rather than GONE keeps the calibration button's space in the layout when the
        // virtual toggle is on.
        if(BluetoothDeviceUtils.isVirtualToggleOn()){
            calibrationView.setVisibility(INVISIBLE);
        }else {
            calibrationView.setVisibility(VISIBLE);
        }

        calibrationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRefresh();
                }
            }
        });

        // Submits the stored template name. Both the listener and the name must be non-null for
        // anything to happen.
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    if(keyTemplateName != null) {
                        actionListener.onSubmit(keyTemplateName);
                    }
                }
            }
        });

        // Taps on the background outside effective_view cancel the panel.
        findViewById(R.id.root_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener!=null){
                    actionListener.onCancel();
                }
            }
        });

        findViewById(R.id.effective_view).setOnClickListener(new OnClickListener() {
            // Consumes clicks so they do not reach root_view
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void afterBind() {

    }

    /**
     * descText is found in bindViews during construction, so this works on any constructed
     * instance, provided the layout contains desc_text.
     */
    public void setDescText(String desc){
        descText.setText(desc);
    }

    public void setKeyTemplateName(String keyTemplateName){
        this.keyTemplateName = keyTemplateName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
