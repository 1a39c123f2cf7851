/*
 * Inflates a tip layout into this view and lets callers replace the shown text. Every constructor
 * funnels into the three-argument one, so inflation runs once per instance.
 */
package com.dortabex.center.ui.widget.kmp.tipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingTipView;

public class ToastView extends BaseMappingTipView {

    private TextView tipText;

    public ToastView(Context context) {
        this(context, null);
    }

    public ToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with the application context rather than the view's own context, and passing
        // this as root attaches the layout as children of this view.
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_mapping_toast_view, this);
        tipText = (TextView) findViewById(R.id.tips);
    }

    public void setText(String text) {
        tipText.setText(text);
    }
}
