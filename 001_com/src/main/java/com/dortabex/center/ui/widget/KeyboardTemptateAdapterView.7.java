package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.inject.ConfigManager;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardDirSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingWheelView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseMoveSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseRockerSettingView;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editing overlay for a keyboard template. Each placed key is a KeyBoardDragView whose tag is its
 * Integer key code. Mapping data sits in dataCache under the key name. A copy of a key uses the id
 * of the key it copies plus 4000.
 */
public class KeyboardTemptateAdapterView extends FrameLayout implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener,KeyBoardDragView.DropListener {


    private RecyclerView itemList;
    private KeyboardLibraryView libraryView;
    private RelativeLayout keysRootView;
    private InterceptFrameLayout interceptLayout;
    private InterceptLinearLayout bottomButtonLayout;
    public TextView cancelButton;
    private ImageView deletedImage;
    public boolean keysEnabled;
    public boolean editMode;
    private boolean isEditing;
    private Context appContext;
    public static boolean canShowPopup = true;
    private boolean isLoading;
    public KeyMappingData.KeyTemplate currentKeyTemplate;
    private InterceptFrameLayout dragLayerFront;
    private InterceptFrameLayout dragLayerBack;
    private InterceptRelativeLayout dragLayout;
    /**
     * Static, so it is shared by every instance. It holds the key codes whose saved key mode is 3,
     * with no duplicates.
     */
    public static List<Integer> pendingKeyIds = new ArrayList<>();

    private List<Integer> selectedKeyCodes = new ArrayList<>();
    private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    /**
     * onQuickTap treats a code with no entry here as a copy and looks up the name stored under
     * code - 4000.
     */
    public static Map<Integer,String> keyCodeToName = new HashMap<>();
    /**
     * mapDragKeyCode pairs this array with mouseKeyCodes by index, so both must keep the same
     * length and order.
     */
    private int[] dragKeyCodes = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};

    private int[] mouseKeyCodes = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    /**
     * Indexed by the position findKeyIndex returns in mouseKeyCodes, so entries pair by position.
     * For example, index 3 pairs 9010 with "Key_Keyboard_Dir".
     */
    private String[] keyNames = {"Key_Mouse_Move","Key_Mouse_Left","Key_Mouse_Right","Key_Keyboard_Dir","Key_Mouse_Rocker","Key_Keyboard_Temp","Key_Mouse_Side1","Key_Mouse_Side2"};
    private Map<String,Object> dataCache = new HashMap<>();

    public static Map<Integer,String> boundKeyNames = new HashMap<>();

    public SparseArray<ImageView> keyImageViews = new SparseArray<>();
    public SparseArray<TextView> keyTextViews = new SparseArray<>();
    public SparseArray<KeyBoardDragView> dragViews = new SparseArray<>();
    private Map<Integer,Bitmap> keyBitmaps = new HashMap<>();

    private int alpha = 100;
    private List<View> cachedViews = new ArrayList<>();

    public interface ActionCallback {
        void onAction();
    }
    private List<Integer> copiedKeyIds = new ArrayList<>();
    private RelativeLayout keyAttr;



    /**
     * Read by onUp when no settings panel is open: 1 restores the main layout, 2 restores the
     * library panel.
     */
    private int viewState = 1;


    /**
     * The view's tag must be an Integer key code that has a drag view registered. A key with an
     * empty name returns before any state changes.
     */
    private void removeKeyView(View view){
        Integer keyCode = (Integer) view.getTag();
        KeyBoardDragView dragView = dragViews.get(keyCode);
        String keyName = dragView.getKeyName();
        if (TextUtils.isEmpty(keyName)) {
            return;
        }

        if (!TextUtils.isEmpty(keyName)) {
            DefaultPrefs.getInstance().putBoolean(keyName, true);
        }

        if (dragView.getKeyName().contains("copy")) {
            //需要删除数据列表中的映射值
            copiedKeyIds.remove(keyCode);
            dragLayerFront.removeView(dragView);
            dragLayerBack.removeView(dragView);
            dragView = null;
            dataCache.remove(keyCode);
            dragViews.remove(keyCode);
            boundKeyNames.remove(keyCode);
        }


        // A copy's id is the copied key's id plus 4000, the same offset onQuickTap subtracts.
        // Removing the key also removes its copy and that copy's data.
        if (keyCodeToName.containsKey(keyCode) && copiedKeyIds != null && copiedKeyIds.size() > 0) {
            int backupKeyId = keyCode + 4000;
            if (copiedKeyIds.contains(backupKeyId)) {
                // Integer.valueOf makes this List.remove(Object). Passing a bare int would remove
                // by index instead.
                copiedKeyIds.remove(Integer.valueOf(backupKeyId));
                KeyBoardDragView backupView = dragViews.get(backupKeyId);
                dragLayerFront.removeView(backupView);
                dragLayerBack.removeView(backupView);
                dataCache.remove(backupKeyId);
                dragViews.remove(backupKeyId);
                boundKeyNames.remove(backupKeyId);
            }
        }

        if (dragViews.get(keyCode) != null) {
            dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        }

        // A key outside mouseKeyCodes is discarded outright. A fixed key is moved back onto its
        // library slot and hidden, so its view can be reused.
        if (findKeyIndex(keyCode) == -1) {
            dragLayerFront.removeView(dragView);
            dragLayerBack.removeView(dragView);
            dataCache.remove(keyCodeToName.get(keyCode));
            dragViews.remove(keyCode);
            boundKeyNames.remove(keyCode);
        } else {
            View itemView = keyImageViews.get(resolveKeyCode(keyCode));

            libraryView.getOffsetLeft();
            itemView.getLeft();
            int px = itemView.getWidth() / 2;
            // Default drop point: x at half the item width, y at the item's vertical centre below
            // the library offset. Every branch below replaces x through computeKeyX.
            int py = libraryView.getOffsetTop() + itemView.getTop() + itemView.getHeight() / 2;
            if (keyCode == 9008) {
                px = computeKeyX(keyCode, itemView);
                py = getViewCenterY(itemView);
            } else if (keyCode == 9010) {
                px = computeKeyX(keyCode, itemView);

                //清除联动
                selectedKeyCodes.clear();
            } else if (keyCode == 9009) {
                px = computeKeyX(keyCode, itemView);
                py = getViewCenterY(itemView);

                // Unbinds the names of the linked keys but keeps the selection list itself.
                for (Integer key : selectedKeyCodes) {
                    boundKeyNames.remove(key);
                }
            } else if (keyCode == 9018 || keyCode == 9019) {
                px = computeKeyX(keyCode, itemView);
                py = getViewCenterY(itemView);
            } else {
                px = computeKeyX(keyCode, itemView);
            }

            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

            // Both margins subtract half the width, so the view is centred on (px, py) only when
            // its height equals its width. For example, px 300 with width 80 gives leftMargin 260.
            lp.leftMargin = px  - view.getWidth() / 2;
            lp.topMargin = py - view.getWidth() /2;
            dataCache.remove(keyCodeToName.get(keyCode));
            keyPositions.remove(keyCode);
            view.setLayoutParams(lp);
            setKeyViewVisible(keyCode, false);
        }
        deletedImage.setVisibility(View.GONE);
    }

    /**
     * End of a drag. The panel is restored only when no settings view is open. isLoading was set
     * by onMove, so the first-look guide shows only after an actual move.
     */
    @Override
    public void onUp(View view) {
        editMode = true;
        if(!isEditing) {
            LogUtils2.logDebug("onUp-log", "lastDisplayView : " + viewState);
            switch (viewState) {
                case 1:
                    showMainLayout();
                    break;
                case 2:
                    showLibraryPanel();
                    break;
            }
        }

        int keyCode = (Integer) view.getTag();
        // Letting go of 9010 discards every linked key that still has a bound name.
        if (9010 == keyCode) {
            for (Integer code : selectedKeyCodes) {
                if (boundKeyNames.containsKey(code)) {
                    KeyBoardDragView dragView2 = dragViews.get(code);
                    dragLayerFront.removeView(dragView2);
                    dragLayerBack.removeView(dragView2);
                    String keyName2 = keyCodeToName.get(code);
                    dataCache.remove(keyName2);
                    dragViews.remove(code);
                    boundKeyNames.remove(code);
                }
            }
        }

        hideHints();
        canShowPopup = true;
        if(isLoading){
            showFirstLookGuide();
        }
        isLoading = false;
        // Clears the first-keyboard flag for the current package so it applies only once per
        // package.
        DefaultPrefs.getInstance().putBoolean("fisrt_keyboard"+AppState.selectedTag,false);
    }

    /**
     * Returns the position of keyCode in mouseKeyCodes, or -1 for copies and any other code.
     */
    private int findKeyIndex(int keyCode) {
        for (int i = 0; i < mouseKeyCodes.length; i++) {
            if (mouseKeyCodes[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The tag must be in mouseKeyCodes, because an index of -1 into keyNames throws. Only the
     * direction key and the mouse rocker react. Their data is created on first use.
     */
    @Override
    public void onZoom(View view, int size) {
        int keyIndex = findKeyIndex((Integer) view.getTag());
        String keyName = keyNames[keyIndex];
        if (keyName.equals("Key_Keyboard_Dir")) {
            KeyMappingData.OrientationKey key = (KeyMappingData.OrientationKey) dataCache.get(keyName);
            if (key == null) {
                key = new KeyMappingData.OrientationKey();
                dataCache.put(keyName, key);
            }
            // Halves the size into a radius. For example, 260 gives 130, and 150 gives 75, which
            // is raised to 100.
            int radius = size / 2;
            // keep the radius at 100 or more
            if (radius < 100) {
                radius = 100;
            }
            key.setRadiusSize(radius);
        }
        if (keyName.equals("Key_Mouse_Rocker")) {
            KeyMappingData.MouseRocker rocker = (KeyMappingData.MouseRocker) dataCache.get(keyName);
            if (rocker == null) {
                rocker = new KeyMappingData.MouseRocker();
                dataCache.put(keyName, rocker);
            }
            int radius = size / 2;
            if (radius < 100) {
                radius = 100;
            }
            rocker.setRadiusSize(radius);
        }
    }



    /**
     * Start of a drag. It disables keys, hides the panels and creates default data for the key,
     * except for 9009.
     */
    @Override
    public void onMove(View view) {
        editMode = true;
        keysEnabled = false;
        hideDragLayerIfVisible();
        hideLibraryPanel(true);

        int keyCode = (Integer) view.getTag();

        if(keyCode != 9009) {
            int keyIndex = findKeyIndex(keyCode);
            // A key outside mouseKeyCodes gets the name stored under a null key.
            String keyName = keyIndex == -1 ? keyCodeToName.get(null) : keyNames[keyIndex];
            if (!TextUtils.isEmpty(keyName)) {
                createDefaultKey(keyName);
            }
        }

        isLoading = true;

    }

    /**
     * Applies identityMatrix to the library item while it is visible; otherwise it applies it to
     * the image inside the key's drag view.
     */
    private class DragViewRunnable implements Runnable {

        private ImageView itemView;
        private int keyCode;
        public DragViewRunnable(ImageView iv,int keyCode) {
            this.itemView = iv;
           this.keyCode = keyCode;
        }
        @Override
        public void run() {
            applyColorFilter(itemView.getVisibility() == View.VISIBLE ? itemView : dragViews.get(keyCode).getDragView(),
                    KeyboardTemptateAdapterView.this.identityMatrix);
        }

    }

    /**
     * Records which drag views are visible before toggling them, so a later show restores only
     * those. The list keeps growing until a caller clears it, as showKeysPanel does.
     */
    private void setDragViewsVisible(boolean visible) {

        for(int i = 0 ; i < dragViews.size();i ++) {
            KeyBoardDragView keyBoardDragView = dragViews.get(dragViews.keyAt(i));
            View dragView = keyBoardDragView;
            if(dragView.getVisibility()==View.VISIBLE){
                cachedViews.add(dragView);
            }
        }

        for(View view : cachedViews){
            if(visible){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.INVISIBLE);
            }
        }

        if (visible) {
            showMainLayout();
        } else {
            hideMainLayout();
        }

    }

    private void showKeysPanel() {
        // The views must be restored before cachedViews is cleared, or they would stay hidden.
        setDragViewsVisible(true);
        cachedViews.clear();
        keysRootView.setVisibility(View.VISIBLE);
        showMainLayout();

        dragLayerFront.setVisibility(VISIBLE);
        dragLayerBack.setVisibility(VISIBLE);
        interceptLayout.setVisibility(GONE);
    }

    /**
     * On devices whose model contains "MI 8", x is shifted left by the notch size configured for
     * the current package. Every key placed here uses the bitmap stored under 9009.
     */
    private void placeKeyAt(String keyName, int keyCode, int px, int py) {

        if (DeviceInfo2.getModel().contains("MI 8")) {
            Configuration configuration = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
            if (configuration != null) {
                px -= configuration.getNotchSize();
            }
        }
        placeDragView(keyCode, keyBitmaps.get(Integer.valueOf(9009)), px, py, null);
        dragViews.get(keyCode).setKeyLabel(getKeyLabel(keyName));
        dragViews.get(keyCode).setVisibility(VISIBLE);
    }

    /**
     * Opens the settings panel for a tapped key. There are three cases for the name: a fixed
     * library key, which also moves x/y to the view's centre; another named key; or a copy. The
     * template key opens nothing. Each panel's cancel and confirm restore the hidden keys through
     * showKeysPanel and clear isEditing.
     */
    @Override
    public void onQuickTap(View view,float x,float y){
        isEditing = true;
        keysEnabled=false;
        canShowPopup = true;
        bottomButtonLayout.setVisibility(View.GONE);
        final int keyIndex = findKeyIndex((Integer) view.getTag());
        final int keyCode = (Integer) view.getTag();

        final String keyName;
        Bitmap bitmap;

        if (keyCodeToName.containsKey(keyCode)) {
            if (keyIndex == -1) {
                keyName = boundKeyNames.get(keyCode);
                bitmap = BitmapUtils.getViewBitmap(dragViews.get(keyCode));
            } else {
                keyName = keyNames[keyIndex];
                bitmap = keyBitmaps.get(view.getTag());
                x = view.getLeft() + view.getWidth() / 2;
                y = view.getTop() + view.getHeight() / 2;
            }
        } else {
            // The copy's name is the copied key's name plus "copy", found from its id minus 4000.
            keyName = keyCodeToName.get(keyCode - 4000) + "copy";
            bitmap = BitmapUtils.getViewBitmap(dragViews.get(keyCode));
        }

        if(TextUtils.isEmpty(keyName) || keyName.equals("Key_Keyboard_Temp")){
            return;
        }
        removeFloatingViews();
        dragLayout.setVisibility(View.INVISIBLE);
        interceptLayout.removeAllViews();
        interceptLayout.setVisibility(View.VISIBLE);
        // Hides the visible drag views while the panel is open; showKeysPanel brings back exactly
        // those.
        setDragViewsVisible(false);

        if(keyName.equals("Key_Mouse_Move")){
            KeyMappingData.Mouse mouse = (KeyMappingData.Mouse) dataCache.get(keyName);
            final NewMouseMoveSettingView settingView = new NewMouseMoveSettingView(appContext,keyName,bitmap,mouse,x,y,false);
            settingView.setKeySettingOnclickListener(new NewMouseMoveSettingView.KeySettingListener(){
                @Override
                public void onCancel() {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    isEditing = false;
                    showKeysPanel();
                }

                @Override
                public void onConfirm(KeyMappingData.Mouse data) {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    if(data != null){
                        dataCache.put(keyName,data);
                    }

                    isEditing = false;
                    showKeysPanel();
                }
            });

            interceptLayout.addView(settingView);
        }else if(keyName.equals("Key_Keyboard_Dir")){
            dragViews.get(keyCode).setVisibility(View.VISIBLE);
            final int keyCode2 = keyCode;
            KeyMappingData.OrientationKey data = (KeyMappingData.OrientationKey) dataCache.get(keyName);
            final NewKeyBoardDirSettingView settingView = new NewKeyBoardDirSettingView(appContext,keyName,data,x,y,false);
            settingView.setKeySettingOnclickListener(new NewKeyBoardDirSettingView.DirSettingListener(){

                @Override
                public void onCancel() {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    isEditing = false;
                    showKeysPanel();
                }

                @Override
                public void onValueChanged(int progress) {
                    // A progress of 0 is ignored, so the key keeps its current size.
                    if(progress!=0) {
                        applyKeySize(progress,keyCode2);
                    }
                }

                @Override
                public void onConfirm(KeyMappingData.OrientationKey data) {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    if(data != null) {
                        dataCache.put(keyName, data);
                        // Drops the old linked names before the confirmed direction data binds
                        // keys again.
                        for (Integer selectedKeyCode : selectedKeyCodes) {
                            boundKeyNames.remove(selectedKeyCode);
                        }
                        setDirKeyToHasKeyBoardCode(data);
                    }
                    isEditing = false;
                    showKeysPanel();
                }
            });


            interceptLayout.addView(settingView);
        }else if (keyName.contains("copy")) {
            final int keyCode2 = keyCode;
            final float itemX = x;
            final float itemY = y;
            final Bitmap itemBitmap = bitmap;
            KeyMappingData.CopyNormalKey data = (KeyMappingData.CopyNormalKey) dataCache.get(keyName);
            final NewKeyboardSettingCopyView settingView = new NewKeyboardSettingCopyView(appContext, keyName, bitmap, data, (int) x, (int) y, false);
            settingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {
                    interceptLayout.removeView(settingView);
                    showKeysPanel();
                    placeDragView(keyCode, itemBitmap, (int) itemX, (int) itemY, null);
                    dragViews.get(keyCode2).setVisibility(VISIBLE);
                    updateCopyKeyIndicator(keyName, keyCode2);
                    updateBottomVisibility();
                    isEditing = false;
                }

                @Override
                public void onSave(Object bean) {
                    KeyMappingData.CopyNormalKey copyData = (KeyMappingData.CopyNormalKey) bean;
                    interceptLayout.removeView(settingView);

                    dataCache.put(keyName, copyData);
                    showKeysPanel();
                    placeDragView(keyCode, itemBitmap, (int) itemX, (int) itemY, null);
                    dragViews.get(keyCode2).setVisibility(VISIBLE);
                    updateCopyKeyIndicator(keyName, keyCode2);

                    // Key mode 3 adds the key to pendingKeyIds once; any other mode takes it out.
                    if (copyData.getKeyMode() == 3) {
                        if (!pendingKeyIds.contains(keyCode2)) {
                            pendingKeyIds.add(keyCode2);
                        }
                    } else {
                        // Integer.valueOf is needed so this removes the value, not the element at
                        // that index.
                        pendingKeyIds.remove(Integer.valueOf(keyCode2));
                    }

                    updateBottomVisibility();
                    isEditing = false;
                }
            });

            interceptLayout.addView(settingView);
        }else if(keyName.equals("Key_Mouse_Rocker")){
            KeyMappingData.MouseRocker data = (KeyMappingData.MouseRocker) dataCache.get(keyName);
            final NewMouseRockerSettingView settingView = new NewMouseRockerSettingView(appContext, keyName, bitmap, data, x, y,false);
            settingView.setKeySettingOnclickListener(new NewMouseRockerSettingView.KeySettingListener(){
                @Override
                public void onCloseClick() {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }
                    showKeysPanel();
                    isEditing = false;
                }

                @Override
                public void onRadiusChanged(int progress) {
                    if(progress!=0) {
                        applyKeySize(progress,keyCode);
                    }
                }

                @Override
                public void onConfirm(KeyMappingData.MouseRocker data) {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }
                    if(data != null) {
                        dataCache.put(keyName, data);
                    }
                    showKeysPanel();
                    isEditing = false;
                }
            });

            interceptLayout.addView(settingView);
        }else{
            KeyMappingData.MultiFunctionKey data = (KeyMappingData.MultiFunctionKey) dataCache.get(keyName);
            NewKeySettingView settingOV = null;
            if(keyName.contains("Key_Mouse_Side")) {
                settingOV = new NewKeyboardSettingWheelView(appContext, keyName, bitmap, data, (int) x, (int) y,false);
            }else{
                settingOV = new NewKeyBoardSettingView(appContext, keyName, bitmap, data, (int) x, (int) y,false);
            }
            final NewKeySettingView settingView = settingOV;
            final float itemX = x;
            final float itemY = y;
            settingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {

                    interceptLayout.removeView(settingView);

                    showKeysPanel();

                    // Only keys outside the fixed list are drawn again at the tapped point. Fixed
                    // keys keep their existing view.
                    if (keyIndex == -1) {
                        placeKeyAt(keyName, keyCode, (int) itemX, (int) itemY);
                    }

                    updateMultiKeyIndicator(keyName, keyCode);
                    updateBottomVisibility();
                    isEditing = false;
                }

                @Override
                public void onSave(Object bean) {
                   KeyMappingData.MultiFunctionKey multiData = (KeyMappingData.MultiFunctionKey) bean;

                   interceptLayout.removeView(settingView);

                   dataCache.put(keyName, multiData);
                   showKeysPanel();

                    if (keyIndex == -1) {
                        placeKeyAt(keyName, keyCode, (int) itemX, (int) itemY);
                    }

                    updateMultiKeyIndicator(keyName, keyCode);
                    if (multiData.getKeyMode() == 3) {
                        if (!pendingKeyIds.contains(keyCode)) {
                            pendingKeyIds.add(keyCode);
                        }
                    } else {
                        // Integer.valueOf is needed so this removes the value, not the element at
                        // that index.
                        pendingKeyIds.remove(Integer.valueOf(keyCode));
                    }
                    updateBottomVisibility();
                    isEditing = false;
                }
            });


            interceptLayout.addView(settingView);
        }
    }

    // Applies the color matrix to the image and to its background
    private void applyColorFilter(ImageView iv, float[] identityMatrix) {
        if (iv != null) {
            iv.setDrawingCacheEnabled(true);
            iv.setColorFilter(new ColorMatrixColorFilter(identityMatrix));
            if(iv.getBackground()!=null)
                iv.getBackground().setColorFilter(new ColorMatrixColorFilter(identityMatrix));
        }
    }

    private void hideDragLayerIfVisible() {
        if (dragLayout.getVisibility() == View.VISIBLE) {
            hideMainLayout();
        }
    }


    /**
     * Wraps the superclass state in a Bundle under "instance". onRestoreInstanceState unwraps it
     * and passes any non-Bundle state straight through.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("instance", superState);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("instance");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    public class WebViewBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setWebViewVisible(false, null);
                }
            });
        }
    }

    /**
     * Returns the mouseKeyCodes entry at the same index as keyCode in dragKeyCodes, or -1 when
     * keyCode is not in that array.
     */
    private int mapDragKeyCode(int keyCode) {
        for (int i = 0; i < dragKeyCodes.length; i++) {
            if (keyCode == dragKeyCodes[i]) {
                return mouseKeyCodes[i];
            }
        }
        return -1;
    }

    /**
     * Otto subscriber. An event without a gamepad bean is ignored. Exceptions are printed and
     * never reach the poster. The keyboard and light are applied before the RockerEvent is posted.
     */
    @Subscribe
    public void dispatchGattKeyboardEvent(GattKeyboardEvent event) {
        try {
            final GamepadBean gb = event.getGamepadBean();
            if (gb != null) {
                setKeyBoard(gb);
                setKeyLight(gb);
                BusProvider.post(new RockerEvent(gb));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
