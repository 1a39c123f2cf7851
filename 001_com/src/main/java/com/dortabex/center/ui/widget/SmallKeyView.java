package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppGlobals;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.utils.CombinationUtils;
import com.dortabex.center.utils.DeviceUtil;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gamepad's small key overlay of the float window: a screen-sized layer that shows each key of
 * the current template as a small image (or its name when there is no image) where it touches the
 * screen, and the virtual mouse cursor. It is the gamepad twin of SmallKeyBoardView.
 */
public class SmallKeyView extends FrameLayout {
    private KeyMappingData.KeyTemplate keyTemplate;
    private int screenWidth;
    private int screenHeight;
    private float keyAlpha;
    private final Map<String, Integer> keyImageMap = new HashMap<String, Integer>();
    private ImageView cursorView;

    public SmallKeyView(Context context, KeyMappingData.KeyTemplate keyTemplate) {
        super(context);
        this.keyTemplate = keyTemplate;
        initScreenSize();
        initKeyImages();
        // Same alpha preference as the keyboard overlay; below 10 falls back to opaque.
        int alphaProgress = DefaultPrefs.getInstance().getInt("smallKeyAlpha", 100);
        keyAlpha = alphaProgress < 10 ? 1.0f : alphaProgress / 100.0f;
        addKeyViews();
        addCursor();
    }

    /**
     * The larger side is the width, so the layer is sized for landscape whatever the rotation.
     */
    private void initScreenSize() {
        if (AppGlobals.screenLongSide != 0 && AppGlobals.screenShortSide != 0) {
            screenWidth = AppGlobals.screenLongSide;
            screenHeight = AppGlobals.screenShortSide;
            return;
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(screenWidth, screenHeight);
    }

    /**
     * Shoulder keys and their team keys take the L1/L2/R1/R2 art on AX1 pads and the LB/LT/RB/RT
     * art on the others, as StillnessKeyView does.
     */
    private void initKeyImages() {
        String model = DeviceUtil.getDeviceName(getContext());
        boolean ax1 = model != null && model.contains("AX1");
        keyImageMap.put("KEY_A", R.mipmap.key_a_small);
        keyImageMap.put("KEY_B", R.mipmap.key_b_small);
        keyImageMap.put("KEY_X", R.mipmap.key_x_small);
        keyImageMap.put("KEY_Y", R.mipmap.key_y_small);
        keyImageMap.put("KEY_THUMB_L", R.mipmap.key_l3_small);
        keyImageMap.put("KEY_THUMB_R", R.mipmap.key_r3_small);
        keyImageMap.put("KEY_UP", R.mipmap.key_drap_up_small);
        keyImageMap.put("KEY_DOWN", R.mipmap.key_drap_down_small);
        keyImageMap.put("KEY_LEFT", R.mipmap.key_drap_left_small);
        keyImageMap.put("KEY_RIGHT", R.mipmap.key_drap_right_small);
        keyImageMap.put("KEY_SELECT", R.mipmap.key_select_small);
        keyImageMap.put("ROCKET_L", R.mipmap.key_rocker_l_small);
        keyImageMap.put("ROCKET_R", R.mipmap.key_rocker_r_small);
        keyImageMap.put("KEY_L1", ax1 ? R.mipmap.key_l1_small : R.mipmap.key_lb_small);
        keyImageMap.put("KEY_L2", ax1 ? R.mipmap.key_l2_small : R.mipmap.key_lt_small);
        keyImageMap.put("KEY_R1", ax1 ? R.mipmap.key_r1_small : R.mipmap.key_rb_small);
        keyImageMap.put("KEY_R2", ax1 ? R.mipmap.key_r2_small : R.mipmap.key_rt_small);
        keyImageMap.put("GROUP_L1_A", ax1 ? R.mipmap.team_l1_a_small : R.mipmap.team_lb_a_small);
        keyImageMap.put("GROUP_L1_B", ax1 ? R.mipmap.team_l1_b_small : R.mipmap.team_lb_b_small);
        keyImageMap.put("GROUP_L1_X", ax1 ? R.mipmap.team_l1_x_small : R.mipmap.team_lb_x_small);
        keyImageMap.put("GROUP_L1_Y", ax1 ? R.mipmap.team_l1_y_small : R.mipmap.team_lb_y_small);
        keyImageMap.put("GROUP_L2_A", ax1 ? R.mipmap.team_l2_a_small : R.mipmap.team_lt_a_small);
        keyImageMap.put("GROUP_L2_B", ax1 ? R.mipmap.team_l2_b_small : R.mipmap.team_lt_b_small);
        keyImageMap.put("GROUP_L2_X", ax1 ? R.mipmap.team_l2_x_small : R.mipmap.team_lt_x_small);
        keyImageMap.put("GROUP_L2_Y", ax1 ? R.mipmap.team_l2_y_small : R.mipmap.team_lt_y_small);
        keyImageMap.put("GROUP_R1_A", ax1 ? R.mipmap.team_r1_a_small : R.mipmap.team_rb_a_small);
        keyImageMap.put("GROUP_R1_B", ax1 ? R.mipmap.team_r1_b_small : R.mipmap.team_rb_b_small);
        keyImageMap.put("GROUP_R1_X", ax1 ? R.mipmap.team_r1_x_small : R.mipmap.team_rb_x_small);
        keyImageMap.put("GROUP_R1_Y", ax1 ? R.mipmap.team_r1_y_small : R.mipmap.team_rb_y_small);
        keyImageMap.put("GROUP_R2_A", ax1 ? R.mipmap.team_r2_a_small : R.mipmap.team_rt_a_small);
        keyImageMap.put("GROUP_R2_B", ax1 ? R.mipmap.team_r2_b_small : R.mipmap.team_rt_b_small);
        keyImageMap.put("GROUP_R2_X", ax1 ? R.mipmap.team_r2_x_small : R.mipmap.team_rt_x_small);
        keyImageMap.put("GROUP_R2_Y", ax1 ? R.mipmap.team_r2_y_small : R.mipmap.team_rt_y_small);
    }

    /**
     * Buttons are placed with their top-left corner at the key's position; rockers are centred on
     * it. Rockers hidden in the template (isShowKeyBtn) and keys without a position are skipped.
     */
    private void addKeyViews() {
        if (keyTemplate == null) {
            return;
        }
        try {
            List<KeyMappingData.NormalKey> normalKeys = keyTemplate.getNormalKeyList();
            if (normalKeys != null) {
                for (KeyMappingData.NormalKey normalKey : normalKeys) {
                    if (normalKey != null && normalKey.getPosition() != null) {
                        addKeyView(normalKey.getKeyName(), normalKey.getPosition(), false);
                    }
                }
            }
            List<KeyMappingData.Rocker> rockers = keyTemplate.getRockerList();
            if (rockers != null) {
                for (KeyMappingData.Rocker rocker : rockers) {
                    if (rocker != null && rocker.getPosition() != null && !rocker.isShowKeyBtn()) {
                        addKeyView(rocker.getRockerType(), rocker.getPosition(), true);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.logInfo("-- SmallKeyView -----=" + e.getMessage());
        }
    }

    private void addKeyView(String keyName, KeyMappingData.Position position, boolean centred) {
        if (TextUtils.isEmpty(keyName)) {
            return;
        }
        // A multi-click key ("KEY_A_MULTI_2") shows its base key's image.
        Integer res = keyImageMap.get(KeyMappingUtils.stripMultiSuffix(keyName));
        View view;
        if (res != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(res);
            view = imageView;
        } else {
            TextView textView = new TextView(getContext());
            textView.setText(keyName.replace("KEY_", ""));
            textView.setTextColor(getResources().getColor(R.color.cl_while));
            textView.setBackgroundResource(R.drawable.bg_circle_border_reds);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(8);
            view = textView;
        }
        int x = (int) Math.min(position.getX(), screenWidth);
        int y = (int) Math.min(position.getY(), screenHeight);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (centred) {
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            x -= view.getMeasuredWidth() / 2;
            y -= view.getMeasuredHeight() / 2;
        }
        params.leftMargin = x;
        params.topMargin = y;
        view.setAlpha(keyAlpha);
        addView(view, params);
    }

    /**
     * The cursor is added last so it is drawn above the keys; it stays hidden until moveMouse.
     */
    private void addCursor() {
        cursorView = new ImageView(getContext());
        cursorView.setImageResource(R.mipmap.ic_mouse);
        addView(cursorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cursorView.setX(screenWidth / 2);
        cursorView.setY(screenHeight / 2);
        cursorView.setVisibility(View.GONE);
    }

    /**
     * Moves the virtual mouse cursor and shows it (cursor drawn inside this view above API 30).
     */
    public void moveMouse(int x, int y) {
        placeMouse(x, y);
        if (cursorView != null && cursorView.getVisibility() != View.VISIBLE && Build.VERSION.SDK_INT > 30) {
            cursorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the cursor without changing whether it is shown.
     */
    public void placeMouse(int x, int y) {
        if (cursorView != null) {
            cursorView.setX(x);
            cursorView.setY(y);
        }
    }

    public void hideMouse() {
        if (cursorView != null) {
            cursorView.setVisibility(View.GONE);
        }
    }

    /**
     * The payload of the server's "IncreaseOrDecrease#N" line for a gamepad key: 1 raises the
     * sensitivity, 2 lowers it, as the keyboard overlay does for its key event. Other payloads are
     * ignored.
     */
    public void applyMessage(String payload) {
        int value;
        try {
            value = Integer.parseInt(payload.trim());
        } catch (Exception e) {
            LogUtils2.logInfo("-- SmallKeyView message -----=" + payload);
            return;
        }
        if (value == 1) {
            CombinationUtils.adjustSensitivity(true);
        } else if (value == 2) {
            CombinationUtils.adjustSensitivity(false);
        }
    }
}
