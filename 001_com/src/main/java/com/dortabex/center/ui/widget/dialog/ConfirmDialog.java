/*
 * Confirmation dialog stretched to the screen width. Ok calls the optional OnConfirmListener and
 * then dismisses, while cancel only dismisses. Touching outside also cancels it without calling
 * the listener.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.R;

/**
 * 功能描述: 通用确认对话框 (强制登陆)
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Window window = null;


    private View okButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._to_login_dialog);
        // Unlike the other buttons, an outside touch closes this dialog, and that path never
        // reaches the listener.
        setCanceledOnTouchOutside(true);
        bindViews();
        fitWindowToScreenWidth();
    }

    public void fitWindowToScreenWidth() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Only the width is taken from the display metrics, for example 1080 pixels on a 1080-wide
        // screen. The height stays as the layout gives it.
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
    }

    private void bindViews() {
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. With no listener set, ok behaves like cancel.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The field is public, so callers can also assign it directly; setOnConfirmListener writes the
     * same field.
     */
    public OnConfirmListener listener;

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
