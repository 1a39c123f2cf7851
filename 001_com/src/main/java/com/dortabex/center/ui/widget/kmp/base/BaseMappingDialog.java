package com.dortabex.center.ui.widget.kmp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dortabex.center.ui.widget.kmp.listener.SimpleCallback;

/**
 * A dialog drawn inside the mapping editor's dialog container. It is shown and hidden by
 * visibility; dismissing it hides it and ticks the listener, so the container can update.
 */
public class BaseMappingDialog extends FrameLayout {

    private SimpleCallback listener;

    public BaseMappingDialog(Context context) {
        this(context, null);
    }

    public BaseMappingDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMappingDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(SimpleCallback listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        hide();
        if (listener != null) {
            listener.onTick();
        }
    }
}
