/*
 * Shows a small tip dialog in the MyDialog style whose ok view dismisses it; touching outside also
 * cancels it. onCreate sets the content first, because both wiring the ok view and changing the
 * window size need the inflated layout and window in place.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.R;

public class ActivateTipDialog extends Dialog implements View.OnClickListener {

    private Window window;

    public ActivateTipDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_t_dialog);
        setCanceledOnTouchOutside(true);
        initViews();
        applyFullWidth();
    }

    /**
     * Reads the default display's width in pixels and writes it into the window attributes,
     * leaving the height as the layout gives it; on a 1080-pixel-wide screen the dialog becomes
     * 1080 pixels wide.
     */
    public void applyFullWidth() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics disMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(disMetrics);
        lp.width = disMetrics.widthPixels;

        window.setAttributes(lp);
    }

    private void initViews() {
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivateTipDialog.this.dismiss();
            }
        });
    }

    public void onClick(View v) {
    }
}
