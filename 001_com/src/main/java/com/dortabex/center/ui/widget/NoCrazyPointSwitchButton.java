package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Switch button that ignores rapid taps: a tap within 100 ms of the last accepted one, or within
 * 400 ms after setTime (another control of the same screen was just used), does not toggle it.
 */
public class NoCrazyPointSwitchButton extends SwitchButton {

    private static final int CLICK_INTERVAL = 100;
    private static final int DEBOUNCE_WINDOW = 400;

    private long lastClickTime = System.currentTimeMillis();
    private long time;
    private OnCheckedChangeListener listener;

    public NoCrazyPointSwitchButton(Context context) {
        super(context);
    }

    public NoCrazyPointSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoCrazyPointSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTime(long time) {
        this.time = time;
    }

    private boolean isWithinDebounceWindow() {
        return (System.currentTimeMillis() - time) < DEBOUNCE_WINDOW;
    }

    @Override
    public void toggle() {
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL || isWithinDebounceWindow()) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        super.toggle();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Moves the switch to the state without telling the listener. */
    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
