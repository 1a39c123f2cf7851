package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dortabex.center.bean.KeyMappingData;

/**
 * Draggable label of one FPS switch key. It carries the key code of the key it switches and the
 * switch-key rows it shows; its tag holds the row index within those rows.
 */
public class FpsVirtualSwitchView extends DragAutoTextView {

    private int keycode;
    private KeyMappingData.FpsSwitchKey[] fpsSwitchKeys;

    public FpsVirtualSwitchView(Context context) {
        this(context, null);
    }

    public FpsVirtualSwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FpsVirtualSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getKeycode() {
        return keycode;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    public KeyMappingData.FpsSwitchKey[] getFpsSwitchKeys() {
        return fpsSwitchKeys;
    }

    public void setFpsSwitchKeys(KeyMappingData.FpsSwitchKey[] fpsSwitchKeys) {
        this.fpsSwitchKeys = fpsSwitchKeys;
    }
}
