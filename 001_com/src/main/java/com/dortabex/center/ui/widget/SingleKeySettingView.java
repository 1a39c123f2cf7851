/*
 * Key-capture panel for remapping a controller button: it shows a prompt, waits for a key, and
 * displays the name the listener gives for it. Keys arrive two ways, as Android KeyEvents through
 * dispatchKeyEvent and as RockerEvents posted on the Otto bus, which this view subscribes to only
 * while attached to a window. Both paths ask KeySettingListener.getKeyName and show the result,
 * and a touch that starts and ends outside the key box asks the listener to close.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.ScreenUtils2;

public class SingleKeySettingView extends RelativeLayout implements View.OnClickListener {
    /**
     * Must be non-null: every key path and the close gesture call it without a check.
     */
    private KeySettingListener listener;
    private TextView switchKeyText;
    public View keyLayout;
    /**
     * True after an ACTION_DOWN outside keyLayout; the matching ACTION_UP closes the panel only
     * while it is still set.
     */
    private boolean pendingOutsideTouch;

    public SingleKeySettingView(@NonNull Context context, KeySettingListener listener, String str) {
        super(context);
        this.listener = listener;
        initViews(str);
    }

    public void initViews(String str) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_single_key_setting, this);
        TextView setTips = ViewFinder.findView(this, R.id.set_tips);
        setTips.setText(str);
        switchKeyText = ViewFinder.findView(this, R.id.switchKey_tv);
        keyLayout = ViewFinder.findView(this, R.id.rls);

    }

    @com.squareup.otto.Subscribe
    public void dispatchKeyEvent(RockerEvent rockerEvent) {
        GamepadBean bean = rockerEvent.getGamepadBean();
        int keyCode = bean.getKeyCode();
        int keyAction = bean.getAction();
        // On a null name the displayed text is left unchanged.
        String value = listener.getKeyName(keyCode, keyAction);
        if (value != null) {
            setSetKeyText(value);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        String value = listener.getKeyName(keyCode, keyAction);
        if (value != null) {
            setSetKeyText(value);
            // Returning true consumes the event, so it does not reach children or the default
            // handling.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void setSetKeyText(String value) {
        // When keyToLabel returns an equal string, the raw name is shown with every "KEY_"
        // removed, so "KEY_X" shows as "X"; otherwise the returned label is shown.
        String valueTemp = ControllerNames.keyToLabel(value);
        if (value.equals(valueTemp)) {
            switchKeyText.setText(value.replace("KEY_", ""));
        } else {
            switchKeyText.setText(valueTemp);
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Axes 15 and 16 are MotionEvent.AXIS_HAT_X and AXIS_HAT_Y. Events with both at zero, such
        // as a hat returning to center, are swallowed; others are passed on.
        float hatX = event.getAxisValue(15);
        float hatY = event.getAxisValue(16);
        if (hatX == 0 && hatY == 0) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down outside then up outside closes; any down or up inside the box clears the flag, so a
        // press that ends inside does not close.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            keyLayout.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pendingOutsideTouch = true;
                } else if (pendingOutsideTouch) {
                    listener.onClose();
                }
            } else
                pendingOutsideTouch = false;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_root) {
            listener.onClose();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, full screen is reapplied when the device has a navigation bar.
        if (hasFocus) {
            if (ScreenUtils2.hasNavigationBar(getContext())) {
                ScreenUtils2.setFullScreen(this, getContext());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered on detach, so RockerEvents are delivered only while the
        // view is attached.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    public interface KeySettingListener {
        String getKeyName(int keyCode, int keyAction);

        void onClose();
    }
}
