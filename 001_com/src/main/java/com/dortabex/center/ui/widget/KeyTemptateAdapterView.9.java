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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {

    /**
     * Static, so every instance shares it. A long click clears it, and closing a popup, tapping
     * the popup container or lifting a key sets it back.
     */
    public static boolean canInteract = true;

    public KeyMappingData.KeyTemplate keyTemplate;
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();

    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<View> views = new SparseArray<>();
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();

    private LinearLayout actionLayout;
    private InterceptFrameLayout dragViewContainer, popupContainer;
    private InterceptLinearLayout interceptLayout;

    private RelativeLayout dialogPanel;

    private ImageView hintImageView;
    private TextView hintText;
    private boolean isKeyMapped, hasKeyChanged, isModeLocked;

    private List<String> keyNameList = new ArrayList<>();
    private List<Integer> copyKeyIds = new ArrayList<>();
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();

    private Map<String, Integer> keyCodeMap = new HashMap<>();
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchViews = new HashMap<>();
    public boolean customFpsEnabled;
    private int clickMode = 1;

    public InterceptFrameLayout deleteContainer;
    private KeyLibraryView keyLibraryView;

    public final float colorMatrix[] = new float[]{1, 0, 0, 0, 200, 0, 1, 0, 0, 200, 0, 0, 1, 0, 200, 0, 0, 0, 1, 0};

    public interface ActionCallback {
        void onAction();
    }

    private void showTeamDeletePopup(final View v) {
        try {
            final float x = v.getX();
            final float y = v.getY();
            LogUtils2.logDebug("XXXXX-log-kk", "X:" + x + "  Y:" + y);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Keys within 340 screen pixels of the top get the popup below them, all others above.
            // The choice uses screen coordinates, but the popup is placed in parent coordinates
            // from getX/getY.
            if (location[1] < 340) {
                layout = (View) inflater.inflate(R.layout.copy_team_pop_bottom1, null);
            } else {
                layout = (View) inflater.inflate(R.layout.copy_team_pop1, null);
            }
            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px230)).intValue();
            int windowHeight = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px122)).intValue();
            float x1 = 0;
            float y1 = 0;
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupContainer.setVisibility(View.GONE);
                    canInteract = true;
                    deleteKey(v);
                }
            });


            if (location[1] < 340) {
                x1 = x - v.getWidth() / 2;
                y1 = y + v.getHeight();
            } else {
                x1 = x - windowWidth / 2 + v.getWidth() / 2;
                y1 = y - windowHeight;
            }
            // The popup is a child of popupContainer, not a PopupWindow, so x1/y1 are in the
            // container's coordinates.
            layout.setX(x1);
            layout.setY(y1);
            popupContainer.removeAllViews();
            popupContainer.addView(layout);
            // Tapping anywhere on the container outside the popup closes it and gives input back.
            popupContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    canInteract = true;
                    popupContainer.setVisibility(View.GONE);
                }
            });

            popupContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCopyDeletePopup(final View v) {
        try {
            final float x = v.getX();
            final float y = v.getY();
            LogUtils2.logDebug("XXXXX-log-kk", "X:" + x + "  Y:" + y);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < 340) {
                layout = (View) inflater.inflate(R.layout.copy_pop_bottom, null);
            } else {
                layout = (View) inflater.inflate(R.layout.copy_pop, null);
            }
            LinearLayout copy = (LinearLayout) layout.findViewById(R.id.copy);
            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px230)).intValue();
            int windowHeight = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px266)).intValue();

            final PopupWindow popup = new PopupWindow(layout, windowWidth, windowHeight);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyKey(v);
                    popup.dismiss();
                }
            });
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    if (copyKeyIds != null && copyKeyIds.size() > 0) {
                        // The key being deleted has a live copy, so deleteKey will remove that
                        // copy too. Ask first in an overlay that blocks other input until Ok or
                        // Close.
                        if (copyKeyIds.contains((int) v.getTag() + 2000)) {
                            setInterceptEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    deleteKey(v);
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onClose() {
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(View.GONE);
                                }
                            });
                            deleteContainer.setVisibility(View.VISIBLE);
                            deleteContainer.addView(delectCopyKey);
                        } else {
                            deleteKey(v);
                        }
                    } else {
                        deleteKey(v);
                    }
                }
            });
            //popupWindow关闭时间监听
            popup.setClippingEnabled(false);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canInteract = true;
                }
            });
            popup.setAnimationStyle(R.style.popup_window_anim);

            ColorDrawable dw = new ColorDrawable(-1);

            // An empty background drawable is set so that, on older platform versions, a touch
            // outside the popup can dismiss it.
            BitmapDrawable bitmapDrawable = new BitmapDrawable();
            popup.setBackgroundDrawable(bitmapDrawable);
            // Not focusable, so the key view keeps touch and key focus while the popup is shown.
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.update();
            if (location[1] < 340) {
                // The popup is centred on the key horizontally. For example, a key at screen x 500
                // that is 100 wide, with windowWidth 230, gives 500 + 50 - 115 = 435. Below the
                // key it is pushed down by half the popup height, less px5.
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - windowWidth / 2, location[1] + windowHeight / 2 - getResources().getDimensionPixelOffset(R.dimen.px5));
            } else {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - windowWidth / 2, location[1] - windowHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeletePopup(final View v) {
        try {
            float x = v.getX();
            float y = v.getY();
            LogUtils2.logDebug("XXXXX-log-kk", "X:" + x + "  Y:" + y);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < 340) {
                layout = (View) inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                layout = (View) inflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = getResources().getDimensionPixelOffset(R.dimen.px230);
            int windowHeight = getResources().getDimensionPixelOffset(R.dimen.px122);

            final PopupWindow popup = new PopupWindow(layout, windowWidth, windowHeight);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    deleteKey(v);
                }
            });
            //popupWindow关闭时间监听
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canInteract = true;
                }
            });
            popup.setAnimationStyle(R.style.popup_window_anim);

            ColorDrawable dw = new ColorDrawable(-1);

            BitmapDrawable bitmapDrawable = new BitmapDrawable();
            popup.setBackgroundDrawable(bitmapDrawable);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.update();
            if (location[1] < 340) {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] + windowHeight);
            } else {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] - windowHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is positioned from v, but the delete acts on anchorView.
     */
    private void showDeletePopupAt(View v, final View anchorView) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < 340) {
                layout = (View) inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                layout = (View) inflater.inflate(R.layout.copy_team_pop, null);
            }

            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = getResources().getDimensionPixelOffset(R.dimen.px230);
            int windowHeight = getResources().getDimensionPixelOffset(R.dimen.px122);

            final PopupWindow popup = new PopupWindow(layout, windowWidth, windowHeight);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    deleteKey(anchorView);
                }
            });
            //popupWindow关闭时间监听
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canInteract = true;
                }
            });
            popup.setAnimationStyle(R.style.popup_window_anim);

            ColorDrawable dw = new ColorDrawable(-1);

            BitmapDrawable bitmapDrawable = new BitmapDrawable();
            popup.setBackgroundDrawable(bitmapDrawable);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.update();
            if (location[1] < 340) {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] + windowHeight);
            } else {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] - windowHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a key into a new drag view with id keyId + 2000. Copying is refused if the name is in
     * keyCodeMap, is a rocket key, is already a copy, already has a copy, or contains "_MULTI".
     */
    private void copyKey(View v) {
        int index = findKeyIndex((int) v.getTag());
        String keyName = resolveKeyName((Integer) v.getTag());
        if (keyCodeMap.containsKey(keyName)) {
            showToast(StringHelper.getStringRes(R.string.keys_copy_1));
            return;
        }
        if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            showToast(StringHelper.getStringRes(R.string.keys_copy_2));
        } else {
            // This check has to come before keyCodes[index]. A copy's tag is not in keyCodes, so
            // index would be -1 there.
            if (keyName.contains("copy")) {
                showToast(StringHelper.getStringRes(R.string.keys_copy_3));
                return;
            }
            int keyId = keyCodes[index];
            DragView dragView = dragViews.get(keyId);
            // The copy is placed at the source's horizontal centre and a quarter of its height
            // down from its top.
            float x = dragView.getLeft() + dragView.getWidth() / 2;
            float y = dragView.getTop() + dragView.getHeight() / 4;
            // A copy's id is always the source id plus 2000, and its name is the source name plus
            // "copy". onDown, deleteKey and the copy/delete popup all rely on this to get from one
            // to the other.
            int copyKeyCode = keyId + 2000;
            String name = keyName + "copy";
            if (copyKeyIds.contains(copyKeyCode)) {
                showToast(StringHelper.getStringRes(R.string.keys_copy_4));
            } else {
                if (keyName.contains("_MULTI")) {
                    showToast(StringHelper.getStringRes(R.string.keys_copy_5));
                    return;
                }
                // The position, data entry and id are registered before the drag view is created.
                // The call on the next-but-last line needs the view that addOrUpdateDragView has
                // just added.
                KeyMappingData.Position position = new KeyMappingData.Position(x, y);
                positionMap.put(copyKeyCode, position);

                KeyMappingData.CopyNormalKey copyKey = new KeyMappingData.CopyNormalKey();
                copyKey.setKeyMode(1);
                copyKey.setKeyName(name);
                copyKey.setSeriesClickTimes(0);
                keyDataMap.put(name, copyKey);

                copyKeyIds.add(copyKeyCode);
                addOrUpdateDragView(copyKeyCode, keyBitmaps.get(keyId), (int) x, (int) y, null);
                setKeyVisibility(copyKeyCode, true);
                dragViews.get(copyKeyCode).setCopyViewVisible(true);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        hideHints();
        canInteract = false;
        // While the delete confirmation is showing, no new popup opens, yet canInteract still
        // stays false until a later onUp.
        if (deleteContainer.getVisibility() != View.VISIBLE) {
            // Fixed keys, and any key in direction mode on a low-version K1W1, can only be
            // deleted. Other keys also offer a copy. When the device model matches, the in-layout
            // team variants are used instead of a PopupWindow.
            if (isFixedKey((int) v.getTag())) {
                if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                    showTeamDeletePopup(v);
                } else {
                    showDeletePopup(v);
                }
            } else if (BluetoothDeviceUtils.isDirectionMode() && BluetoothDeviceUtils.isLowVersionK1W1()) {
                if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                    showTeamDeletePopup(v);
                } else {
                    showDeletePopup(v);
                }
            } else {
                if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                    showCopyPopup(v);
                } else {
                    showCopyDeletePopup(v);
                }


            }
        }
        DefaultPrefs.getInstance().putBoolean("is_first_show_delect", false);
        return true;
    }

    private void hideHints() {
        hintImageView.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    @Override
    public void onDown(View v) {
        int index = findKeyIndex((int) v.getTag());
        String keyName;
        if (index == -1) {
            // A tag that is not in keyCodes is taken to be a copy and resolved through its source
            // id, 2000 lower.
            int id = findKeyIndex((int) v.getTag() - 2000);
            keyName = keyNames[id] + "copy";
        } else {
            keyName = keyNames[index];
        }
        // A null keyDataMap counts as mapped. Only a map that exists but has no entry for this
        // name clears isKeyMapped.
        if (keyDataMap != null && keyDataMap.get(keyName) == null) {
            isKeyMapped = false;
        } else {
            isKeyMapped = true;
        }
    }

    @Override
    public void onUp(View v) {
        customFpsEnabled = true;
        canInteract = true;
        hideHints();
        // Unless the mode is locked, releasing a key opens the key container in click mode 1 or
        // the library in click mode 2.
        if (!isModeLocked) {
            if (clickMode == 1) {
                openKeyContainer();
            } else if (clickMode == 2) {
                showLibraryLayout();
            }
        }
        Boolean fistLookOldHandle = hasKeyChanged;
        // The guide is shown once after a change, and the flag is then reset.
        if (fistLookOldHandle) {
            showFirstLookGuide();
        }
        hasKeyChanged = false;
        DefaultPrefs.getInstance().putBoolean("fisrt_handle" + AppState.selectedTag, false);
        int index = findKeyIndex((int) v.getTag());
        // Copies give -1 here, so rocket directions are only laid out again for the source keys.
        if (index != -1 && keyNames.length > index) {
            String keyName = keyNames[index];

            if (keyName.equals("ROCKET_L")) {
                // Directions are re-centred on the released view's centre in parent coordinates.
                layoutRocketDirections(v.getLeft() + (v.getWidth() / 2), v.getTop() + (v.getHeight() / 2));
            }
            if (keyName.equals("ROCKET_R")) {
                layoutLeftDirections(v.getLeft() + (v.getWidth() / 2), v.getTop() + (v.getHeight() / 2));
            }
        }
    }

    private void deleteKey(View v) {
        Integer id = (Integer) v.getTag();
        DragView dragView = dragViews.get(id);
        if (dragView != null) {
            String keyName = dragView.getKeyName();
            if (!TextUtils.isEmpty(keyName)) {
                keyDataMap.remove(keyName);
                DefaultPrefs.getInstance().putBoolean(keyName, true);
            }
        }
        if (resolveKeyName(id).contains("copy")) {
            DragView dragViewCopy = dragViews.get(id);
            if (dragViewCopy != null) {
                dragViewContainer.removeView(dragViewCopy);
            }
            dragViews.remove(id);
            // id is an Integer, so this removes the value from copyKeyIds, not the element at that
            // index.
            copyKeyIds.remove(id);
        } else {//隐藏按键
            // Deleting a source key also removes its copy, any FPS switch views under its name,
            // and then moves it back to its library slot.
            DragView copyDragView = dragViews.get((int) id + 2000);
            if (copyDragView != null) {
                dragViewContainer.removeView(copyDragView);
                dragViews.remove((int) id + 2000);
                // Boxing to Integer makes List.remove drop the copy's id by value; with a plain
                // int it would remove by index instead.
                copyKeyIds.remove((Integer) ((int) id + 2000));
            }
            DragView cdragView = dragViews.get((int) id);
            if (cdragView != null) {
                cdragView.setTriangleImage(false, R.mipmap.triangle_down);
            }
            int index = findKeyIndex((int) id);
            if (index >= 0 && index < keyNames.length) {
                String key = keyNames[index];
                List<FpsVirtualSwitchView> listv = fpsSwitchViews.get(key);
                if (listv != null) {
                    for (FpsVirtualSwitchView fpsVirtualSwitchViewHashMap : listv) {
                        dragViewContainer.removeView(fpsVirtualSwitchViewHashMap);
                    }
                    fpsSwitchViews.remove(key);
                }
            }
            View currentView = imageViews.get(resolveKeyId((int) id));
            if (currentView == null) {
                currentView = views.get(resolveKeyId((int) id));
            }

            if (currentView == null) {
                currentView = virtualImageViews.get((int) id);
            }
            // The key has no view in the library, so it is only hidden. Its margins, positionMap
            // entry and keyNameList names stay as they are.
            if (currentView == null) {
                setKeyVisibility(id, false);
                return;
            }

            if (keyNameList != null && keyNameList.size() > 0) {
                Iterator<String> iterator = keyNameList.iterator();
                while (iterator.hasNext()) {
                    if (id.equals(keyCodeMap.get(iterator.next()))) {
                        iterator.remove();
                    }
                }
            }
            // Centre of the matching library slot in this view's coordinates. The library view's
            // own offset is added to the slot's position.
            int centerX = keyLibraryView.getOffsetLeft() + currentView.getLeft() + currentView.getWidth() / 2;
            int centerY = keyLibraryView.getOffsetTop() + currentView.getTop() + currentView.getHeight() / 2;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.leftMargin = centerX - v.getWidth() / 2;
            layoutParams.topMargin = centerY - v.getWidth() / 2;
            positionMap.remove(id);
            v.setLayoutParams(layoutParams);
            setKeyVisibility(id, false);
            setKeyIndexVisibility(id);
            // 1009 and 1015 hide the ROCKET_L and ROCKET_R direction groups when they are removed.
            if (id == 1009) {
                setDirectionVisibility("ROCKET_L", 0);
                dragViews.get(1009).setOutView(true);
            }
            if (id == 1015) {
                setDirectionVisibility("ROCKET_R", 0);
                dragViews.get(1015).setOutView(true);
            }
        }
    }

    /**
     * Linear search. Returns the first position of keyId in keyCodes, or -1 when it is absent, as
     * copy ids always are.
     */
    private int findKeyIndex(int keyId) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only when keyId appears in fixedKeyCodes.
     */
    private boolean isFixedKey(int keyId) {
        boolean isFixed = false;
        for (int i = 0; i < fixedKeyCodes.length; i++) {
            if (fixedKeyCodes[i] == keyId) {
                isFixed = true;
                break;
            }
        }
        return isFixed;
    }

}
