/*
 * Offers activation-method entries and forwards the user's pick to a listener as an int code.
 * setExpansion switches between a closed and an open layout, and the Wi-Fi entry only appears on
 * API 30 and above.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortabex.center.R;

public class ActivationChooseView extends LinearLayout {
    /**
     * The two alternative layouts toggled by setExpansion.
     */
    private View closeLayout, openLayout;

    public interface OnChooseListener {
        void onChoose(int type); // 1 激活器 2 电脑 3 WiFi
    }

    private OnChooseListener chooseListener;

    public ActivationChooseView(Context context) {
        this(context, null, 0);
    }

    public ActivationChooseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivationChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.activation_choose_view, this);
        closeLayout = findViewById(R.id.close_layout);
        openLayout = findViewById(R.id.open_layout);
        View wifi = findViewById(R.id.wifi);
        wifi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is set are dropped; the same check guards the other
                // two entries.
                if (chooseListener != null) {
                    chooseListener.onChoose(3);
                }
            }
        });
        // API 30 is Android 11; below it the Wi-Fi entry is removed from the layout with GONE
        // rather than just made invisible.
        if (Build.VERSION.SDK_INT >= 30) {
            wifi.setVisibility(VISIBLE);
        } else {
            wifi.setVisibility(GONE);
        }
        findViewById(R.id.jihuoqi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chooseListener != null) {
                    chooseListener.onChoose(1);
                }
            }
        });
        findViewById(R.id.pc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chooseListener != null) {
                    chooseListener.onChoose(2);
                }
            }
        });
    }

    /**
     * After each call exactly one of the two layouts is visible, so repeated calls with the same
     * value change nothing.
     */
    public void setExpansion(boolean isOpen) {
        if (isOpen) {
            closeLayout.setVisibility(GONE);
            openLayout.setVisibility(VISIBLE);
        } else {
            closeLayout.setVisibility(VISIBLE);
            openLayout.setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes every entry tap do nothing.
     */
    public void setActivationChooseLisenter(OnChooseListener lisenter) {
        this.chooseListener = lisenter;
    }
}
