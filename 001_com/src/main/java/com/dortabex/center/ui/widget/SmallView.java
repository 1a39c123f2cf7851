/*
 * Compact key view that holds an icon and an optional label, and inflates a device-specific layout
 * when the current model equals AppState.deviceModel.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.DeviceInfo2;

public class SmallView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;


    public SmallView(Context context) {
        this(context, null);
    }

    public SmallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // Both layouts must provide R.id.img and R.id.tv, because the lookups below are shared by
        // both.
        if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
            LayoutInflater.from(getContext()).inflate(R.layout.small_view1, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.small_view, this);
        }
        imageView = (ImageView) ViewFinder.find(this, R.id.img);
        textView = (TextView) ViewFinder.find(this, R.id.tv);
    }


    public void setImg(int resID) {
        imageView.setImageResource(resID);
    }


    public void setKeyName(String name) {
        // The label is made visible on every call. In debug mode it also gets size 8 in scaled
        // pixels, the unit setTextSize uses by default, and a small pixel padding before the text
        // is set.
        textView.setVisibility(VISIBLE);
        if (AppState.isDebugMode) {
            textView.setTextSize(8);
            textView.setPadding(1, 2, 0, 0);
        }
        textView.setText(name);
    }
}
