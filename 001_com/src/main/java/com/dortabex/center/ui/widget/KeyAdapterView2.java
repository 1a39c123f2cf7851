/*
 * A FrameLayout editor for placing and setting up controller keys on screen. A touch on a key icon
 * (TeamView, VirtualImageView or another view tagged with a key code) is passed to a DragView for
 * that code. addDragView creates that view, or moves it if it exists, in dragContainer, or in
 * rockerContainer for the two rockers. DragView callbacks (onMove, onUp) hide and restore the
 * expand panel, add a default mapping to keyMappings and move the rocker direction parts.
 * onClickView opens a settings view in settingContainer; its callbacks write the edited mapping
 * back to keyMappings, refresh icons and sizes, and restore the panel with
 * setSettingPanelState(1). The state all methods share is the SparseArrays keyed by key code, plus
 * keyMappings and fpsSwitchViews keyed by key name.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.CalibrationManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.ui.panel.PanelController;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.CompatUtil;
import com.dortabex.center.utils.DrawableUtils;
import com.dortabex.center.utils.KeyCodeUtils;
import com.dortabex.center.utils.KeyTypeUtils;
import com.dortabex.center.utils.LogUtil;
import com.dortabex.center.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyAdapterView2 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.DirectionDragListener, DragView.OnDragListener {
    private InterceptFrameLayout dragContainer;
    /**
     * Keyed by key name such as "ROCKET_L". Each value is a KeyMappingData.Rocker,
     * MultiFunctionKey or CopyNormalKey, and readers cast it by the kind of name, so the stored
     * type must match the name. initKeyMapping adds defaults, and the settings callbacks replace
     * entries.
     */
    private Map<String, Object> keyMappings;
    /**
     * Key codes whose touches onTouch posts for delayed handling, just like TeamView and
     * VirtualImageView touches.
     */
    private List<Integer> dragKeyCodes;
    private InterceptFrameLayout rockerContainer;
    /**
     * Like imageViews and otherViews, keyed by device key code (KeyCodeUtils.getDeviceKeyCode).
     * setKeyVisibility tries imageViews, then otherViews, then this array to find a key's icon.
     */
    public SparseArray<VirtualImageView> virtualImageViews;
    /**
     * Keyed by the full key code, including multi-copy codes such as a "_MULTI_2" variant. Each
     * view's tag holds the same code as an Integer.
     */
    public SparseArray<DragView> dragViews;
    public SparseArray<ImageView> imageViews;
    /**
     * The eight direction parts (four per rocker) are placed 100 px from a shared centre by
     * layoutLeftRocker / layoutRightRocker and shown or hidden by setRockerPartsVisible.
     */
    private DirectionDragView leftRockerUp;
    private DirectionDragView leftRockerDown;
    private DirectionDragView leftRockerLeft;
    private DirectionDragView leftRockerRight;
    private DirectionDragView rightRockerUp;
    private DirectionDragView rightRockerDown;
    private DirectionDragView rightRockerLeft;
    private DirectionDragView rightRockerRight;
    /**
     * Holds the open key-settings view. setSettingPanelState empties it each time it is called.
     */
    private InterceptFrameLayout settingContainer;
    private ImageView bottomArrow;
    /**
     * Hidden with INVISIBLE while a key is dragged and with GONE when collapsed. showExpandedPanel
     * uses this difference to decide whether to bring it back.
     */
    private InterceptRelativeLayout expandPanel;
    /**
     * Flipped by toggleSettingPanel, and true when the panel is expanded.
     */
    public boolean settingsExpanded;
    private ImageView topArrow;
    private NoScrollView scrollView;
    private NoScrollViewPager pager;
    /**
     * Lower bound used by setLeftRockerRadius and fallback used by setRightRockerRadius.
     */
    private int defaultRockerRadius;
    /**
     * When true, onTouch rejects touches on TeamView icons.
     */
    private boolean touchLocked;
    /**
     * Given to every FpsVirtualSwitchView made by createFpsSwitchView.
     */
    private DragAutoTextView.OnDragListener fpsDragListener;
    public SparseArray<View> otherViews;
    private String themeName;
    private int keyboardMode;
    /**
     * Filled by loadKeyBitmap under the key code and read by onClickView to hand the key image to
     * the settings views.
     */
    private Map<Integer, Bitmap> bitmapCache;
    /**
     * Only isKeyBound reads it, matching KeyItem.keyName against "KEY_" names.
     */
    private List<KeyItem> keyItems;
    /**
     * Used with radiusScale by addDragView to size the rocker drag views. The setters apply the
     * default radius rules.
     */
    private int leftRockerRadius;
    private int rightRockerRadius;
    /**
     * Multiplier for rocker size in addDragView. setRockerRadius uses CalibrationManager.scale
     * instead.
     */
    private float radiusScale;
    /**
     * Only its values are checked: a key code that appears as a value is hidden with GONE rather
     * than INVISIBLE in setKeyVisibility.
     */
    private Map<String, Integer> keyCodeMap;
    private int screenWidth;
    private int screenHeight;
    /**
     * Key name of an FPS key mapped to its on-screen switch views. addFpsSwitchViews rebuilds the
     * list for that name.
     */
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchViews;
    public static Map<Integer, String> keyNameMap = new HashMap<>();
    /**
     * Static, so every instance shares it. onUp sets it true after each drop.
     */
    public static boolean sPendingReset = true;
    /**
     * Chosen on ACTION_DOWN by findActiveKey. The MOVE and UP events of the same gesture go to it,
     * even if other keys change meanwhile.
     */
    private int currentDragKey;
    /**
     * Set true by onTouch, onMove and onUp.
     */
    public boolean isDragging;

    /**
     * Looks up the drag view by device key code but checks activity with the full code. Index "1"
     * is shown when isKeyActive finds a visible multi copy; null clears the index.
     */
    private void setKeyIndexVisibility(int keyCode) {
        DragView dragView = this.dragViews.get(KeyCodeUtils.getDeviceKeyCode(keyCode));
        if (dragView != null) {
            dragView.setKeyIndex(isKeyActive(keyCode) ? "1" : null);
        }
    }

    /**
     * Returns false at once when the base key's drag view exists but is not visible. Otherwise it
     * scans that key's copies "_MULTI_2" to "_MULTI_5" and returns true at the first visible one.
     * Example: base visible, _MULTI_2 missing from dragViews, _MULTI_3 visible gives true.
     */
    private boolean isKeyActive(int keyCode) {
        int deviceKeyCode = KeyCodeUtils.getDeviceKeyCode(keyCode);
        DragView dragView = this.dragViews.get(deviceKeyCode);
        if (dragView != null && dragView.getVisibility() != View.VISIBLE) {
            return false;
        }
        String keyName = KeyCodeUtils.getDeviceKeyName(KeyCodeUtils.getGroupKeyName(keyCode));
        if (!TextUtils.isEmpty(keyName)) {
            // Copies are numbered 2 to 5 (i < 6), and the base key counts as the first.
            for (int i = 2; i < 6; i++) {
                String groupKeyName = keyName + "_MULTI_" + i;
                int groupKeyCode = KeyCodeUtils.getKeyCode(groupKeyName);
                // A copy name with no key code ends the search with false, so no later number is
                // tried. findActiveKey skips such names instead.
                if (groupKeyCode == -1) {
                    return false;
                }
                DragView targetDragView = this.dragViews.get(groupKeyCode);
                if (targetDragView != null && targetDragView.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * str "ROCKET_L" selects the left parts; any other string selects the right ones. Mode i: 0
     * hides all four, 1 shows all four, 2 shows only up and down, 3 shows only left and right. Any
     * other value changes nothing. Exceptions are printed, not thrown, so a missing part view does
     * not stop the caller.
     */
    private void setRockerPartsVisible(String str, int i) {
        try {
            if (str.equals("ROCKET_L")) {
                if (i == 0) {
                    this.leftRockerUp.setVisibility(View.GONE);
                    this.leftRockerDown.setVisibility(View.GONE);
                    this.leftRockerLeft.setVisibility(View.GONE);
                    this.leftRockerRight.setVisibility(View.GONE);
                }
                if (i == 1) {
                    this.leftRockerUp.setVisibility(View.VISIBLE);
                    this.leftRockerDown.setVisibility(View.VISIBLE);
                    this.leftRockerLeft.setVisibility(View.VISIBLE);
                    this.leftRockerRight.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    this.leftRockerUp.setVisibility(View.VISIBLE);
                    this.leftRockerDown.setVisibility(View.VISIBLE);
                    this.leftRockerLeft.setVisibility(View.GONE);
                    this.leftRockerRight.setVisibility(View.GONE);
                }
                if (i == 3) {
                    this.leftRockerUp.setVisibility(View.GONE);
                    this.leftRockerDown.setVisibility(View.GONE);
                    this.leftRockerLeft.setVisibility(View.VISIBLE);
                    this.leftRockerRight.setVisibility(View.VISIBLE);
                }
            } else {
                if (i == 0) {
                    this.rightRockerUp.setVisibility(View.GONE);
                    this.rightRockerDown.setVisibility(View.GONE);
                    this.rightRockerLeft.setVisibility(View.GONE);
                    this.rightRockerRight.setVisibility(View.GONE);
                }
                if (i == 1) {
                    this.rightRockerUp.setVisibility(View.VISIBLE);
                    this.rightRockerDown.setVisibility(View.VISIBLE);
                    this.rightRockerLeft.setVisibility(View.VISIBLE);
                    this.rightRockerRight.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    this.rightRockerUp.setVisibility(View.VISIBLE);
                    this.rightRockerDown.setVisibility(View.VISIBLE);
                    this.rightRockerLeft.setVisibility(View.GONE);
                    this.rightRockerRight.setVisibility(View.GONE);
                }
                if (i == 3) {
                    this.rightRockerUp.setVisibility(View.GONE);
                    this.rightRockerDown.setVisibility(View.GONE);
                    this.rightRockerLeft.setVisibility(View.VISIBLE);
                    this.rightRockerRight.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * viewIndex is the full key code used in dragViews. The triangle is always cleared first. It
     * is shown again only for key mode 9: triangle_down when separate is 0, triangle for any other
     * value. The mapping under str must be a MultiFunctionKey for the cast to succeed.
     */
    public void updateMultiKeyIcon(String str, int viewIndex) {
        int viewTag = viewIndex;

        if (this.dragViews.get(viewTag) == null) {
            return;
        }
        this.dragViews.get(viewTag).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey normalFunctionKey = (KeyMappingData.MultiFunctionKey) this.keyMappings.get(str);
        if (normalFunctionKey != null) {
            int separate = normalFunctionKey.getSeparate();
            if (normalFunctionKey.getKeyMode() == 9) {
                if (separate == 0) {
                    this.dragViews.get(viewTag).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    this.dragViews.get(viewTag).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * Same rule as updateMultiKeyIcon, for copy keys: the entry under str must be a CopyNormalKey.
     * The triangle is cleared, then shown again only for key mode 9, with the image chosen by
     * separate.
     */
    public void updateCopyKeyIcon(String str, int viewIndex) {
        int viewTag = viewIndex;

        if (this.dragViews.get(viewTag) == null) {
            return;
        }
        this.dragViews.get(viewTag).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey normalFunctionKey = (KeyMappingData.CopyNormalKey) this.keyMappings.get(str);
        if (normalFunctionKey != null) {
            int separate = normalFunctionKey.getSeparate();
            if (normalFunctionKey.getKeyMode() == 9) {
                if (separate == 0) {
                    this.dragViews.get(viewTag).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    this.dragViews.get(viewTag).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * i is the full key code, and z says whether the drag view is shown. The companion icon is
     * found by device key code in three arrays, in order. Exceptions are printed so a failed
     * lookup does not stop a touch.
     */
    private void setKeyVisibility(int i, boolean z) {
        try {
            View dragView = this.dragViews.get(i);
            View imageView = this.imageViews.get(KeyCodeUtils.getDeviceKeyCode(i));
            if (imageView == null) {
                imageView = this.otherViews.get(KeyCodeUtils.getDeviceKeyCode(i));
            }
            if (imageView == null) {
                imageView = this.virtualImageViews.get(KeyCodeUtils.getDeviceKeyCode(i));
            }


            if (dragView != null) {
                // Codes listed in keyCodeMap collapse with GONE. Other keys use INVISIBLE, which
                // keeps their layout slot and position for moveDragView.
                if (keyCodeMap.containsValue(i)) {
                    dragView.setVisibility(z ? View.VISIBLE : View.GONE);
                } else {
                    dragView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
                    // Showing either rocker (1009 left, 1015 right, as addDragView sizes them)
                    // also turns its outer ring on.
                    if (z && (i == 1009 || i == 1015)) {
                        ((DragView) dragView).setOutView(true);
                    }
                }

            }

            if (imageView != null) {
                // Hiding a drag view always brings its icon back. Showing one hides the icon only
                // when isKeyAvailable says no more copies can be placed. Example: a plain key with
                // no group name gets true, so its icon is hidden.
                if (!z) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(!isKeyAvailable(i) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * keyCode selects both the sparse-array slot and the container. keyIndex only reaches
     * createDragView, so it is ignored when the view already exists. All failures are logged with
     * the key code and printed.
     */
    private void addDragView(int keyCode, Bitmap bitmap, int centerX, int centerY, String keyIndex) {
        try {
            DragView dragView = this.dragViews.get(keyCode);
            DragView dragView2;
            if (dragView == null) {
                dragView2 = createDragView(bitmap, keyCode, keyIndex);
                this.dragViews.put(keyCode, dragView2);
                // New drag views are centred on (centerX, centerY) by equal margins on all sides. Example: a
                // left radius of 100 at radiusScale 1.5 gives a 300 px square, half 150. A centre
                // of (500, 400) then gives left 350, top 250, right 650, bottom 550.
                FrameLayout.LayoutParams dragViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Rockers get a zoomable square view in rockerContainer, sized from the radius
                // field times radiusScale, with limit mode 2. The left one also gets
                // setOutViewVisibility(true) before zoom is turned on.
                if (keyCode == 1009) {
                    dragViewLayoutParams.height = (int) ((((float) (this.leftRockerRadius * 2)) * this.radiusScale));
                    dragViewLayoutParams.width = dragViewLayoutParams.height;
                    int halfSize = dragViewLayoutParams.height / 2;
                    dragViewLayoutParams.setMargins(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
                    dragView2.setOutViewVisibility(true);
                    dragView2.setZoomEnable(true);
                    dragView2.setLimitMode(2);
                    this.rockerContainer.addView(dragView2, dragViewLayoutParams);
                } else if (keyCode == 1015) {
                    dragViewLayoutParams.height = (int) ((((float) (this.rightRockerRadius * 2)) * this.radiusScale));
                    dragViewLayoutParams.width = dragViewLayoutParams.height;
                    int halfSize = dragViewLayoutParams.height / 2;
                    dragViewLayoutParams.setMargins(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
                    dragView2.setZoomEnable(true);
                    dragView2.setOutViewVisibility(true);
                    dragView2.setLimitMode(2);
                    this.rockerContainer.addView(dragView2, dragViewLayoutParams);
                } else {
                    // Other keys use the bitmap width for both sides, so the bitmap must not be
                    // null here. Example: width 120, centre (300, 200) gives margins 240, 140,
                    // 360, 260.
                    dragViewLayoutParams.height = bitmap.getWidth();
                    dragViewLayoutParams.width = dragViewLayoutParams.height;
                    dragView2.setLimitMode(2);
                    dragViewLayoutParams.setMargins(centerX - (dragViewLayoutParams.width / 2), centerY - (dragViewLayoutParams.width / 2), centerX + (dragViewLayoutParams.width / 2), centerY + (dragViewLayoutParams.width / 2));
                    this.dragContainer.addView(dragView2, dragViewLayoutParams);
                }
            } else {
                // An existing view keeps its container and listeners; only its layout params are
                // rewritten and set again, which requests a new layout.
                MarginLayoutParams layoutParams = (MarginLayoutParams) dragView.getLayoutParams();
                if (keyCode == 1009) {
                    layoutParams.height = (int) ((((float) (this.leftRockerRadius * 2)) * this.radiusScale));
                    layoutParams.width = layoutParams.height;
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                } else if (keyCode == 1015) {
                    layoutParams.height = (int) ((((float) (this.rightRockerRadius * 2)) * this.radiusScale));
                    layoutParams.width = layoutParams.height;
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                } else {
                    // Non-rocker views keep their current size; only the left and top margins
                    // move. With no bitmap, 140 is the assumed width. Example: centre (300, 200)
                    // with a null bitmap gives left 230, top 130.
                    int size = bitmap == null ? 140 : bitmap.getWidth();
                    dragView.setLimitMode(2);
                    layoutParams.leftMargin = centerX - (size / 2);
                    layoutParams.topMargin = centerY - (size / 2);
                }
                dragView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            LogUtil.d("KeyAdapterView addDrawView keys=" + keyCode + ",e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * The Integer tag is the key code that onTouch, onMove, onUp and onClickView read back with
     * getTag, so it must stay an Integer. This class receives long clicks (not consumed) and drop
     * events.
     */
    private DragView createDragView(Bitmap bitmap, int keyCode, String keyIndex) {
        String keyName = KeyCodeUtils.getKeyName(keyCode);
        DragView dragView = new DragView(getContext(), keyCode);
        dragView.setDragViewBitmap(bitmap);
        dragView.setKeyName(keyName);
        dragView.setKeyIndex(keyIndex);
        dragView.setTag(Integer.valueOf(keyCode));
        dragView.setOnLongClickListener(this);
        dragView.setOnDropListener(this);
        return dragView;
    }

    /**
     * True means the key's icon can be hidden. With no group or device name it is true. For KEY_A,
     * B, X, Y, L1, L2, R1 and R2 it is true when multi keys are unsupported; otherwise the base
     * and all four copies 2 to 5 must be visible. Example: KEY_A with copies 2 and 3 placed but 4
     * missing gives false. Other names follow their drag view's visibility, or are true without a
     * view.
     */
    private boolean isKeyAvailable(int keyCode) {
        String groupKeyName = KeyCodeUtils.getGroupKeyName(keyCode);
        if (TextUtils.isEmpty(groupKeyName)) {
            return true;
        } else {
            groupKeyName = KeyCodeUtils.getDeviceKeyName(groupKeyName);
            if (TextUtils.isEmpty(groupKeyName)) {
                return true;
            } else if (!(groupKeyName.equals("KEY_A") || groupKeyName.equals("KEY_B") || groupKeyName.equals("KEY_X") || groupKeyName.equals("KEY_Y") || groupKeyName.equals("KEY_L1") || groupKeyName.equals("KEY_L2") || groupKeyName.equals("KEY_R1") || groupKeyName.equals("KEY_R2"))) {
                DragView dragView = this.dragViews.get(KeyCodeUtils.getKeyCode(groupKeyName));
                if (dragView != null) {
                    return dragView.getVisibility() != View.VISIBLE ? false : true;
                }
            } else {
                DragView targetDragView = this.dragViews.get(KeyCodeUtils.getKeyCode(groupKeyName));
                if (CompatUtil.isMultiKeyUnsupported()) {
                    return true;
                }
                if (targetDragView == null || targetDragView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                for (int i = 2; i < 6; i++) {
                    DragView childDragView = this.dragViews.get(KeyCodeUtils.getKeyCode(groupKeyName + "_MULTI_" + i));
                    if (childDragView == null || childDragView.getVisibility() != View.VISIBLE) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Does nothing unless isKeyBound accepts the key name. Old switch views for the name are first
     * taken out of dragContainer and the map, so a later save replaces them and does not stack a
     * second set. New ones are made only for key mode 12.
     */
    private void addFpsSwitchViews(KeyMappingData.MultiFunctionKey normalFunctionKey) {
        if (!isKeyBound(normalFunctionKey.getKeyName())) {
            return;
        }
        List<FpsVirtualSwitchView> fpsSwitchViews = this.fpsSwitchViews.get(normalFunctionKey.getKeyName());
        if (fpsSwitchViews != null) {
            for (FpsVirtualSwitchView fpsSwitchView : fpsSwitchViews) {
                this.dragContainer.removeView(fpsSwitchView);
            }
            this.fpsSwitchViews.remove(normalFunctionKey.getKeyName());
        }
        if (normalFunctionKey.getKeyMode() == 12) {
            KeyMappingData.FpsShoot fpsShoot = normalFunctionKey.getFpsShoot();
            if (fpsShoot != null) {
                KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
                if (switchKeys != null) {
                    for (int i = 0; i < switchKeys.length; i++) {
                        KeyMappingData.FpsSwitchKey[] fpsSwitchKeys = switchKeys[i];
                        // A row gets a view only if its first entry has sign "1" and a position.
                        // The row index i becomes the view's tag, so rows without a view leave
                        // gaps in the tags.
                        if (fpsSwitchKeys != null && fpsSwitchKeys.length > 0 && "1".equals(fpsSwitchKeys[0].getSign()) && fpsSwitchKeys[0].getPosition() != null) {
                            List<FpsVirtualSwitchView> fpsSwitchViews2 = this.fpsSwitchViews.get(normalFunctionKey.getKeyName());
                            if (fpsSwitchViews2 == null) {
                                fpsSwitchViews2 = new ArrayList<>();
                                this.fpsSwitchViews.put(normalFunctionKey.getKeyName(), fpsSwitchViews2);
                            }
                            KeyMappingData.Position position = fpsSwitchKeys[0].getPosition();
                            FpsVirtualSwitchView createFpsSwitchView = createFpsSwitchView(fpsSwitchKeys, i, normalFunctionKey.getKeyName());
                            LayoutParams dragViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            Bitmap loadScaledBitmap = loadScaledBitmap(R.mipmap.fps_small_center_nor);
                            dragViewLayoutParams.width = loadScaledBitmap.getWidth();
                            dragViewLayoutParams.height = loadScaledBitmap.getHeight();
                            // The view is centred on the stored position. Example: a 60 x 60
                            // bitmap at (400.5, 300) gives (int)(400.5 - 30) = 370 and 270.
                            dragViewLayoutParams.leftMargin = (int) (position.getX() - ((float) (dragViewLayoutParams.width / 2)));
                            dragViewLayoutParams.topMargin = (int) (position.getY() - ((float) (dragViewLayoutParams.height / 2)));
                            createFpsSwitchView.setBackgroundResource(R.mipmap.fps_small_center_nor);
                            fpsSwitchViews2.add(createFpsSwitchView);
                            this.dragContainer.addView(createFpsSwitchView, dragViewLayoutParams);
                            // The bitmap is decoded only to learn the size. It is recycled once
                            // the layout params hold it; the background comes from the resource
                            // id.
                            loadScaledBitmap.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * i is the switch-key row, kept as the tag, and str is the owning key name turned into a key
     * code. The label is the name of the row's first entry, and text size is a pixel dimension, so
     * it is not scaled again.
     */
    private FpsVirtualSwitchView createFpsSwitchView(KeyMappingData.FpsSwitchKey[] fpsSwitchKeyArr, int i, String str) {
        FpsVirtualSwitchView fpsVirtualSwitchView = new FpsVirtualSwitchView(getContext());
        int keyCode = KeyCodeUtils.getKeyCode(str);
        fpsVirtualSwitchView.setOnDragListener(this.fpsDragListener);
        fpsVirtualSwitchView.setTag(Integer.valueOf(i));
        fpsVirtualSwitchView.setKeycode(keyCode);
        fpsVirtualSwitchView.setFpsSwitchKeys(fpsSwitchKeyArr);
        fpsVirtualSwitchView.setTextAutoLayout(fpsSwitchKeyArr[0].getName());
        fpsVirtualSwitchView.setGravity(Gravity.CENTER);
        fpsVirtualSwitchView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px36));
        return fpsVirtualSwitchView;
    }

    /**
     * Values at or below the default become the default. Example: default 100 turns 80 or 100 into
     * 100, while 150 stays 150.
     */
    private void setLeftRockerRadius(int i) {
        if (i <= this.defaultRockerRadius) {
            this.leftRockerRadius = this.defaultRockerRadius;
        } else {
            this.leftRockerRadius = i;
        }
    }

    /**
     * Only values below 1 fall back to the default, so a right radius smaller than the default is
     * kept. Example: 80 stays 80, 0 becomes the default.
     */
    private void setRightRockerRadius(int i) {
        if (i < 1) {
            this.rightRockerRadius = this.defaultRockerRadius;
        } else {
            this.rightRockerRadius = i;
        }
    }

    /**
     * i is the radius and i2 the rocker key code. Nothing happens if that rocker has no drag view
     * yet. The radius fields are not changed here.
     */
    private void setRockerRadius(int i, int i2) {
        if (this.dragViews.get(i2) != null) {
            // The drawn size is the diameter times CalibrationManager.scale. Example: radius 250 at
            // scale 0.5 gives 250 px. addDragView sizes the same rockers with radiusScale instead.
            this.dragViews.get(i2).setRockerSize((int) ((((float) (i * 2)) * CalibrationManager.scale)));
        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, then a power-of-two sample size
     * against the px120 dimension shrinks large images while decoding. RGB_565 uses two bytes per
     * pixel and has no alpha channel. The result replaces the bitmapCache entry for keyCode and is
     * returned.
     */
    public Bitmap loadKeyBitmap(int id, int keyCode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, getResources().getDimensionPixelSize(R.dimen.px120), getResources().getDimensionPixelSize(R.dimen.px120));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), id, options);
        this.bitmapCache.put(keyCode, decodeResource);
        return decodeResource;
    }

    /**
     * Same decode as loadKeyBitmap, but with this class's calculateInSampleSize and no caching.
     * The caller owns the bitmap and may recycle it.
     */
    public Bitmap loadScaledBitmap(int i) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), i, options);
        options.inSampleSize = calculateInSampleSize(options, getResources().getDimensionPixelSize(R.dimen.px120), getResources().getDimensionPixelSize(R.dimen.px120));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(getResources(), i, options);
    }

    /**
     * A zero target returns 1. Otherwise, while both half-dimensions divided by the sample are at
     * least the target, the sample doubles. Example: 480 x 480 with target 120: halves 240; 240/1
     * and 240/2 are at least 120, giving 4; 240/4 = 60 stops, so 4 (a 120 px decode). A 100 x 300
     * image gives 1, because 50 < 120.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = height / 2;
            int widthRatio = width / 2;
            while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // A key is bound when every physical key it combines is in the key list
    private boolean isKeyBound(String str) {
        // Special keys count as bound in every keyboard mode except 3.
        if (KeyTypeUtils.isSpecialKey(str) && this.keyboardMode != 3) {
            return true;
        }
        String firstKey;
        String secondKey;
        // The first two "_" parts after the six-character "GROUP_" prefix become the two keys.
        // Example: "GROUP_A_B" gives KEY_A and KEY_B.
        if (str.contains("GROUP_")) {
            String[] arrString = str.substring(6).split("_");
            firstKey = "KEY_" + arrString[0];
            secondKey = "KEY_" + arrString[1];
        } else if (str.contains("+")) {
            if (str.contains("LB")) {
                str = str.replace("LB", "L1");
            }
            if (str.contains("LT")) {
                str = str.replace("LT", "L2");
            }
            if (str.contains("LS")) {
                str = str.replace("LS", "THUMB_L");
            }
            if (str.contains("RB")) {
                str = str.replace("RB", "R1");
            }
            if (str.contains("RT")) {
                str = str.replace("RT", "R2");
            }
            if (str.contains("RS")) {
                str = str.replace("RS", "THUMB_R");
            }
            String[] arrString = str.split("\\+");
            firstKey = "KEY_" + arrString[0];
            secondKey = "KEY_" + arrString[1];
        } else {
            firstKey = KeyCodeUtils.getDeviceKeyName(str);
            secondKey = null;
        }
        boolean isContain = false;
        Iterator<KeyItem> it = this.keyItems.iterator();
        while (it.hasNext()) {
            if (it.next().keyName.equals(firstKey)) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            return false;
        }
        // The second key must also be in keyItems, and both searches use exact string equality.
        if (secondKey != null) {
            for (KeyItem keyItem : this.keyItems) {
                if (keyItem.keyName.equals(secondKey)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Centres the view on (x, y) using its current measured size; only the left and top margins
     * change. Example: a 120 x 120 view at (500, 300) gets margins 440, 240. Does nothing if the
     * code has no drag view.
     */
    private void moveDragView(int keyCode, int x, int y) {
        View targetView = this.dragViews.get(keyCode);
        if (targetView != null) {
            MarginLayoutParams marginParams = (MarginLayoutParams) targetView.getLayoutParams();
            marginParams.leftMargin = x - (targetView.getWidth() / 2);
            marginParams.topMargin = y - (targetView.getHeight() / 2);
            targetView.setLayoutParams(marginParams);
        }
    }

    private void dispatchKeyTouch(int action, int keyCode, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Locking the scroll view and pager on DOWN keeps the drag from scrolling the
                // palette; UP unlocks them.
                this.scrollView.setNoScroll(true);
                this.pager.setNoScroll(true);
                // The touched code may be redirected to a free multi copy. It is saved because
                // MOVE and UP must reach the same view chosen here.
                this.currentDragKey = findActiveKey(keyCode);
                Log.d("KeyAdapterView###", "currentDragKey:" + currentDragKey);

                // The target is made visible before it gets the DOWN event, so its drag begins
                // from a visible view.
                setKeyVisibility(currentDragKey, true);
                setKeyIndexVisibility(keyCode);


                this.dragViews.get(currentDragKey).onTouchEvent(event);
                return;
            case MotionEvent.ACTION_MOVE:
                this.dragViews.get(currentDragKey).onTouchEvent(event);
                return;
            case MotionEvent.ACTION_UP:
                this.pager.setNoScroll(false);
                this.scrollView.setNoScroll(false);
                this.dragViews.get(currentDragKey).onTouchEvent(event);
                return;
            default:
                return;
        }
    }

    /**
     * Like dispatchKeyTouch but without picking a copy: the touched code itself is shown and
     * dragged on every event.
     */
    private void dispatchTeamTouch(int action, int keyCode, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.scrollView.setNoScroll(true);
                this.pager.setNoScroll(true);
                setKeyVisibility(keyCode, true);
                this.dragViews.get(keyCode).onTouchEvent(event);
                return;
            case MotionEvent.ACTION_MOVE:
                this.dragViews.get(keyCode).onTouchEvent(event);
                return;
            case MotionEvent.ACTION_UP:
                this.pager.setNoScroll(false);
                this.scrollView.setNoScroll(false);
                this.dragViews.get(keyCode).onTouchEvent(event);
                return;
            default:
                return;
        }
    }

    // Returns the key itself while hidden, else the first hidden multi copy of it, or -1
    private int findActiveKey(int keyCode) {
        // "Not visible" includes having no drag view, so a copy that was never created also counts
        // as free.
        if (!isKeyVisible(keyCode)) {
            Log.d("KeyAdapterView###1", "key:" + keyCode);
            return keyCode;
        }

        // Without multi-key support, the touched key is dragged again even though it is already
        // placed.
        if (CompatUtil.isMultiKeyUnsupported()) {
            return keyCode;
        }

        // Without a group name or device name there is no copy to use, so -1 is returned.
        String groupKeyName = KeyCodeUtils.getGroupKeyName(keyCode);
        if (TextUtils.isEmpty(groupKeyName)) {
            return -1;
        }

        String deviceKeyName = KeyCodeUtils.getDeviceKeyName(groupKeyName);
        if (TextUtils.isEmpty(deviceKeyName)) {
            return -1;
        }

        for (int index = 2; index < 6; index++) {
            String targetKeyName = deviceKeyName + "_MULTI_" + index;
            int targetKeyCode = KeyCodeUtils.getKeyCode(targetKeyName);
            // Copy numbers with no key code are skipped, and the search goes on to the next
            // number.
            if (targetKeyCode == -1) {
                continue;
            }


            // Example: base visible, _MULTI_2 visible, _MULTI_3 hidden gives the code of _MULTI_3.
            if (!isKeyVisible(targetKeyCode)) {
                return targetKeyCode;
            }
        }

        return -1;
    }

    private boolean isKeyVisible(int keyCode) {
        DragView dragView = this.dragViews.get(keyCode);
        if (dragView != null) {
            return dragView.getVisibility() != View.VISIBLE ? false : true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        this.isDragging = true;
        try {
            // The view's tag must be an Integer key code, and raw coordinates are screen
            // positions. All values are read now because the posted runnables run after this call
            // returns.
            final int keyCode = ((Integer) v.getTag()).intValue();
            final int action = event.getAction();
            final int rawX = (int) event.getRawX();
            final int rawY = (int) event.getRawY();

            if (v instanceof TeamView) {
                // Returning false while locked means the TeamView does not take the gesture.
                if (this.touchLocked) {
                    return false;
                }
                // The event is copied because the framework may reuse the original after onTouch
                // returns. The copy is recycled once the delayed runnable has used it.
                final MotionEvent copy = MotionEvent.obtain(event);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A drag view already INVISIBLE is first moved under the finger, so it
                        // appears where the touch began.
                        if (KeyAdapterView2.this.dragViews.get(keyCode) != null && KeyAdapterView2.this.dragViews.get(keyCode).getVisibility() == View.INVISIBLE) {
                            KeyAdapterView2.this.moveDragView(keyCode, rawX, rawY);
                        }
                        KeyAdapterView2.this.dispatchTeamTouch(action, keyCode, copy);
                        copy.recycle();
                    }
                }, 5);
            } else if (v instanceof VirtualImageView) {
                final MotionEvent copy = MotionEvent.obtain(event);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (KeyAdapterView2.this.dragViews.get(keyCode) != null && KeyAdapterView2.this.dragViews.get(keyCode).getVisibility() == View.INVISIBLE) {
                            KeyAdapterView2.this.moveDragView(keyCode, rawX, rawY);
                        }
                        KeyAdapterView2.this.dispatchKeyTouch(action, keyCode, copy);
                        copy.recycle();
                    }
                }, 5);
            } else if (this.dragKeyCodes.contains(keyCode)) {
                // Each delayed path posts with the same 5 ms delay, so DOWN, MOVE and UP still run
                // in arrival order.
                final MotionEvent copy = MotionEvent.obtain(event);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (KeyAdapterView2.this.dragViews.get(keyCode) != null && KeyAdapterView2.this.dragViews.get(keyCode).getVisibility() == View.INVISIBLE) {
                            KeyAdapterView2.this.moveDragView(keyCode, rawX, rawY);
                        }
                        KeyAdapterView2.this.dispatchKeyTouch(action, keyCode, copy);
                        copy.recycle();
                    }
                }, 5);
            } else {
                // Any other tagged view is handled at once with the original event.
                dispatchKeyTouch(action, keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Touches that reach the dispatch paths are consumed, even when handling throws; the
        // exception is only printed.
        return true;
    }

    @Override
    public boolean onLongClick(View v) {//长按
        return false;
    }

    /**
     * Runs while a drag view moves: the expand panel is hidden, and a default mapping is made for
     * the key if it has none.
     */
    @Override
    public void onMove(View v) {
        this.isDragging = true;
        hideExpandedPanel();
        initKeyMapping(KeyCodeUtils.getKeyName(((Integer) v.getTag()).intValue()));
    }

    @Override
    public void onDragEnd(View v) {
    }

    @Override
    public void onOneClick(View v) {
    }

    /**
     * The drop makes sPendingReset true and may bring back the panel. For a rocker, its direction
     * parts are laid out around the drop centre. Example: left 200, width 300 gives centre x 350.
     */
    @Override
    public void onUp(View v) {
        this.isDragging = true;
        sPendingReset = true;
        showExpandedPanel();
        int deviceCode = KeyCodeUtils.getDeviceIndex(((Integer) v.getTag()).intValue());
        // The device index is used only if it is not -1 and lies inside deviceKeyNames.
        if (deviceCode != -1 && KeyCodeUtils.deviceKeyNames.length > deviceCode) {
            String name = KeyCodeUtils.deviceKeyNames[deviceCode];
            if (name.equals("ROCKET_L")) {
                layoutLeftRocker(v.getLeft() + (v.getWidth() / 2), v.getTop() + (v.getHeight() / 2));
            }
            if (name.equals("ROCKET_R")) {
                layoutRightRocker(v.getLeft() + (v.getWidth() / 2), v.getTop() + (v.getHeight() / 2));
            }
        }
    }

    @Override
    public void onRebound(View v) {
    }

    @Override
    public void onDirectionSelected(View v, int i) {
    }

    @Override
    public void onDragStart(View v) {
    }

    @Override
    public void onDown(View v) {
    }

    @Override
    public void onDrop(View v) {
    }

    @Override
    public void onClickView(final View view) {
        // The editor state is set before the settings view is added, because
        // setSettingPanelState(2) empties settingContainer.
        setSettingPanelState(2);

        // The centre (left2, top2) is saved so closing or saving the editor can put the key back
        // at the same spot.
        final int viewId = (Integer) view.getTag();
        KeyCodeUtils.getDeviceIndex(viewId);
        final String keyName = KeyCodeUtils.getKeyName(viewId);
        final float left2 = view.getLeft() + (view.getWidth() / 2);
        final float top2 = view.getTop() + (view.getHeight() / 2);
        final Bitmap bitmapResource = this.bitmapCache.get(viewId);
        if (KeyTypeUtils.isCopyKey(keyName)) {
            // Copy keys pass a snapshot of the drag view drawn into a bitmap, not the cached
            // image. Rocker parts are hidden while the editor is open.
            final Bitmap bitmap1 = ViewUtils.getViewBitmap(this.dragViews.get(viewId));
            KeyMappingData.CopyNormalKey copyKey = (KeyMappingData.CopyNormalKey) this.keyMappings.get(keyName);
            KeySettingCopyView copyView = new KeySettingCopyView(getContext(), keyName, bitmap1, copyKey, (int) left2, (int) top2, false);
            applyRockerSeparation(false);
            (copyView).setKeySettingCallbackListener(new KeySettingView.KeySettingCallback() {
                @Override
                public void onClose() {
                    placeKeyView(viewId, keyName, bitmap1, left2, top2);
                }

                @Override
                public void onSave(Object obj) {
                    placeCopyKeyView(viewId, keyName, bitmap1, left2, top2, obj);
                }
            });
            this.settingContainer.addView(copyView);
        } else if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            // The rocker stays visible during editing, even in mode 6 where it is normally hidden.
            // A missing mapping is replaced by an empty Rocker, so the editor always gets an
            // object.
            this.dragViews.get(viewId).setVisibility(View.VISIBLE);
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) this.keyMappings.get(keyName);
            // Each rocker callback applies its change right away: size, image, outer ring,
            // direction. onSave stores the mapping, and onCloseWithComposite rebuilds the state
            // from the stored mapping.
            final KeyRockerSettingView keyRockerSetting = new KeyRockerSettingView(getContext(), keyName, bitmapResource, rocker == null ? new KeyMappingData.Rocker() : rocker, false, this.themeName, left2, top2);
            keyRockerSetting.setKeySettingOnclickListener(new KeyRockerSettingView.KeySettingListener() {
                @Override
                public void onSave(KeyMappingData.Rocker rocker) {
                    applyRockerConfig(viewId, keyName, rocker);
                }

                @Override
                public void onSizeChanged(int i) {
                    applyRockerRadius(i, keyName);
                }

                @Override
                public void onCompositeToggled(boolean z) {
                    applyRockerImage(z, viewId, keyName);
                }

                @Override
                public void onRockerStateChanged(boolean z, boolean z2) {
                    applyRockerOutView(z, z2, viewId, keyName, keyRockerSetting.separationDirection);
                }

                @Override
                public void onDirectionChanged(int i) {
                    applyDirectionDrag(view, viewId, keyName, i);
                }

                @Override
                public void onCloseWithComposite(int i) {
                    applyRockerSettings(viewId, keyName, view, keyRockerSetting.separationDirection);
                }
            });
            this.settingContainer.addView(keyRockerSetting);
        } else {
            // Other keys are edited as MultiFunctionKey with the image cached by loadKeyBitmap.
            // The mapping may be null when none was made.
            applyRockerSeparation(false);
            KeyMappingData.MultiFunctionKey multiKey = (KeyMappingData.MultiFunctionKey) this.keyMappings.get(keyName);
            KeySettingNomView2 nomView = new KeySettingNomView2(getContext(), keyName, bitmapResource, multiKey, (int) left2, (int) top2, false);
            nomView.setKeySettingCallbackListener(new KeySettingView2.KeySettingListener2() {
                @Override
                public void onCancel() {
                    placeMultiKeyView(keyName, viewId);
                }

                @Override
                public void onConfirm(Object obj) {
                    placeMultiFunctionKeyView(keyName, viewId, obj);
                }
            });
            this.settingContainer.addView(nomView);
        }
    }

    /**
     * Closing the copy editor without saving: the panel, FPS switch views, icon, key position and
     * rocker separation are restored from the mapping that is already stored.
     */
    private void placeKeyView(int keyCode, String keyName, Bitmap bitmap, float left2, float top2) {
        this.settingContainer.removeAllViews();
        setSettingPanelState(1);
        showFpsSwitchViews();
        updateCopyKeyIcon(keyName, keyCode);
        addKeyViewAt(bitmap, keyCode, (int) left2, (int) top2);
        applyRockerSeparation(true);
    }

    /**
     * The edited mapping is stored before updateCopyKeyIcon, so the icon shows the new key mode
     * and separate value.
     */
    private void placeCopyKeyView(int keyCode, String keyName, Bitmap bitmap, float left2, float top2, Object obj) {
        this.settingContainer.removeAllViews();
        setSettingPanelState(1);
        KeyMappingData.CopyNormalKey copyKey = (KeyMappingData.CopyNormalKey) obj;
        this.keyMappings.put(keyName, copyKey);
        updateCopyKeyIcon(keyName, keyCode);
        addKeyViewAt(bitmap, keyCode, (int) left2, (int) top2);
        applyRockerSeparation(true);
    }

    /**
     * Called when the rocker editor closes. It reads the stored Rocker, so any failure from a
     * missing one is caught and printed. A composite value of 1 selects the "c" rocker image and
     * the side background; any other value restores the default ring. The size changes only when
     * it is nonzero.
     */
    private void applyRockerSettings(int keyCode, String rockerType, View view, int direction) {
        try {
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) this.keyMappings.get(rockerType);
            if (rockerType.equals("ROCKET_L")) {
                if (rocker.getComposite() == 1) {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_c_rocker_l_big)));
                    this.dragViews.get(keyCode).setOutViewImg(R.mipmap.key_l_bg);
                } else {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_rocker_l_big)));
                    this.dragViews.get(keyCode).setOutViewDefaultBackground();
                }
                if (rocker.getRockerSize() != 0) {
                    setRockerRadius(rocker.getRockerSize(), 1009);
                }
            }
            if (rockerType.equals("ROCKET_R")) {
                if (rocker.getComposite() == 1) {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_c_rocker_r_big)));
                    this.dragViews.get(keyCode).setOutViewImg(R.mipmap.key_r_bg);
                } else {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_rocker_r_big)));
                    this.dragViews.get(keyCode).setOutViewDefaultBackground();
                }
                if (rocker.getRockerSize() != 0) {
                    setRockerRadius(rocker.getRockerSize(), 1015);
                }
            }
            setSettingPanelState(1);
            // Parts are hidden only when the settings were opened from the DragView itself.
            if (view instanceof DragView) {
                setRockerPartsVisible(rockerType, 0);
            }
            // In rocker mode 6, the rocker itself is hidden (View.INVISIBLE) and its
            // direction parts are shown for the chosen direction. This runs after the parts were
            // hidden above.
            if (rocker != null && rocker.getRockerMode() == 6) {
                this.dragViews.get(keyCode).setVisibility(View.INVISIBLE);
                setRockerPartsVisible(rockerType, direction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSave from the rocker editor. The radius fields, which addDragView reads, change only when
     * the size is nonzero and the rocker's own type matches. loadKeyBitmap refreshes bitmapCache,
     * so the next editor opening gets the new image. The rocker must not be null for the later
     * getComposite call.
     */
    private void applyRockerConfig(int keyCode, String rockerType, KeyMappingData.Rocker rocker) {
        try {
            if (rocker != null) {
                this.keyMappings.put(rockerType, rocker);
                int rockerSize = rocker.getRockerSize();
                if (!(rockerSize == 0 || !"ROCKET_L".equals(rocker.getRockerType()))) {
                    setLeftRockerRadius(rockerSize);
                    setRockerRadius(rockerSize, 1009);
                }
                if (!(rockerSize == 0 || !"ROCKET_R".equals(rocker.getRockerType()))) {
                    setRightRockerRadius(rockerSize);
                    setRockerRadius(rockerSize, 1015);
                }
            }
            if (rockerType.equals("ROCKET_L")) {
                if (rocker.getComposite() == 1) {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_c_rocker_l_big)));
                    this.dragViews.get(keyCode).setOutViewImg(R.mipmap.key_l_bg);
                    loadKeyBitmap(R.mipmap.key_c_rocker_l_big, 1009);
                } else {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_rocker_l_big)));
                    loadKeyBitmap(R.mipmap.key_rocker_l_big, 1009);
                    this.dragViews.get(keyCode).setOutViewDefaultBackground();
                }
            }
            if (rockerType.equals("ROCKET_R")) {
                if (rocker.getComposite() == 1) {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_c_rocker_r_big)));
                    this.dragViews.get(keyCode).setOutViewImg(R.mipmap.key_r_bg);
                    loadKeyBitmap(R.mipmap.key_c_rocker_r_big, 1015);
                } else {
                    this.dragViews.get(keyCode).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_rocker_r_big)));
                    loadKeyBitmap(R.mipmap.key_rocker_r_big, 1015);
                    this.dragViews.get(keyCode).setOutViewDefaultBackground();
                }
            }
            setSettingPanelState(1);
            // Mode 6 hides the rocker drag view, keeping its layout slot. Its parts are shown
            // later by applyRockerSeparation.
            if (rocker.getRockerMode() == 6) {
                this.dragViews.get(keyCode).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Live preview of a size change: only the drawn size is updated, not the radius fields or the
     * mapping. Zero is ignored.
     */
    private void applyRockerRadius(int radius, String rockerType) {
        if (!(radius == 0 || !"ROCKET_L".equals(rockerType))) {
            setRockerRadius(radius, 1009);
        }
        if (!(radius == 0 || !"ROCKET_R".equals(rockerType))) {
            setRockerRadius(radius, 1015);
        }
    }

    /**
     * Live preview of the composite toggle. z true shows the "c" image with the side background,
     * and false restores the default image and ring.
     */
    private void applyRockerImage(boolean z, int i2, String str) {

        if (str.equals("ROCKET_L")) {
            if (z) {
                this.dragViews.get(i2).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_c_rocker_l_big)));
                this.dragViews.get(i2).setOutViewImg(R.mipmap.key_l_bg);
            } else {
                this.dragViews.get(i2).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_rocker_l_big)));
                this.dragViews.get(i2).setOutViewDefaultBackground();
            }
        }
        if (str.equals("ROCKET_R")) {
            if (z) {
                this.dragViews.get(i2).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_c_rocker_r_big)));
                this.dragViews.get(i2).setOutViewImg(R.mipmap.key_r_bg);
            } else {
                this.dragViews.get(i2).setDragViewBitmap(DrawableUtils.toBitmap(loadDrawable( R.mipmap.key_rocker_r_big)));
                this.dragViews.get(i2).setOutViewDefaultBackground();
            }
        }
    }

    /**
     * visible true shows the rocker and hides its parts. false makes the rocker INVISIBLE and
     * shows the parts for direction, using the 0 to 3 modes of setRockerPartsVisible.
     */
    private void applyRockerOutView(boolean outView, boolean visible, int keyCode, String rockerType, int direction) {
        if (rockerType.equals("ROCKET_L")) {
            this.dragViews.get(keyCode).setOutView(outView);
        }
        if (rockerType.equals("ROCKET_R")) {
            this.dragViews.get(keyCode).setOutView(outView);
        }
        this.dragViews.get(keyCode).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            setRockerPartsVisible(rockerType, 0);
        } else {
            setRockerPartsVisible(rockerType, direction);
        }
    }

    /**
     * Only when the editor came from a DirectionDragView are the parts moved around the rocker's
     * current centre. Any name other than "ROCKET_L" is laid out as the right rocker.
     */
    private void applyDirectionDrag(View view, int keyCode, String rockerType, int direction) {
        if (view instanceof DirectionDragView) {
            DragView dragView = this.dragViews.get(keyCode);
            int centerX = dragView.getLeft() + (dragView.getWidth() / 2);
            int centerY = dragView.getTop() + (dragView.getHeight() / 2);
            if (rockerType.equals("ROCKET_L")) {
                layoutLeftRocker(centerX, centerY);
            } else {
                layoutRightRocker(centerX, centerY);
            }
        }
        setRockerPartsVisible(rockerType, direction);
    }

    /**
     * Cancelling the multi-function editor restores the panel, FPS switch views, icon and rocker
     * separation. The mapping is left unchanged.
     */
    private void placeMultiKeyView(String keyName, int keyCode) {
        this.settingContainer.removeAllViews();
        setSettingPanelState(1);
        showFpsSwitchViews();
        updateMultiKeyIcon(keyName, keyCode);
        applyRockerSeparation(true);
    }

    /**
     * The edited mapping is stored first, so the icon and FPS switch views are built from it.
     * addFpsSwitchViews also removes any old switch views for this key.
     */
    private void placeMultiFunctionKeyView(String keyName, int keyCode, Object obj) {
        this.settingContainer.removeAllViews();
        setSettingPanelState(1);
        KeyMappingData.MultiFunctionKey multiKey = (KeyMappingData.MultiFunctionKey) obj;
        this.keyMappings.put(keyName, multiKey);
        updateMultiKeyIcon(keyName, keyCode);
        applyRockerSeparation(true);
        addFpsSwitchViews(multiKey);
    }

    /**
     * Always empties settingContainer, whatever the state. State 1 closes the editor and shows the
     * key containers, expand panel and bottom arrow. State 2 opens it and hides the rest with
     * INVISIBLE. Any other value only empties the container.
     */
    private void setSettingPanelState(int i) {
        this.settingContainer.removeAllViews();
        if (i == 1) {
            setSettingViewsContainerVisibility(View.VISIBLE);
            this.expandPanel.setVisibility(View.VISIBLE);
            this.settingContainer.setVisibility(View.GONE);
            this.bottomArrow.setVisibility(View.VISIBLE);
        } else if (i == 2) {
            this.settingContainer.setVisibility(View.VISIBLE);
            this.expandPanel.setVisibility(View.INVISIBLE);
            setSettingViewsContainerVisibility(View.INVISIBLE);
            this.bottomArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The key index is null, so a view created here has no index; an existing view keeps its own.
     */
    private void addKeyViewAt(Bitmap bitmap, int keyCode, int left, int top) {
        addDragView(keyCode, bitmap, left, top, null);
        // The key is shown again at the spot where its settings were opened.
        this.dragViews.get(keyCode).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Either expanded container toggles the panel, and the close button hides the whole view.
        switch (v.getId()) {
            case R.id.expanded_view_container:
            case R.id.expanded_view_container2:
                toggleSettingPanel();
                return;
            case R.id.btn_close:
                closeSettingPanel();
                return;
            default:
                return;
        }
    }

    private void toggleSettingPanel() {
        // Expanding turns the arrows from 180 to 0 degrees over 300 ms, and collapsing turns them
        // back. The same animation object drives both arrows.
        this.settingsExpanded = !this.settingsExpanded;
        RotateAnimation rotateAnimation;
        if (this.settingsExpanded) {
            // The arrows turn about their own centres (0.5f is the middle). fillAfter keeps the
            // final angle.
            rotateAnimation = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            this.expandPanel.setVisibility(View.VISIBLE);
            this.topArrow.startAnimation(rotateAnimation);
            this.bottomArrow.startAnimation(rotateAnimation);
            return;
        }
        rotateAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        // Collapse uses GONE, so showExpandedPanel will not bring the panel back after a drag.
        this.expandPanel.setVisibility(View.GONE);
        this.bottomArrow.startAnimation(rotateAnimation);
        this.topArrow.startAnimation(rotateAnimation);
    }

    private void showExpandedPanel() {
        // Only the INVISIBLE state set by hideExpandedPanel is undone. The panel stays hidden
        // while a settings view is open.
        if (this.expandPanel.getVisibility() == View.INVISIBLE && this.settingContainer.getVisibility() != View.VISIBLE) {
            this.expandPanel.setVisibility(View.VISIBLE);
        }
    }

    private void hideExpandedPanel() {
        if (this.expandPanel.getVisibility() == View.VISIBLE) {
            this.expandPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void setSettingViewsContainerVisibility(int i) {
        // Both key containers always share one visibility.
        this.dragContainer.setVisibility(i);
        this.rockerContainer.setVisibility(i);
    }

    private void initKeyMapping(String keyName) {
        // Runs only when keyMappings exists and has no entry for the name, so stored settings
        // survive later drags.
        if (this.keyMappings != null && this.keyMappings.get(keyName) == null) {
            if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
                // Default rocker: size 250, mode 3, orientation 1. Its drawn size is set right
                // away with setRockerRadius, but the radius fields stay as they were.
                KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
                rocker.setRockerSize(250);
                rocker.setRockerMode(3);
                rocker.setRockerType(keyName);
                rocker.setOrientation(1);
                if (keyName.equals("ROCKET_L")) {
                    setRockerRadius(250, 1009);
                } else {
                    setRockerRadius(250, 1015);
                }
                this.keyMappings.put(keyName, rocker);
                return;
            }
            // Other keys get key mode 1 and series click times 0.
            KeyMappingData.MultiFunctionKey multiKey = new KeyMappingData.MultiFunctionKey();
            multiKey.setKeyMode(1);
            multiKey.setKeyName(keyName);
            multiKey.setSeriesClickTimes(0);
            this.keyMappings.put(keyName, multiKey);
        }
    }

    private void closeSettingPanel() {
        // Posted through ZApplication.post, not run inline. It clears the panel controller's
        // showing flag, then hides AppConfig.keyAdapterView.
        ZApplication.post(new Runnable() {
            @Override
            public void run() {
                PanelController.getInstance().setShowing(false);
                InjectManager.getInstance().hideView(AppConfig.keyAdapterView);
            }
        });
    }

    /**
     * The part centre is the rocker centre moved 40 px up and left. Near the left or top edge it
     * snaps to 100. Past the right or bottom edge it moves back 100, not to the edge. Example:
     * input (60, 500) gives (100, 460), with up at (100, 360), down at (100, 560), left at (0,
     * 460) and right at (200, 460).
     */
    private void layoutLeftRocker(int i, int i2) {
        int senterX = i - 40;
        int senterY = i2 - 40;
        if (senterX - 100 < 0) {
            senterX = 100;
        }
        if (senterX + 100 > screenWidth) {
            // Example: on a 1920 px wide screen, x 1900 becomes 1860, then 1760 because 1960 >
            // 1920.
            senterX -= 100;
        }
        if (senterY - 100 < 0) {
            senterY = 100;
        }
        if (senterY + 100 > screenHeight) {
            senterY -= 100;
        }
        LayoutParams tLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tLp.leftMargin = senterX;
        tLp.topMargin = senterY - 100;
        this.leftRockerUp.setLayoutParams(tLp);
        LayoutParams bLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bLp.leftMargin = senterX;
        bLp.topMargin = senterY + 100;
        this.leftRockerDown.setLayoutParams(bLp);
        LayoutParams lLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lLp.leftMargin = senterX - 100;
        lLp.topMargin = senterY;
        this.leftRockerLeft.setLayoutParams(lLp);
        LayoutParams rLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rLp.leftMargin = senterX + 100;
        rLp.topMargin = senterY;
        this.leftRockerRight.setLayoutParams(rLp);
    }

    /**
     * Same centre shift, edge rules and 100 px arms as layoutLeftRocker, applied to the right
     * rocker's four parts.
     */
    private void layoutRightRocker(int i, int i2) {
        int senterX = i - 40;
        int senterY = i2 - 40;
        if (senterX - 100 < 0) {
            senterX = 100;
        }
        if (senterX + 100 > screenWidth) {
            senterX -= 100;
        }
        if (senterY - 100 < 0) {
            senterY = 100;
        }
        if (senterY + 100 > screenHeight) {
            senterY -= 100;
        }
        LayoutParams tLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tLp.leftMargin = senterX;
        tLp.topMargin = senterY - 100;
        this.rightRockerUp.setLayoutParams(tLp);
        LayoutParams bLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bLp.leftMargin = senterX;
        bLp.topMargin = senterY + 100;
        this.rightRockerDown.setLayoutParams(bLp);
        LayoutParams lLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lLp.leftMargin = senterX - 100;
        lLp.topMargin = senterY;
        this.rightRockerLeft.setLayoutParams(lLp);
        LayoutParams rLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rLp.leftMargin = senterX + 100;
        rLp.topMargin = senterY;
        this.rightRockerRight.setLayoutParams(rLp);
    }

    private void applyRockerSeparation(boolean z) {
        // false hides the parts of both rockers, as done while an editor is open.
        if (!z) {
            setRockerPartsVisible("ROCKET_R", 0);
            setRockerPartsVisible("ROCKET_L", 0);
            return;
        }
        // true shows parts only for a rocker in mode 6 with a separation direction. In every other
        // case the parts are left as they are, not hidden.
        if (this.keyMappings.containsKey("ROCKET_R")) {
            KeyMappingData.Rocker rightRocker = (KeyMappingData.Rocker) this.keyMappings.get("ROCKET_R");
            if (rightRocker != null && rightRocker.getRockerMode() == 6) {
                KeyMappingData.RockerSeparationDirection rightDirection = rightRocker.getRockerSeparationDirection();
                if (rightDirection != null) {
                    setRockerPartsVisible("ROCKET_R", rightDirection.getDirection());
                }
            }
        }
        if (this.keyMappings.containsKey("ROCKET_L")) {
            KeyMappingData.Rocker leftRocker = (KeyMappingData.Rocker) this.keyMappings.get("ROCKET_L");
            if (leftRocker != null && leftRocker.getRockerMode() == 6) {
                KeyMappingData.RockerSeparationDirection leftDirection = leftRocker.getRockerSeparationDirection();
                if (leftDirection != null) {
                    setRockerPartsVisible("ROCKET_L", leftDirection.getDirection());
                }
            }
        }
    }

    private void showFpsSwitchViews() {
        // Makes every stored switch view visible, for every key name. The size check only skips an
        // empty loop.
        if (this.fpsSwitchViews.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : this.fpsSwitchViews.entrySet()) {
                for (FpsVirtualSwitchView fpsVirtualSwitchView : entry.getValue()) {
                    fpsVirtualSwitchView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * keyName is compared in isKeyBound with names that start with "KEY_".
     */
    private static class KeyItem {
        public String keyName;
    }

    /**
     * The drawable is loaded without a theme. The rocker methods turn it into a Bitmap with
     * DrawableUtils.toBitmap.
     */
    private Drawable loadDrawable(@DrawableRes int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    /**
     * Protected, so only subclasses or classes in this package can create instances directly.
     */
    protected KeyAdapterView2(Context context) {
        super(context);
    }

}
