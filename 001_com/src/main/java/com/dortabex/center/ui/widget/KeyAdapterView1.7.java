package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.callback.KeyViewCallback;
import com.dortabex.center.utils.DrawableUtils;
import com.dortabex.center.utils.ViewUtils;
import java.util.HashMap;
import java.util.Map;

/**
 * Key mapping editor layer. Clicking a key opens a settings popup in copyPopContainer, and the
 * popup's callbacks write the result to extraParams and restore the layout.
 */
public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, KeyViewCallback, DirectionDragView.DirectionDragListener, DragView.OnDragListener {

    private Context context;
    private TextView editTipView;
    private TextView hintView;
    public SparseArray<ImageView> imageViews;
    public SparseArray<DragView> dragViews;
    private RelativeLayout keyContainer;
    private InterceptFrameLayout contentLayout;
    private InterceptRelativeLayout comboContainer;
    public InterceptFrameLayout copyPopContainer;                                   // 按键设置弹窗的父控件

    public KeyMappingData.KeyTemplate currentTemplate2;
    private Map<String, Object> extraParams;                                        // 按键配置缓存：key=keyId
    private Map<Integer, Bitmap> bitmapCache;                                       // tag → 按键图片
    private String[] keyNames2;
    private String packageName;

    /**
     * Shared by all instances of this view.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();
    public static boolean enabled = true;

    public boolean dirty2;

    private InterceptLinearLayout panelLayout;
    private ImageView dragHintView;

    // 左摇杆方向键：上、下、左、右
    private DirectionDragView dpadDragView1;
    private DirectionDragView dpadDown;
    private DirectionDragView dpadDragView3;
    private DirectionDragView dpadDragView4;
    // 右摇杆方向键：上、下、左、右
    private DirectionDragView dpadDragView5;
    private DirectionDragView dpadDragView6;
    private DirectionDragView dpadDownLeft;
    private DirectionDragView dpadDownRight;

    /**
     * Right and bottom bounds used to clamp the direction key layout.
     */
    private int maxX;
    private int maxY;

    private static class ValuePair {
        private int first;
        private int second;

        public int getSecond() {
            return second;
        }
    }

    interface ValuePairListener {
        void onValuePair(ValuePair pair, int value);
    }

    private static class KeyItem {
        public int code;
        public String name;
    }

    public interface OnActionListener {
        void onAction();
    }

    /**
     * Mode 0 hides all four keys, 1 shows all of them, 2 shows only the first pair and 3 only the
     * second pair. Any other value leaves visibility unchanged. Any key other than "ROCKET_L"
     * targets the right group.
     */
    private void updateRockerVisibility(String key, int rocker) {
        try {
            if (key.equals("ROCKET_L")) {
                if (rocker == 0) {
                    dpadDragView1.setVisibility(GONE);
                    dpadDown.setVisibility(GONE);
                    dpadDragView3.setVisibility(GONE);
                    dpadDragView4.setVisibility(GONE);
                }
                if (rocker == 1) {
                    dpadDragView1.setVisibility(VISIBLE);
                    dpadDown.setVisibility(VISIBLE);
                    dpadDragView3.setVisibility(VISIBLE);
                    dpadDragView4.setVisibility(VISIBLE);
                }
                if (rocker == 2) {
                    dpadDragView1.setVisibility(VISIBLE);
                    dpadDown.setVisibility(VISIBLE);
                    dpadDragView3.setVisibility(GONE);
                    dpadDragView4.setVisibility(GONE);
                }
                if (rocker == 3) {
                    dpadDragView1.setVisibility(GONE);
                    dpadDown.setVisibility(GONE);
                    dpadDragView3.setVisibility(VISIBLE);
                    dpadDragView4.setVisibility(VISIBLE);
                }
            } else {
                if (rocker == 0) {
                    dpadDragView5.setVisibility(GONE);
                    dpadDragView6.setVisibility(GONE);
                    dpadDownLeft.setVisibility(GONE);
                    dpadDownRight.setVisibility(GONE);
                }
                if (rocker == 1) {
                    dpadDragView5.setVisibility(VISIBLE);
                    dpadDragView6.setVisibility(VISIBLE);
                    dpadDownLeft.setVisibility(VISIBLE);
                    dpadDownRight.setVisibility(VISIBLE);
                }
                if (rocker == 2) {
                    dpadDragView5.setVisibility(VISIBLE);
                    dpadDragView6.setVisibility(VISIBLE);
                    dpadDownLeft.setVisibility(GONE);
                    dpadDownRight.setVisibility(GONE);
                }
                if (rocker == 3) {
                    dpadDragView5.setVisibility(GONE);
                    dpadDragView6.setVisibility(GONE);
                    dpadDownLeft.setVisibility(VISIBLE);
                    dpadDownRight.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClickView(final View v) {
        // Opening a popup clears the dirty flag and hides the tips, the other keys and the panel.
        // Each callback restores the layout when its popup closes.
        dirty2 = false;
        removeTipViews();

        // Only one setting popup is shown at a time.
        copyPopContainer.removeAllViews();

        comboContainer.setVisibility(View.INVISIBLE);
        panelLayout.setVisibility(View.GONE);
        copyPopContainer.setVisibility(View.VISIBLE);

        // tag 不在列表中时是复制出的按键，其 tag 为原按键 tag + 2000
        String keyId;
        // The tag must be an Integer because it is cast directly. The index from indexOfTag is
        // also used as the index into keyNames2.
        int i = indexOfTag((int) v.getTag());
        if (i == -1) {
            int i1 = indexOfTag((int) v.getTag() - 2000);
            keyId = keyNames2[i1] + "copy";
        } else {
            keyId = keyNames2[i];
        }

        final int finalKeyId = (int) v.getTag();
        final String ciKeyId = keyId;
        // This is the centre of the clicked view in parent coordinates. Width and height are
        // halved with integer division, so left 100 and width 75 gives 137.
        final float ciX = v.getLeft() + v.getWidth() / 2;
        final float ciY = v.getTop() + v.getHeight() / 2;
        Bitmap bitmap = bitmapCache.get(v.getTag());
        setKeysVisible(false);
        hideFpsSwitches();

        if (i == -1) {
            // The copy's current look is captured before the popup opens. Both cancel and confirm
            // redraw the key from this snapshot at the same centre.
            Bitmap bitmap1 = ViewUtils.viewToBitmap(dragViews.get(finalKeyId));
            // extraParams holds a different type for each kind of key: CopyNormalKey for copies,
            // Rocker for the two rockers and MultiFunctionKey for the rest. The casts in this
            // method depend on that.
            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) extraParams.get(keyId);
            KeySettingCopyView copyView = new KeySettingCopyView(context, keyId, bitmap1, copyNormalKey, (int) ciX, (int) ciY, false);
            restoreRockets(false);
            copyView.setKeySettingCallbackListener(new KeySettingView.KeySettingListener() {
                @Override
                public void onCancel() {
                    copyPopContainer.removeView(copyView);
                    restoreLayout();
                    showFpsSwitches();
                    updateCopyNormalState(ciKeyId, finalKeyId);
                    showKeyBitmap(bitmap1, finalKeyId, (int) ciX, (int) ciY);
                    restoreRockets(true);
                }

                @Override
                public void onConfirm(Object object) {
                    KeyMappingData.CopyNormalKey copyNormalKey1 = (KeyMappingData.CopyNormalKey) object;
                    copyPopContainer.removeView(copyView);
                    extraParams.put(ciKeyId, copyNormalKey1);
                    restoreLayout();
                    updateCopyNormalState(ciKeyId, finalKeyId);
                    showKeyBitmap(bitmap1, finalKeyId, (int) ciX, (int) ciY);
                    restoreRockets(true);
                }
            });
            copyPopContainer.addView(copyView);
        } else if (keyId.equals("ROCKET_L") || keyId.equals("ROCKET_R")) {

            // The rocker drag view is shown while the popup is open, even if mode 6 had hidden it.
            // Cancel and confirm hide it again when the mode is 6.
            dragViews.get(finalKeyId).setVisibility(VISIBLE);
            KeyMappingData.Rocker paramsRocker = (KeyMappingData.Rocker) extraParams.get(keyId);

            // A missing config gets a fresh default. It is stored in extraParams only on confirm.
            if (paramsRocker == null) {
                paramsRocker = new KeyMappingData.Rocker();
            }
            KeyRockerSettingView rockerView = new KeyRockerSettingView(context, keyId, bitmap, paramsRocker, false, packageName, ciX, ciY);
            rockerView.setKeySettingOnclickListener(new KeyRockerSettingView.RockerSettingListener() {
                @Override
                public void onCancel(int code) {
                    // The popup is removed before the try block, so it closes even if restoring
                    // the state throws.
                    if (rockerView != null) {
                        copyPopContainer.removeView(rockerView);
                    }
                    try {
                        // Cancel rebuilds the rocker's look from the config stored in extraParams,
                        // not from the popup. This undoes the live previews made by onSizeChanged
                        // and onCompositeChanged.
                        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) extraParams.get(ciKeyId);
                        if (ciKeyId.equals("ROCKET_L")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(
                                        DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_l_bg);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                                dragViews.get(finalKeyId).resetOutView();
                            }
                            if (rocker.getRockerSize() != 0) {
                                // In this method 1009 always goes with ROCKET_L and 1015 with
                                // ROCKET_R, also in loadAndCacheBitmap. Change them together.
                                setDragViewRadius(rocker.getRockerSize(), 1009);
                            }
                        }
                        if (ciKeyId.equals("ROCKET_R")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_r_bg);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                                dragViews.get(finalKeyId).resetOutView();
                            }
                            if (rocker.getRockerSize() != 0) {
                                setDragViewRadius(rocker.getRockerSize(), 1015);
                            }
                        }
                        restoreLayout();
                        showFpsSwitches();
                        if (v instanceof DragView) {
                            updateRockerVisibility(ciKeyId, 0);
                        }
                        // Mode 6 hides the rocker itself and shows the direction keys chosen in
                        // the popup instead. This runs after the DragView check above, so it
                        // overrides the hide-all done there.
                        if (rocker != null && rocker.getRockerMode() == 6) {
                            dragViews.get(finalKeyId).setVisibility(INVISIBLE);
                            updateRockerVisibility(ciKeyId, rockerView.directionMode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfirm(KeyMappingData.Rocker rocker) {
                    if (rockerView != null) {
                        copyPopContainer.removeView(rockerView);
                    }
                    try {
                        if (rocker != null) {
                            extraParams.put(ciKeyId, rocker);
                            int rockerSize = rocker.getRockerSize();
                            // The radius is chosen by the rocker's own type, not by ciKeyId. A
                            // size of 0 keeps the current radius.
                            if (rockerSize != 0 && "ROCKET_L".equals(rocker.getRockerType())) {
                                setLeftRockerRadius(rockerSize);
                                setDragViewRadius(rockerSize, 1009);
                            }
                            if (rockerSize != 0 && "ROCKET_R".equals(rocker.getRockerType())) {
                                setRightRockerRadius(rockerSize);
                                setDragViewRadius(rockerSize, 1015);
                            }
                        }
                        if (ciKeyId.equals("ROCKET_L")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_l_bg);
                                // The bitmap cache is refreshed so the next click opens the popup
                                // with the confirmed image.
                                loadAndCacheBitmap(R.mipmap.key_c_rocker_l_big, 1009);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                                loadAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
                                dragViews.get(finalKeyId).resetOutView();
                            }
                        }
                        if (ciKeyId.equals("ROCKET_R")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_r_bg);
                                loadAndCacheBitmap(R.mipmap.key_c_rocker_r_big, 1015);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                                loadAndCacheBitmap(R.mipmap.key_rocker_r_big, 1015);
                                dragViews.get(finalKeyId).resetOutView();
                            }
                        }
                        restoreLayout();
                        if (rocker.getRockerMode() == 6) {
                            dragViews.get(finalKeyId).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSizeChanged(int size) {
                    if (size != 0 && "ROCKET_L".equals(ciKeyId)) {
                        setDragViewRadius(size, 1009);
                    }
                    if (size != 0 && "ROCKET_R".equals(ciKeyId)) {
                        setDragViewRadius(size, 1015);
                    }
                }

                @Override
                public void onCompositeChanged(boolean isChecked) {
                    if (ciKeyId.equals("ROCKET_L")) {
                        if (isChecked) {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                            dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_l_bg);
                        } else {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                            dragViews.get(finalKeyId).resetOutView();
                        }
                    }
                    if (ciKeyId.equals("ROCKET_R")) {
                        if (isChecked) {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                            dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_r_bg);
                        } else {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                            dragViews.get(finalKeyId).resetOutView();
                        }
                    }
                }

                @Override
                public void onVisibilityChanged(boolean showOutView, boolean isChecked2) {
                    if (ciKeyId.equals("ROCKET_L")) {
                        dragViews.get(finalKeyId).setOutView(showOutView);
                    }
                    if (ciKeyId.equals("ROCKET_R")) {
                        dragViews.get(finalKeyId).setOutView(showOutView);
                    }
                    dragViews.get(finalKeyId).setVisibility(isChecked2 ? VISIBLE : INVISIBLE);
                    // A visible rocker hides all its direction keys. A hidden rocker shows the
                    // ones selected by the popup's direction mode.
                    if (isChecked2) {
                        updateRockerVisibility(ciKeyId, 0);
                    } else {
                        updateRockerVisibility(ciKeyId, rockerView.directionMode);
                    }
                }

                @Override
                public void onDirectionModeChanged(int code) {
                    // The keys are repositioned only when the clicked view is a direction key.
                    // They are centred on the rocker's drag view.
                    if (v instanceof DirectionDragView) {
                        DragView dv = dragViews.get(finalKeyId);
                        int cx = dv.getLeft() + dv.getWidth() / 2;
                        int cy = dv.getTop() + dv.getHeight() / 2;
                        if (ciKeyId.equals("ROCKET_L")) {
                            layoutLeftDpad(cx, cy);
                        } else {
                            layoutRightDpad(cx, cy);
                        }
                    }
                    updateRockerVisibility(ciKeyId, code);
                }
            });
            copyPopContainer.addView(rockerView);
        } else {
            Log.d("KeyAdapterView###", "1");
            restoreRockets(false);
            KeyMappingData.MultiFunctionKey comboKey = (KeyMappingData.MultiFunctionKey) extraParams.get(keyId);
            KeySettingNomView nomView = new KeySettingNomView(context, keyId, bitmap, comboKey, (int) ciX, (int) ciY, false);
            nomView.setKeySettingCallbackListener(new KeySettingView.KeySettingListener() {
                @Override
                public void onCancel() {
                    copyPopContainer.removeView(nomView);
                    restoreLayout();
                    showFpsSwitches();
                    updateMultiFunctionState(ciKeyId, finalKeyId);
                    restoreRockets(true);
                }

                @Override
                public void onConfirm(Object object) {
                    KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) object;
                    copyPopContainer.removeView(nomView);
                    extraParams.put(ciKeyId, multiFunctionKey);
                    restoreLayout();
                    updateMultiFunctionState(ciKeyId, finalKeyId);
                    restoreRockets(true);
                    // Only confirm refreshes the switches from the new config; cancel just shows
                    // them again.
                    refreshFpsSwitches(multiFunctionKey);
                }
            });
            copyPopContainer.addView(nomView);
        }
    }

    /**
     * A null view is ignored.
     */
    private void removeFromContent(View v) {
        if (v != null) contentLayout.removeView(v);
    }

    /**
     * Places four direction keys 100 px above, below, left and right of an 80 px box centred on
     * (cx, cy). For cx 500 and cy 300: up at (460, 160), down at (460, 360), left at (360, 260),
     * right at (560, 260).
     */
    private void layoutLeftDpad(int cx, int cy) {
        int size = 80;
        int leftX = cx - size / 2;
        int leftY = cy - size / 2;
        // Near the left or top edge the base is raised to 100, so the outer key's margin does not
        // go below zero; cx 60 gives leftX 20, which becomes 100. Near maxX or maxY the base is
        // moved back by 100.
        if (leftX - 100 < 0) leftX = 0 + 100;
        if (leftX + 100 > maxX) leftX = leftX - 100;
        if (leftY - 100 < 0) leftY = 0 + 100;
        if (leftY + 100 > maxY) leftY = leftY - 100;

        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.leftMargin = leftX;
        p1.topMargin = leftY - 100;
        dpadDragView1.setLayoutParams(p1);

        FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = leftX;
        p8.topMargin = leftY + 100;
        dpadDown.setLayoutParams(p8);

        FrameLayout.LayoutParams p13 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p13.leftMargin = leftX - 100;
        p13.topMargin = leftY;
        dpadDragView3.setLayoutParams(p13);

        FrameLayout.LayoutParams p14 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p14.leftMargin = leftX + 100;
        p14.topMargin = leftY;
        dpadDragView4.setLayoutParams(p14);
    }

    /**
     * Uses the same layout and clamping as layoutLeftDpad, applied to the right group.
     */
    private void layoutRightDpad(int cx, int cy) {
        int size = 80;
        int leftX = cx - size / 2;
        int leftY = cy - size / 2;
        if (leftX - 100 < 0) leftX = 0 + 100;
        if (leftX + 100 > maxX) leftX = leftX - 100;
        if (leftY - 100 < 0) leftY = 0 + 100;
        if (leftY + 100 > maxY) leftY = leftY - 100;

        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.leftMargin = leftX;
        p1.topMargin = leftY - 100;
        dpadDragView5.setLayoutParams(p1);

        FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = leftX;
        p8.topMargin = leftY + 100;
        dpadDragView6.setLayoutParams(p8);

        FrameLayout.LayoutParams p13 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p13.leftMargin = leftX - 100;
        p13.topMargin = leftY;
        dpadDownLeft.setLayoutParams(p13);

        FrameLayout.LayoutParams p14 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p14.leftMargin = leftX + 100;
        p14.topMargin = leftY;
        dpadDownRight.setLayoutParams(p14);
    }

}
