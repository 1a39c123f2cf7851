/*
 * Shows a tip layout whose OK button forwards its click to the listener set through
 * setTipDialogClickListener. Until a listener is set, or after it is set to null, the click does
 * nothing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dortabex.center.R;

public class TipDialogView extends FrameLayout {

    private ClickListener clickListener;

    public TipDialogView(Context context) {
        this(context, null);
    }

    public TipDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates tip_dialog_view into this FrameLayout so that tips_ok can be found as a child.
        LayoutInflater.from(getContext()).inflate(R.layout.tip_dialog_view, this);
        findViewById(R.id.tips_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick2();
                }
            }
        });
    }

    public void setTipDialogClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback for the OK button. onClick2 runs on the UI thread once per click, because it is
     * called from a view click listener.
     */
    public interface ClickListener {
        void onClick2();
    }
}
