package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {
    /**
     * Static, so it is shared by every instance. It is cleared on long press and set back on
     * release or when a popup is dismissed.
     */
    public static boolean enableFlag = true;
    private InterceptFrameLayout mMouseHotKeysView;
    private InterceptFrameLayout mLoadFailView;
    private InterceptFrameLayout mOpenRl2;
    private InterceptLinearLayout interceptLinear;
    private LinearLayout listLayout;
    private InterceptRelativeLayout relativeLayout;
    private ProgressBar progressBar;
    private RelativeLayout combinationContainer, centerLayout, bottomLayout2;
    public ImageView iconF, iconI, iconG;
    private ImageView badgeIconB;
    private TextView bannerTextA;
    public ImageView keyImage;
    public InterceptFrameLayout overlayLayout;
    public boolean dirty;
    public boolean autoRepeat = true;
    private NoScrollViewPager viewPager;
    /**
     * Keyed by key id. Copies use the source id plus 2000.
     */
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    /**
     * Keyed by key name. Copies use the source name plus "copy".
     */
    private Map<String, Object> keyDataMap = new HashMap<>();

    public SparseArray<ImageView> imageViews = new SparseArray<>();

    public SparseArray<View> views = new SparseArray<>();

    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    private List<View> hiddenViews = new ArrayList<>();
    private Map<String, Integer> comboCodeMap = new HashMap<>();
    private float dragOffset;
    private List<String> pendingKeyNames = new ArrayList<>();
    /**
     * Holds only the ids of copied keys, each being its source id plus 2000.
     */
    private List<Integer> copiedKeyCodes = new ArrayList<>();
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchMap = new HashMap<>();

    private static class KeyInfo {
        public int index;
        public String label;
        public int count;

        public KeyInfo(int index, String label, int count) {
            this.index = index;
            this.label = label;
            this.count = count;
        }
    }
    private static class KeyBinding {
        private int flags;
        private int span;
        private int row;
        private int column;
        private int[] extras;
        public KeyBinding(int row,int column,int span) {
            this.row=row;
            this.column=column;
            this.span=span;
        }

        /**
         * extras stays null when the three-argument constructor is used.
         */
        public KeyBinding(int row,int column,int span,int[] extras) {
            this.row=row;
            this.column=column;
            this.span=span;
            this.extras=extras;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
        public int getSpan() {
            return span;
        }
    }
    interface SlotCallback{
        void onSlotChanged(KeyBinding key, int value);
    }
    private static class KeyEntry {
        public int keyCode;
        public String name;
        public int iconRes;
        public int action;
        public KeyEntry(int keyCode, String name, int iconRes, int action) {
            this.keyCode = keyCode;
            this.name = name;
            this.iconRes = iconRes;
            this.action = action;
        }
    }
    public interface ActionListener {
        void onAction();
    }


    private boolean moved;

    private void showCopyDeletePopup(View anchor) {
        try {
            LogUtils.log("onLongClick6\n", "test5");
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            View view;
            // Keys within 340 px of the top of the screen get the bottom layout, and the popup
            // opens below the key. All other keys get a popup above them.
            if (pos[1] < 340) {
                view = inflater.inflate(R.layout.copy_pop_bottom, null);
            } else {
                view = inflater.inflate(R.layout.copy_pop, null);
            }
            LinearLayout copyBtn = view.findViewById(R.id.copy);
            LinearLayout deleteBtn = view.findViewById(R.id.delect);

            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px266);
            PopupWindow popupWindow = new PopupWindow(view, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            copyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyKey(anchor);
                    popupWindow.dismiss();
                }
            });
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (copiedKeyCodes != null && copiedKeyCodes.size() > 0) {
                        // This key already has a copy at tag + 2000, and deleting the source also
                        // removes that copy. A confirmation overlay is shown first, and both of
                        // its outcomes reset interception and clear the overlay.
                        if (copiedKeyCodes.contains((Integer) anchor.getTag() + 2000)) {
                            setInterceptEnabled(true);
                            DelectCopyKey deleteView = new DelectCopyKey(getContext());
                            deleteView.setOnItemClickListener(new DelectCopyKey.ActionListener() {
                                @Override
                                public void onDelete() {
                                    deleteKey(anchor);
                                    setInterceptEnabled(false);
                                    overlayLayout.removeAllViews();
                                    overlayLayout.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setInterceptEnabled(false);
                                    overlayLayout.removeAllViews();
                                    overlayLayout.setVisibility(GONE);
                                }
                            });
                            overlayLayout.setVisibility(VISIBLE);
                            overlayLayout.addView(deleteView);
                        } else {
                            //delete
                            deleteKey(anchor);
                        }
                    } else {
                        deleteKey(anchor);
                    }

                }
            });

            // With clipping off, the popup may extend past the screen edges near the borders.
            popupWindow.setClippingEnabled(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // onLongClick clears the static enableFlag, and every way the popup closes
                    // sets it back to true here.
                    enableFlag = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable cd = new ColorDrawable(0xffffffff);
            // A background drawable is set so that outside touches can dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();


            if (pos[1] < 340) {
                LogUtils.log("onLongClick8: x:" + (pos[0] + anchor.getWidth() / 2 - width / 2) + "\n" +
                        "y:" + (pos[1] + height / 2 - getResources().getDimensionPixelOffset(R.dimen.px5)) + "\n", "test5");
                // Centres the popup horizontally on the key. For example, with pos[0] = 500, a key
                // width of 100 and a popup width of 230, x = 500 + 50 - 115 = 435.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 - width / 2,
                        pos[1] + height / 2 - getResources().getDimensionPixelOffset(R.dimen.px5));
            } else {
                LogUtils.log("onLongClick9: x:" + (pos[0] + anchor.getWidth() / 2 - width / 2) + "\n" +
                        "y:" + (pos[1] - height) + "\n", "test5");
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 - width / 2,
                        pos[1] - height);
            }
        } catch (Exception e) {
            LogUtils.log("onLongClick7:" + e.getMessage() + "\n", "test5");
            e.printStackTrace();
        }
    }

    private void showTeamPopup(View anchor) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            View view;
            if (pos[1] < 340) {
                view = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                view = inflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout deleteBtn = view.findViewById(R.id.delect);
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);
            PopupWindow popupWindow = new PopupWindow(view, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteKey(anchor);
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enableFlag = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable cd = new ColorDrawable(0xffffffff);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            if (pos[1] < 340) {
                // Unlike the copy popup, this one is shifted 5 px right. Below the key, it opens a
                // full popup height lower.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] + height);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] - height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positioned against anchor, but the delete acts on target.
     */
    private void showTeamPopupAt(View anchor, View target) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            View view;
            if (pos[1] < 340) {
                view = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                view = inflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout deleteBtn = view.findViewById(R.id.delect);
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);
            PopupWindow popupWindow = new PopupWindow(view, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteKey(target);
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enableFlag = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable cd = new ColorDrawable(0xffffffff);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            if (pos[1] < 340) {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] + height);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] - height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyKey(View anchor) {
        int index = indexOfKeyId((Integer) anchor.getTag());
        String value = getKeyLabel((Integer) anchor.getTag());
        // The checks run in this order: combination keys, rockers, keys that are already copies,
        // and keys that already have a copy. Only after all of them is any state changed.
        if (comboCodeMap.containsKey(value)) {
            showTipShort(ResourceUtils.getString(R.string.keys_copy_1));
            return;
        }
        if (value.equals("ROCKET_L") || value.equals("ROCKET_R")) {
            showTipShort(ResourceUtils.getString(R.string.keys_copy_2));
            return;
        }
        if (value.contains("copy")) {
            showTipShort(ResourceUtils.getString(R.string.keys_copy_3));
            return;
        }

        int code = keyArray[index];
        DragView dragView = dragViews.get(code);
        float x = dragView.getLeft() + dragView.getWidth() / 2;
        // The copy is placed at the source's horizontal centre, a quarter of the way down the
        // source, so it does not sit exactly on top of it.
        float y = dragView.getTop() + dragView.getHeight() / 4;
        // a copied key uses the source key id offset by 2000
        int tag = code + 2000;
        String name = value + "copy";

        if(copiedKeyCodes.contains(tag)){
            showTipShort(ResourceUtils.getString(R.string.keys_copy_4));
            return;
        }else if (value.contains("_MULTI")){
            showTipShort(ResourceUtils.getString(R.string.keys_copy_5));
            return;
        }

        // The position and the key data are registered under the copy's id and name before its
        // drag view is created. The copy reuses the bitmap cached for the source code.
        KeyMappingData.Position pos = new KeyMappingData.Position(x, y);
        positionMap.put(tag, pos);
        KeyMappingData.CopyNormalKey copyKey = new KeyMappingData.CopyNormalKey();
        copyKey.setKeyMode(1);
        copyKey.setKeyName(name);
        copyKey.setSeriesClickTimes(0);
        keyDataMap.put(name, copyKey);

        copiedKeyCodes.add(tag);
        addOrUpdateDragView(tag, bitmapCache.get(code), (int) x, (int) y, null);
        updateViewVisibility(tag, true);
        dragViews.get(tag).setCopyKey(true);
    }

    @Override
    public boolean onLongClick(View view) {
        hideHints();
        LogUtils.log("onLongClick\n", "test5");
        enableFlag = false;
        if (overlayLayout.getVisibility() != VISIBLE) {
            LogUtils.log("onLongClick1\n", "test5");
            // Keys in keyCodesSubset always get the delete-only popup. Other keys get it only on a
            // team device in team mode, and get copy and delete otherwise.
            if (!containsKeyId((Integer) view.getTag())) {
                LogUtils.log("onLongClick2\n", "test5");
                if (DeviceUtils.isTeamDevice() && DeviceUtils.isTeamMode()){
                    LogUtils.log("onLongClick3\n", "test5");
                    showTeamPopup(view);
                }else {
                    LogUtils.log("onLongClick4\n", "test5");
                    showCopyDeletePopup(view);
                }
            } else {
                LogUtils.log("onLongClick5\n", "test5");
                showTeamPopup(view);
            }
        }
        PreferenceManager.getInstance().putBoolean("is_first_show_delect", false);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    private void hideHints() {
        badgeIconB.setVisibility(GONE);
        bannerTextA.setVisibility(GONE);
    }


    private boolean isKeyBound;

    @Override
    public void onDown(View view) {
        String name;
        // A tag that is not in keyArray is taken as a copy. Its source id is tag - 2000, and its
        // data name is the source name plus "copy".
        int index = indexOfKeyId((Integer) view.getTag());
        if (index == -1) {
            index = indexOfKeyId((Integer) view.getTag()-2000);
            name = keyNameArray[index] + "copy";
        } else {
            name = keyNameArray[index];
        }
        // isKeyBound is also true when keyDataMap is null.
        if (keyDataMap != null && keyDataMap.get(name) == null) {
            isKeyBound = false;
        } else {
            isKeyBound = true;
        }
    }


    @Override
    public void onUp(View view) {
        // Any release marks the layout as modified. The guide appears only if the key moved during
        // this gesture, and moved is reset for the next one.
        dirty = true;
        enableFlag = true;
        hideHints();
        showKeyPanel();
        if (moved) {
            showFirstLookGuide();
        }
        moved = false;
        //写入第一次弹出操作指南
        PreferenceManager.getInstance().putBoolean("fisrt_handle" + AppConfig.userIdText, false);
        int index = indexOfKeyId((Integer) view.getTag());
        if (index != -1) {
            if (keyNameArray.length > index) {
                String name = keyNameArray[index];
                if (name.equals("ROCKET_L")) {
                    // The rocker's direction views are laid out again around the released view's
                    // centre.
                    layoutLeftRockerDirections(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
                if (name.equals("ROCKET_R")) {
                    layoutRightRockerDirections(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
            }
        }
    }

    private void deleteKey(View anchor) {
        Integer tag = (Integer) anchor.getTag();
        DragView dragView = dragViews.get(tag);
        if (dragView != null) {
            String name = dragView.getKeyName();
            if (!TextUtils.isEmpty(name)) {
                keyDataMap.remove(name);
                PreferenceManager.getInstance().putBoolean(name, true);
            }
        }

        // Copies are named with a "copy" suffix, so deleting a copy removes only its own view and
        // its id. Deleting a source key also removes its copy at tag + 2000, then moves the key
        // back into its panel slot.
        if (getKeyLabel(tag).contains("copy")) {
            DragView drag = dragViews.get(tag);
            if (drag != null) {
                mMouseHotKeysView.removeView(drag);
            }
            dragViews.remove(tag);
            // tag is an Integer, so this calls remove(Object) and removes the value. Unboxing it
            // here would switch to remove(int) and remove by index.
            copiedKeyCodes.remove(tag);
        } else {
            DragView drag = dragViews.get(tag + 2000);
            if (drag != null) {
                mMouseHotKeysView.removeView(drag);
                dragViews.remove(tag + 2000);
                // Integer.valueOf is required because tag + 2000 is an int, and List.remove(int)
                // would remove by index instead of removing this value.
                copiedKeyCodes.remove(Integer.valueOf(tag + 2000));
            }

            DragView dragView1 = dragViews.get(tag);
            if (dragView1 != null) {
                dragView1.setCornerIcon(false, R.mipmap.triangle_down);
            }

            int index = indexOfKeyId((Integer) tag);
            if (index >= 0 && index < keyNameArray.length) {
                List<FpsVirtualSwitchView> list = fpsSwitchMap.get(keyNameArray[index]);
                if (list != null) {
                    for (FpsVirtualSwitchView v : list) {
                        mMouseHotKeysView.removeView(v);
                    }
                    fpsSwitchMap.remove(keyNameArray[index]);
                }
            }

            // The slot view is looked up in imageViews, then views, then virtualImageViews. If
            // none has it, the key is only hidden, and its position and list entries are left as
            // they are.
            View mapImageView = imageViews.get(resolveKeyId((Integer) tag));
            if (mapImageView == null) {
                mapImageView = views.get(resolveKeyId((Integer) tag));
            }
            if (mapImageView == null)
                mapImageView = virtualImageViews.get((Integer) tag);
            if (mapImageView == null) {
                updateViewVisibility((Integer) tag, false);
                return;
            }

            if (pendingKeyNames != null && pendingKeyNames.size() > 0) {
                Iterator<String> iterator = pendingKeyNames.iterator();
                while (iterator.hasNext()) {
                    if (comboCodeMap.get(iterator.next()) == tag) {
                        iterator.remove();
                    }
                }
            }
            // Adds up the offsets of each enclosing layout, so the key's centre lands on the
            // centre of its slot image in this view's coordinates.
            int x = centerLayout.getLeft() + relativeLayout.getLeft() + mapImageView.getLeft() + mapImageView.getWidth() / 2;
            int y = bottomLayout2.getTop() + relativeLayout.getTop() + viewPager.getTop() + centerLayout.getTop() + mapImageView.getTop() + mapImageView.getHeight() / 2;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) anchor.getLayoutParams();
            marginLayoutParams.leftMargin = x - anchor.getWidth() / 2;
            marginLayoutParams.topMargin = y - anchor.getWidth() / 2;
            positionMap.remove(tag);
            anchor.setLayoutParams(marginLayoutParams);
            updateViewVisibility((Integer) tag, false);
            setKeyIndexVisibility((Integer) tag);
            // Only ids 1009 and 1015 also hide their rocker direction views and mark the drag view
            // as out.
            if (tag == 1009) {
                setRockerDirectionVisible("ROCKET_L", 0);
                dragViews.get(1009).setOutView(true);
            }
            if (tag == 1015) {
                setRockerDirectionVisible("ROCKET_R", 0);
                dragViews.get(1015).setOutView(true);
            }
        }
    }

    /**
     * Returns the first matching index, or -1 when keyId is not in keyArray.
     */
    private int indexOfKeyId(int keyId) {
        for (int i = 0; i < keyArray.length; i++) {
            if (keyArray[i] == keyId) return i;
        }
        return -1;
    }

    private boolean containsKeyId(int keyId) {
        for (int i : keyCodesSubset) {
            if (i == keyId) return true;
        }
        return false;
    }

    @Override
    public void onRockerSizeChanged(View view, int width) {
        int index = indexOfKeyId((Integer) view.getTag());
        String name = keyNameArray[index];
        if (name.equals("ROCKET_L")
                || name.equals("ROCKET_R")) {
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(name);
            if (rocker == null) {
                rocker = new KeyMappingData.Rocker();
                keyDataMap.put(name, rocker);
            }
            // width / 2 is an integer division, done before the float divide. For example, width
            // 301 with dragOffset 1.5 gives 150 / 1.5 = 100. A zero dragOffset gives Infinity,
            // which the cast turns into Integer.MAX_VALUE.
            int size = (int) (width / 2 / dragOffset);
            // Sizes below 100 are stored as 100, so 100 is the smallest rocker size ever written.
            if (size < 100) {
                rocker.setRockerSize(100);
            } else {
                rocker.setRockerSize(size);
            }
        }
    }

    /**
     * Only keys that are VISIBLE are collected. Calling this with visible = false records the
     * shown keys, and a later call with true restores that same list. hiddenViews must therefore
     * not be cleared between the two calls.
     */
    private void setKeysVisible(boolean visible) {
        for (int i = 0; i < dragViews.size(); i++) {
            View view = dragViews.get(dragViews.keyAt(i));
            if (view.getVisibility() == View.VISIBLE) {
                hiddenViews.add(view);
            }
        }

        for (View child : hiddenViews) {
            if (visible) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
        relativeLayout.clearAnimation();

        if (visible) {
            if (autoRepeat) {
                // The intercept row is shown only while autoRepeat is on.
                interceptLinear.setVisibility(VISIBLE);
            }
            relativeLayout.setVisibility(VISIBLE);
        } else {
            interceptLinear.setVisibility(GONE);
            relativeLayout.setVisibility(View.INVISIBLE);
        }

    }

    private void showEditorPanels() {
        setKeysVisible(true);
        // The list is cleared only after the keys have been restored, so each hide and show cycle
        // starts fresh.
        hiddenViews.clear();
        combinationContainer.setVisibility(VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
        if (autoRepeat) {
            interceptLinear.setVisibility(VISIBLE);
        }
        mMouseHotKeysView.setVisibility(VISIBLE);
        mLoadFailView.setVisibility(VISIBLE);
        overlayLayout.setVisibility(GONE);
    }

    private void addBitmapKey(Bitmap first, int keyId, int x, int y) {
        addOrUpdateDragView(keyId, first, x, y, null);
        // The key is forced visible whether it was just added or updated.
        dragViews.get(keyId).setVisibility(VISIBLE);
    }

    public void updateMultiIcon(String key, int index) {
        if (dragViews.get(index) == null) return;
        // The corner icon is hidden first. It is shown again only for keyMode 9: triangle_down
        // when separate is 0, triangle otherwise. The entry under key must be a MultiFunctionKey
        // or absent, or the cast throws.
        dragViews.get(index).setCornerIcon(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiKey = (KeyMappingData.MultiFunctionKey) keyDataMap.get(key);
        if (multiKey != null) {
            int isSeparate = multiKey.getSeparate();
            if (multiKey.getKeyMode() == 9) {
                if (isSeparate == 0) {
                    dragViews.get(index).setCornerIcon(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(index).setCornerIcon(true, R.mipmap.triangle);
                }
            }
        }
    }

    public void updateCopyIcon(String key, int index) {
        if (dragViews.get(index) == null) return;
        // Same rule as updateMultiIcon, but the entry under key must be a CopyNormalKey or absent.
        dragViews.get(index).setCornerIcon(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) keyDataMap.get(key);
        if (copyNormalKey != null) {
            int isSeparate = copyNormalKey.getSeparate();
            if (copyNormalKey.getKeyMode() == 9) {
                if (isSeparate == 0) {
                    dragViews.get(index).setCornerIcon(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(index).setCornerIcon(true, R.mipmap.triangle);
                }
            }
        }
    }

}
