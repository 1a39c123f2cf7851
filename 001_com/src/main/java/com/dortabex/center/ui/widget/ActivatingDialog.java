/*
 * Shows a dialog in the MyDialog style with the activating_dialog layout, stretched to the full
 * display width and closable by touching outside; no controls inside it are wired.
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

public class ActivatingDialog extends Dialog implements View.OnClickListener {

    private Window window;

    public ActivatingDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activating_dialog);
        setCanceledOnTouchOutside(true);
        initViews();
        applyFullWidth();
    }

    /**
     * Only the width is overridden, with the display width in pixels, and the attributes are
     * written back so the window picks up the change.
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
    }

    public void onClick(View v) {
    }
}
