/*
 * Inflates a two-button prompt and forwards taps to a listener supplied by the caller: the ok
 * button calls onConfirm and the cancel button calls onCancel. The listener is read at click time,
 * so it can be set or replaced after construction, and taps with no listener set do nothing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class FirstEnterInjectView extends FrameLayout {
    private TextView okButton, cancelButton;
    /**
     * Can be assigned directly or through setOnItemClickListener; either way the click handlers
     * see the current value.
     */
    public OnInjectClickListener listener;

    public FirstEnterInjectView(Context context) {
        this(context, null);
    }

    public FirstEnterInjectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstEnterInjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before initView because the button lookups search the inflated
        // children. If the layout lacks either id, the setOnClickListener call would throw.
        LayoutInflater.from(getContext()).inflate(R.layout.firsr_enter_inject_view, this);
        initView();
    }

    private void initView() {
        okButton = (TextView) findViewById(R.id.btn_ok);
        cancelButton = (TextView) findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnItemClickListener(OnInjectClickListener listener) {
        this.listener = listener;
    }

    /*
     * 点击回调监听类
     */
    public interface OnInjectClickListener {
        void onConfirm();

        void onCancel();
    }
}
