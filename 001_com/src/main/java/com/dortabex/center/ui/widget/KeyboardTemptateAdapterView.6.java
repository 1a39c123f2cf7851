package com.dortabex.center.ui.widget;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyboardTemptateAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyBoardDragView.DropListener {
    /**
     * Static, so one open popup blocks long-press popups in every instance of this view.
     */
    public static boolean canShowPopup = true;
    private InterceptFrameLayout keyCopyPopContainer;
    private RelativeLayout contentLayout;
    private ImageView hintImage;//提示图片
    private TextView hintText;//提示文字

    private String[] keyNames = new String[]{"Key_Mouse_Move",
            "Key_Mouse_Left", "Key_Mouse_Right",
            "Key_Keyboard_Dir", "Key_Mouse_Rocker",
            "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};

    public SparseArray<KeyBoardDragView> dragViews = new SparseArray<>();

    /**
     * These maps are static and shared by all instances; keyCodeToName and keyIdByName map key ids
     * and names each way.
     */
    public static Map<Integer, String> keyCodeToName = new HashMap<>();

    public static Map<String, Integer> keyIdByName = new HashMap<>();

    public static Map<Integer, String> boundKeyNames = new HashMap<Integer, String>();

    public SparseArray<TextView> keyTextViews = new SparseArray<>();
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();
    private InterceptFrameLayout interceptLayout;
    private LinearLayout keyListLayout;
    private RelativeLayout bigKeyLayout;
    private InterceptFrameLayout dragLayerFront;
    private boolean downKeyValid;

    private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    private Map<String, Object> dataCache = new HashMap<>();
    private List<Integer> copiedKeyIds = new ArrayList<>();

    private void refreshTemplateKeys(KeyMappingData.KeyTemplate templateData) {
        List<KeyMappingData.NormalKey> normalKeyList = templateData.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeyList != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        if (multiFunctionKey.getPosition() != null) {
                            // Only multi-function keys with a position and a known key id get an
                            // indicator.
                            if (keyIdByName.get(multiFunctionKey.getKeyName()) != null) {
                                //设置三角
                                updateMultiKeyIndicator(multiFunctionKey.getKeyName(), keyIdByName.get(multiFunctionKey.getKeyName()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置连点器的三角标记(包括副键)
     *
     * @param keyName 缓存键名
     * @param keyCode 键id
     */
    public void updateMultiKeyIndicator(String keyName, int keyCode) {
        if (dragViews.get(keyCode) == null) {
            return;
        }
        // The triangle is hidden first, so a key whose cached entry is no longer a repeater (mode
        // 9) loses its old mark.
        dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey)
                dataCache.get(keyName);
        // With no cached entry under keyName, the key is left with its triangle hidden.
        if (multiFunctionKey != null) {
            int separate = multiFunctionKey.getSeparate();
            int multiKeyMode = multiFunctionKey.getKeyMode();
            if (multiKeyMode == 9) {//连点器
                // A repeater with separate == 0 gets triangle_down, and any other separate value
                // gets triangle.
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle);
                }
            }
            if (multiFunctionKey.isCopy() == 1) {//存在副键设置
                KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                if (copyNormalKey != null) {
                    int separate_copy = copyNormalKey.getSeparate();
                    int multiKeyMode_copy = copyNormalKey.getKeyMode();

                    if (multiKeyMode_copy == 9) {//连点器
                        if (separate_copy == 0) {
                            // The copy of a key lives under keyCode + 4000, the same id copyKey()
                            // gives it; for key 9006 the copy's drag view is 13006.
                            dragViews.get(keyCode + 4000).setTriangleImage(true, R.mipmap.triangle_down);
                        } else {
                            dragViews.get(keyCode + 4000).setTriangleImage(true, R.mipmap.triangle);
                        }
                    }
                }
            }
        }
    }

    public void updateCopyKeyIndicator(String keyName, int keyCode) {
        if (dragViews.get(keyCode) == null) {
            return;
        }
        // Same reset as for multi-function keys, but for a copy entry cached under its own name.
        dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey)
                dataCache.get(keyName);
        if (copyNormalKey != null) {
            int separate = copyNormalKey.getSeparate();
            int multiKeyMode = copyNormalKey.getKeyMode();
            if (multiKeyMode == 9) {//连点器
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * 查找view并设置点击监听
     */
    public <V> V findViewWithClick(@IdRes int id, View.OnClickListener listener) {
        View v = findViewById(id);
        v.setOnClickListener(listener);
        // The cast is unchecked; a wrong V fails with ClassCastException where the caller assigns
        // the result.
        return (V) v;
    }

    public <V> V findTypedView(@IdRes int id) { return (V) findViewById(id); }
    /**
     * 弹出删除副键的pop
     */
    private void showCopyTeamPopupWindow(final View view) {
        try {

            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            //加载pop布局，设置删除的监听事件
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            View customView;
            // Keys whose top is less than 340 px from the top of the screen show the popup below
            // them; all others show it above.
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_team_pop_bottom, null);
            }else{
                customView= inflater.inflate(R.layout.copy_team_pop, null);
            }

            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px122);

            // 创建popupWindow
            final PopupWindow popupWindow = new PopupWindow(customView, pop_width, pop_hight);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 关闭弹框
                    popupWindow.dismiss();

                    // 删除副键
                    removeCopyKey(view);
                }
            });
            // 设置popWindow的显示和消失动画
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing by any route re-enables long-press popups.
                    canShowPopup = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable dw = new ColorDrawable(-1);
            // On older Android versions, a PopupWindow dismisses on outside touch only if it has a
            // background drawable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置popWindow的焦点，是否可以点击返回键返回弹窗
            popupWindow.setFocusable(false);
            //点击空白处使窗口消失
            popupWindow.setOutsideTouchable(true);
            //刷新状态
            popupWindow.update();
            // 显示popWindow
            if (location[1] < 340){
                // Below the key, y is location[1] + pop_hight; above it (next branch) y is
                // location[1] - pop_hight. Both centre the popup on the key plus 5 px.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 + 5 - pop_width / 2, location[1] + pop_hight);
            }else{
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 + 5 - pop_width / 2, location[1] - pop_hight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 删除副键的浮层
    private void showCopyTeamOverlay(final View view) {
        try {
            //获取坐标
            float X = view.getX();
            float Y = view.getY();
            LogUtils2.logDebug("XXXXX-log-kk","X:"+X+"  Y:"+Y);
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            View customView;
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_team_pop_bottom1, null);
            }else{
                customView= inflater.inflate(R.layout.copy_team_pop1, null);
            }
            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px122);

            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    keyCopyPopContainer.setVisibility(GONE);
                    canShowPopup = true;
                    // 删除副键
                    removeCopyKey(view);
                }
            });
            float popuX = 0;
            float popuY = 0;
            if (location[1] < 340){//显示在下方
                // Below the key, the overlay starts half a key width left of the key's x. Above
                // it, the overlay is centred on the key (next branch).
                popuX =X - view.getWidth()/2;
                popuY =Y+ view.getHeight();
            }else{//显示在上方
                // Example: X 300, key width 100, pop width 230 gives 300 - 115 + 50 = 235.
                popuX = X - pop_width/2 + view.getWidth()/2;
                popuY =Y-pop_hight;
            }
            customView.setX(popuX);
            customView.setY(popuY);
            // Clearing the container first keeps at most one popup in it.
            keyCopyPopContainer.removeAllViews();
            keyCopyPopContainer.addView(customView);
            // A tap on the container outside the popup closes it and re-enables popups.
            keyCopyPopContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    canShowPopup = true;
                    keyCopyPopContainer.setVisibility(GONE);
                }
            });
            keyCopyPopContainer.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCopyPopupOverlay(final View view) {
        try {
            //获取坐标
            float X = view.getX();
            float Y = view.getY();
            LogUtils2.logDebug("XXXXX-log-kk","X:"+X+"  Y:"+Y);
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            //加载pop布局，设置复制 删除的监听事件
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            View customView;
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_pop_bottom1, null);
            }else{
                customView= inflater.inflate(R.layout.copy_pop1, null);
            }


            LinearLayout copyLayout = (LinearLayout) customView.findViewById(R.id.copy);
            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px266);

            copyLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    copyKey(view);
                    // 关闭弹框
                    keyCopyPopContainer.setVisibility(GONE);
                    canShowPopup = true;
                }
            });
            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 关闭弹框
                    keyCopyPopContainer.setVisibility(GONE);
                    canShowPopup = true;
                    // 删除副键
                    if (copiedKeyIds != null && copiedKeyIds.size() > 0) {
                        // If tag + 2000 is in copiedKeyIds, deletion goes through the
                        // DelectCopyKey confirmation, and removeCopyKey runs only from onOk.
                        if (copiedKeyIds.contains((int) (view.getTag()) + 2000)) {
                            //禁止操作
                            setOverlayEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    removeCopyKey(view);
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }
                            });
                            // While interceptLayout is visible, onLongClick returns early, so no
                            // other popup opens over the confirmation.
                            interceptLayout.setVisibility(VISIBLE);
                            interceptLayout.addView(delectCopyKey);
                            return;
                        }
                    }
                    removeCopyKey(view);
                }
            });
            float popuX = 0;
            float popuY = 0;
            if (location[1] < 340){//显示在下方
                // Both branches centre the popup horizontally on the key; only the vertical side
                // differs.
                popuX = X - pop_width/2 + view.getWidth()/2;
                popuY =Y+ view.getHeight();
            }else{//显示在上方
                popuX = X - pop_width/2 + view.getWidth()/2;
                popuY =Y-pop_hight;
            }
            customView.setX(popuX);
            customView.setY(popuY);
            keyCopyPopContainer.removeAllViews();
            keyCopyPopContainer.addView(customView);
            keyCopyPopContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    canShowPopup = true;
                    keyCopyPopContainer.setVisibility(GONE);
                }
            });
            keyCopyPopContainer.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 弹出复制的pop
     */
    private void showCopyPopupWindow(final View view) {
        try {

            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            //加载pop布局，设置复制 删除的监听事件
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            View customView;
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_pop_bottom, null);
            }else{
                customView= inflater.inflate(R.layout.copy_pop, null);
            }


            LinearLayout copyLayout = (LinearLayout) customView.findViewById(R.id.copy);
            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px266);

            // 创建popupWindow
            final PopupWindow popupWindow = new PopupWindow(customView, pop_width, pop_hight);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            copyLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    copyKey(view);
                    // 关闭弹框
                    popupWindow.dismiss();
                }
            });
            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 关闭弹框
                    popupWindow.dismiss();

                    // 删除副键
                    if (copiedKeyIds != null && copiedKeyIds.size() > 0) {
                        // If this key already has a copy (tag + 4000), deletion asks for
                        // confirmation in DelectCopyKey instead of removing at once.
                        if (copiedKeyIds.contains((int) (view.getTag()) + 4000)) {
                            //禁止操作
                            setOverlayEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    removeCopyKey(view);
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }
                            });
                            interceptLayout.setVisibility(VISIBLE);
                            interceptLayout.addView(delectCopyKey);
                            // Returning here leaves removal to onOk; onClose only closes the
                            // overlay and keeps the key.
                            return;
                        }
                    }
                    removeCopyKey(view);
                }
            });
            // With clipping off, the popup may extend past the screen edge for keys near the
            // border.
            popupWindow.setClippingEnabled(false);
            // 设置popWindow的显示和消失动画
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canShowPopup = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable dw = new ColorDrawable(-1);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置popWindow的焦点，是否可以点击返回键返回弹窗
            popupWindow.setFocusable(false);
            //点击空白处使窗口消失
            popupWindow.setOutsideTouchable(true);
            //刷新状态
            popupWindow.update();
            // 显示popWindow
            if (location[1] < 340){
                // For the bottom layout the popup drops only half its height minus px5 below the
                // key's top.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - pop_width / 2, location[1] + pop_hight / 2 - getResources().getDimensionPixelOffset(R.dimen.px5));
            }else{
                // Example above the key: location (400, 600), key width 100, pop 230x266 gives x
                // 400 + 50 - 115 = 335, y 600 - 266 = 334.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - pop_width / 2, location[1] - pop_hight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copy a key.
     */
    private void copyKey(View view) {
        // The tag is the boxed key id, which matches the Integer keys of keyCodeToName. A missing
        // or empty name gets the keys_copy_3 tip and nothing is copied.
        String keyName = KeyboardTemptateAdapterView.keyCodeToName.get(view.getTag());
        if (TextUtils.isEmpty(keyName)) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_3));
            return;
        }

        if (keyName.equals("Key_Mouse_Move") ||
                keyName.equals("Key_Keyboard_Dir") ||
                keyName.equals("Key_Keyboard_Temp") || keyName.equals("Key_Mouse_Rocker")
        ) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_2));
            return;
        }

        // Copy names are the source name plus "copy", so this refuses to copy a copy.
        if (keyName.contains("copy")) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_3));
            return;
        }

        int keyCode = (int) view.getTag();
        KeyBoardDragView dragView = dragViews.get(keyCode);
        // The copy is placed at the key's horizontal centre, a quarter of its height down. The
        // halves use integer division before widening. Example: left 100, width 81 gives X 140;
        // top 200, height 80 gives Y 220.
        float X = dragView.getLeft() + dragView.getWidth() / 2;
        float Y = dragView.getTop() + dragView.getHeight() / 4;

        int copyKey = 4000 + keyCode;
        String copyKeyName = keyName + "copy";

        // Each key can have only one copy. A second request shows keys_copy_4 and changes nothing.
        if (copiedKeyIds.contains(copyKey)) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_4));
            return;
        }

        // All refusals come before any state changes, so a refused copy leaves keyPositions,
        // dataCache and copiedKeyIds untouched.
        if (keyName.contains("_MULTI")) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_5));
            return;
        }

        KeyMappingData.Position position = new KeyMappingData.Position(X, Y);
        keyPositions.put(copyKey, position);
        KeyMappingData.CopyNormalKey key = new KeyMappingData.CopyNormalKey();
        // A new copy starts in key mode 1 with zero series clicks, whatever the source key is set
        // to.
        key.setKeyMode(1);
        key.setKeyName(copyKeyName);
        key.setSeriesClickTimes(0);
        dataCache.put(copyKeyName, key);
        copiedKeyIds.add(copyKey);
        // These four key codes reuse the source key's own bitmap. Every other key gets the generic
        // key_temp image with its display name as the label.
        if (keyCode == 9007
                || keyCode == 9006
                || keyCode == 9018
                || keyCode == 9019) {
            placeDragView(copyKey, keyBitmaps.get(keyCode), (int) X, (int) Y, null);
        } else {
            placeDragView(copyKey, BitmapUtils.loadBitmapRes(R.mipmap.key_temp), (int) X, (int) Y, null);
            dragViews.get(copyKey).setKeyLabel(getKeyDisplayName(keyName));
        }
        dragViews.get(copyKey).setCopyVisible(true);
        dragViews.get(copyKey).setVisibility(View.VISIBLE);
    }

    //长摁监听
    @Override
    public boolean onLongClick(View v) {
        // The tip is shown before the early returns, so it appears even when no popup opens.
        showLongPressTip((int) v.getTag());
        if (interceptLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        // Key 9009 gets only its long-press tip, never the copy/delete popup.
        if ((int) (v.getTag()) == 9009) {
            return true;
        }
        // canShowPopup stays false until the popup is dismissed or one of its actions runs.
        canShowPopup = false;
        // Low-version K1 with K1 direction gets the delete-only variants. Otherwise the
        // copy-and-delete variants are used. When AppState.deviceModel matches the device model,
        // the popup is an in-layout overlay rather than a PopupWindow.
        if (BluetoothDeviceUtils.isK1Dir() && BluetoothDeviceUtils.isLowVersionK1W1()) {
            if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                showCopyTeamOverlay(v);
            } else {
                showCopyTeamPopupWindow(v);
            }
        } else {
            if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                showCopyPopupOverlay(v);
            } else {
                showCopyPopupWindow(v);
            }
        }
        return true;
    }

    private void showLongPressTip(int keyCode) {
        switch (keyCode) {
            case 9005:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_1));
                break;
            case 9006:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_2));
                break;
            case 9007:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_3));
                break;
            case 9008:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_5));
                break;
            case 9009:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_6));
                break;
            case 9010:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_4));
                break;
            default:
                break;
        }
    }

    private void hideHints() {
        hintImage.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    @Override
    public void onDown(View v) {
        try {
            // If indexOfKeyCode gives -1, downKeyValid keeps its previous value. Otherwise the
            // flag is true only when dataCache holds an entry under that keyNames name.
            int index = indexOfKeyCode((int) v.getTag());
            if (index != -1) {
                String keyName = keyNames[index];
                if (dataCache != null && dataCache.get(keyName) == null) {
                    downKeyValid = false;
                } else {
                    downKeyValid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ActionCallback {
        void onAction();
    }


    private class DragViewRunnable implements Runnable {
        private ImageView target;
        private int keyCode;

        public DragViewRunnable(ImageView target, int keyCode) {
            this.target = target;
            this.keyCode = keyCode;
        }

        @Override
        public void run() {
            // Resets the matrix on the target while it is visible, otherwise on the drag view
            // stored under keyCode.
            if (target.getVisibility() == View.VISIBLE) {
                applyMatrix(target, identityMatrix);
            } else {
                applyMatrix(dragViews.get(keyCode).getDragView(), identityMatrix);
            }
        }
    }

    /**
     * WebView js 调用native
     */
    public class WebViewBridge {

        @JavascriptInterface
        public void closeWebView() {
            // JavascriptInterface methods are called on a WebView background thread, so the view
            // change is posted to the main thread.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setWebViewVisible(false, null);
                }
            });
        }
    }
}
