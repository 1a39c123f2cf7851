package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.CommonConfig;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DrawableUtils2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener,
        DragView.OnDragActionListener {

    public KeyMappingData.KeyTemplate keyTemplate;

    private TemplateDbManager syncManager = new TemplateDbManager();
    public InterceptFrameLayout deleteContainer;
    private TextView tipTextView;
    private TextView hintTextView;
    private RelativeLayout dialogPanel;
    private RelativeLayout actionPanel;
    private InterceptLinearLayout keyPanel;
    private NoScrollView leftScroll;
    private RelativeLayout mainRelativeLayout;
    private RelativeLayout rightPanel;
    private RelativeLayout cloudLayout;
    private RelativeLayout cloudEntry;


    private int alpha = 100;
    private int baseScale = 100;

    private int currentScale = baseScale;
    private View fpsLayout, stayVisionLayout;
    private View mappingAuxiliaryLayout;
    private View displaySwitchOpen, displaySwitchClose;

    public static boolean canInteract = true;

    /**
     * The cast is unchecked, so a wrong target type fails with a ClassCastException at the
     * caller's assignment. An id that is not found fails at setOnClickListener.
     */
    public <V> V findClickView(@IdRes int resId, View.OnClickListener onClickListener) {
        View v = findViewById(resId);
        v.setOnClickListener(onClickListener);
        return (V) v;
    }

    public <V> V findView(@IdRes int resId) {
        View v = findViewById(resId);
        return (V) v;
    }

    private InterceptFrameLayout popupContainer;
    private void showCopyPopup(final View view) {
        try {
            // These are coordinates relative to the parent and are used to place the popup, while
            // the above-or-below choice uses the on-screen location instead.
            float viewX = view.getX();
            float viewY = view.getY();
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup goes below the key when the key's top is less than 340 px from the top of
            // the screen, and above it otherwise. The layout is chosen here and the offset is
            // chosen again further down with the same test, so both must change together.
            if (location[1] < 340) {
                popView = mInflater.inflate(R.layout.copy_pop_bottom1, null);

            } else {
                popView = mInflater.inflate(R.layout.copy_pop1, null);

            }
            int widthPopup = this.getResources().getDimensionPixelOffset(R.dimen.px230);
            int heightPopup = this.getResources().getDimensionPixelOffset(R.dimen.px266);
            final LinearLayout mCopy = (LinearLayout) popView.findViewById(R.id.copy);
            final LinearLayout mDelete = (LinearLayout) popView.findViewById(R.id.delect);
            mCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyKey(view);
                    popupContainer.setVisibility(GONE);
                    // canInteract is static and shared by every instance. Each way the popup is
                    // dismissed sets it back to true.
                    canInteract = true;
                }
            });

            mDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(GONE);
                    canInteract = true;
                    // A confirmation is asked for only when this key has a copy. With no copies,
                    // or no copy of this key, it is deleted at once.
                    if (copyKeyIds != null && copyKeyIds.size() > 0) {
                        // copies of a key are stored under the key's tag + 2000
                        if (copyKeyIds.contains((Integer) view.getTag() + 2000)) {
                            // Interception stays on while the confirmation is shown. Both onOk and
                            // onClose turn it off and empty deleteContainer, so neither exit
                            // leaves the overlay behind.
                            setInterceptEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    deleteKey(view);
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(GONE);
                                }
                            });
                            deleteContainer.setVisibility(VISIBLE);
                            deleteContainer.addView(delectCopyKey);
                        } else {
                            deleteKey(view);
                        }
                    } else {
                        deleteKey(view);
                    }

                }
            });
            if (location[1] < 340) {
                // Centres the popup on the key using integer halves. For example, with x 500,
                // popup width 230 and key width 100, the popup starts at 500 - 115 + 50 = 435.
                viewX = viewX - widthPopup / 2 + view.getWidth() / 2;

                viewY = viewY + view.getHeight();
            } else {
                viewX = viewX - widthPopup / 2 + view.getWidth() / 2;
                // Shifts the popup up by its full height so its bottom edge meets the key's top.
                viewY = viewY - heightPopup;
            }
            popView.setX(viewX);
            popView.setY(viewY);
            popupContainer.removeAllViews();
            popupContainer.addView(popView);
            popupContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    canInteract = true;
                    popupContainer.setVisibility(GONE);
                }
            });

            popupContainer.setVisibility(VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();

    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();
    private List<String> addedKeyNames = new ArrayList<>();
    private List<String> keyNameList = new ArrayList<>();
    private List<Integer> copyKeyIds = new ArrayList<>();
    private Map<String, Integer> keyCodeMap = new HashMap<>();
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchViews = new HashMap<>();

    private Gson gson = new Gson();
    private InterceptFrameLayout dragViewContainer;



    public interface ActionCallback {
        void onAction();
    }

    /**
     * Each call posts its own hide without cancelling earlier ones, so a tip shown within 2000 ms
     * of another is hidden when the first timer fires. Concatenating with "" turns a null tip into
     * the text "null".
     */
    private void showTip(String tip) {
        tipTextView.setText("" + tip);
        tipTextView.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tipTextView.setVisibility(GONE);
            }
        }, 2000);
    }

    private void showShortTip(String tip) {
        hintTextView.setText("" + tip);
        hintTextView.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hintTextView.setVisibility(GONE);
            }
        }, 1500);
    }

    private void toggleKeyPanel() {
        // The flag flips first, and the stay-vision and icon updates then read the new value.
        enabled = !enabled;
        if (enabled) {
            dialogPanel.setVisibility(VISIBLE);
            keyPanel.setVisibility(VISIBLE);
            updateStayVision(enabled);
            updateFloatVisibility();
            updateToggleIcon(true);
            // The cloud layout needs all three conditions, the same ones updateCloudVisibility
            // uses for cloudEntry.
            if (hasMode14Key() && BluetoothDeviceUtils.isSpecialSubClass() && AppWhitelist.getInstance().containsCurrentApp()) {
                cloudLayout.setVisibility(VISIBLE);
            } else {
                cloudLayout.setVisibility(GONE);
            }
        } else {
            dialogPanel.setVisibility(GONE);
            keyPanel.setVisibility(GONE);
            updateToggleIcon(false);
            cloudLayout.setVisibility(GONE);
            fpsLayout.setVisibility(GONE);
            updateStayVision(enabled);
        }
    }

    private void updateToggleIcon(boolean opened) {
        if (opened) {
            displaySwitchClose.setVisibility(VISIBLE);
            displaySwitchOpen.setVisibility(GONE);
        } else {
            displaySwitchClose.setVisibility(GONE);
            displaySwitchOpen.setVisibility(VISIBLE);
        }
        refreshAuxVisibility();
    }

    private void updateStayVision(boolean enabled) {
        if (InjectGameManager.getInstance().isStayVisionEnabled() && enabled) {
            stayVisionLayout.setVisibility(VISIBLE);
        } else {
            stayVisionLayout.setVisibility(GONE);
        }
        CommonConfig.getInstance().getBoolean("wzry_stayvision_switch", false);
        refreshAuxVisibility();
    }

    private void refreshAuxVisibility() {
        boolean isSupported = InjectKeyManager.getInstance().isSupported();
        boolean isStayVision = InjectGameManager.getInstance().isStayVisionEnabled();
        // The auxiliary layout depends only on these two flags and not on whether the panel is
        // open.
        if (isStayVision || isSupported) {
            mappingAuxiliaryLayout.setVisibility(VISIBLE);
        } else {
            mappingAuxiliaryLayout.setVisibility(GONE);
        }
    }

    public boolean enabled = true;
    public int layoutMode = 1;

    private int leftRockerRadius = baseScale;
    private String packName = "";
    private String defaultTemplateId = "";

    public void resetKeyLayout() {
        packName = "";
        defaultTemplateId = "";
        setDirectionVisibility("ROCKET_L", 0);
        setDirectionVisibility("ROCKET_R", 0);
        // The views under 1009 and 1015 are the ones this class pairs with ROCKET_L and ROCKET_R
        // images. Resetting restores their default bitmaps and turns their out-view on.
        DragView dragViewl = dragViews.get(1009);
        if (dragViewl != null) {
            loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
            dragViewl.setVisibility(VISIBLE);
            dragViewl.setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
            dragViewl.setOutView(true);
        }
        DragView dragViewr = dragViews.get(1015);
        if (dragViewr != null) {
            loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
            dragViewr.setVisibility(VISIBLE);
            dragViewr.setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
            dragViewr.setOutView(true);
        }
        positionMap.clear();
        keyMap.clear();
        layoutMode = 1;
        alpha = 100;
        // Scale and left rocker radius both go back to baseScale (100).
        currentScale = leftRockerRadius = baseScale;
        refreshKeyViews();
        for (String key : addedKeyNames) {
            setKeyVisibility(keyCodeMap.get(key), false);
        }
        for (String key : keyNameList) {
            setKeyVisibility(keyCodeMap.get(key), false);
        }
        // The copy ids are still read here before the list is cleared below.
        for (Integer id : copyKeyIds) {
            DragView dragView = dragViews.get(id);
            setKeyVisibility(id, false);
            dragViews.remove(id);
        }
        copyKeyIds.clear();
        for (Map.Entry<String, List<FpsVirtualSwitchView>> mListEntry : fpsSwitchViews.entrySet()) {
            List<FpsVirtualSwitchView> views = mListEntry.getValue();
            for (FpsVirtualSwitchView view : views) {

            }
        }
        fpsSwitchViews.clear();
        rebuildDirectionViews();
        // After the reset, every remaining drag view's key name is stored as true in CommonConfig
        // and its indicator is reset.
        for (int i = 0; i < dragViews.size(); i++) {
            int key = dragViews.keyAt(i);
            DragView dragView = dragViews.get(key);
            if (dragView != null) {
                String keyName = dragView.getKeyName();
                if (!TextUtils.isEmpty(keyName)) {
                    CommonConfig.getInstance().putBoolean(keyName, true);
                }
                dragView.setIndicator(false, R.mipmap.triangle_down);
            }
        }
    }

    /**
     * 适配按键模板
     */
    public void loadKeyTemplate(
            KeyMappingData.KeyTemplate keyTemplate, boolean isGiven, boolean auto, int animal) {
        // This entry point always passes isNormalConfig as true, so every template loaded through
        // it is saved.
        applyKeyTemplate(keyTemplate, isGiven, auto, animal, true);
    }

    private int pendingIndex;
    private int delayTime;

    /**
     * 适配按键模板
     */
    public void applyKeyTemplate(
            KeyMappingData.KeyTemplate keyTemplate,
            boolean isGiven,
            boolean auto,
            int animal,
            boolean isNormalConfig) {
        pendingIndex = animal;
        LogUtils2.logDebug("MyCloudKeyTemplateView-useKeyTemplate-log", "templateName : " + new Gson().toJson(keyTemplate));
        // The views are reset before the null check, so a null template clears the views but
        // leaves keyTemplate and the saved template untouched.
        resetTemplateViews();
        if (keyTemplate != null) {
            // Unsupported keys are stripped before the template is stored in the field or used
            // anywhere below.
            if (BluetoothDeviceUtils.isDirectionMode()) {
                keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
            }
            this.keyTemplate = keyTemplate;
            positionMap.clear();
            for (String key : addedKeyNames) {
                setKeyVisibility(keyCodeMap.get(key), false);
            }
            if (keyNameList != null && keyNameList.size() > 0) {
                for (String key : keyNameList) {
                    setKeyVisibility(keyCodeMap.get(key), false);
                }
                keyNameList.clear();
            }
            // delayTime is a field and is updated only when a recommended mapping exists for
            // packageName. Otherwise it keeps the value from an earlier call, and mappingMode 4
            // never looks one up.
            if (mappingMode == 2) {
                if (InjectKeyManager.singleRecommendMappings.get(packageName) != null) {
                    delayTime = InjectKeyManager.singleRecommendMappings.get(packageName).getDelayed();
                }
            } else if (mappingMode == 1 || mappingMode == 3) {
                if (InjectKeyManager.recommendMappings.get(packageName) != null) {
                    delayTime = InjectKeyManager.recommendMappings.get(packageName).getDelayed();
                }
            }
            // Copy views are removed both from the container and from dragViews before the new
            // template's keys are loaded.
            for (Integer id : copyKeyIds) {
                DragView dragView = dragViews.get(id);
                if (dragView != null) {
                    dragViewContainer.removeView(dragView);
                }
                dragViews.remove(id);
            }
            copyKeyIds.clear();
            for (Map.Entry<String, List<FpsVirtualSwitchView>> mListEntry : fpsSwitchViews.entrySet()) {
                List<FpsVirtualSwitchView> views = mListEntry.getValue();
                for (FpsVirtualSwitchView view : views) {
                    dragViewContainer.removeView(view);
                }
            }
            fpsSwitchViews.clear();
            // The delay and package are written onto the template before settings are applied and
            // before it is saved.
            keyTemplate.setDelayed(delayTime);
            keyTemplate.setPackageName(packageName);
            // Only a given template takes the state-aware path that receives animal.
            if (isGiven) {
                applyTemplateSettingsWithState(keyTemplate, animal);
            } else {
                applyTemplateSettings(keyTemplate);
            }
            cachePositions(keyTemplate);
            loadTemplateKeys(keyTemplate);
            refreshKeyViews();
            setC(keyTemplate);
            refreshTemplateViews();
            // The callback runs before xScale and yScale are written onto the template below.
            if (auto) {
                templateCallback.onTemplateApplied(keyTemplate);
            }
            keyTemplate.setxScale(xScale);
            keyTemplate.setyScale(yScale);
            List<KeyMappingData.Rocker> rockerList = keyTemplate.getRockerList();
            if (rockerList != null) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    // A mode-6 rocker is laid out separately, and its standard drag view is made
                    // INVISIBLE rather than GONE. Any rocker type other than ROCKET_L hides the
                    // view under 1015.
                    if (rocker != null && rocker.getRockerMode() == 6) {
                        layoutSeparatedRocker(rocker.rockerType, rocker);
                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(1009) != null) {
                                dragViews.get(1009).setVisibility(INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(1015) != null) {
                                dragViews.get(1015).setVisibility(INVISIBLE);
                            }
                        }
                    }
                }
            }
            // The delay passed to saveLastTemplate is 2000 for mappingMode 4, 1000 for mode 2 and
            // 4000 for every other mode. Nothing is saved when isNormalConfig is false.
            if (isNormalConfig) {
                int saveDelay;
                if (mappingMode == 4) {
                    saveDelay = 2000;
                } else if (mappingMode == 2) {
                    saveDelay = 1000;
                } else {
                    saveDelay = 4000;
                }
                syncManager.saveLastTemplate(packageName, keyTemplate, saveDelay);
            }
            updateCloudVisibility();
            updateFloatVisibility();
        }

    }

    private void updateFloatVisibility() {
        if (InjectKeyManager.getInstance().isSupported()) {
            fpsLayout.setVisibility(View.VISIBLE);
        } else {
            fpsLayout.setVisibility(View.GONE);
        }
    }

    private void updateCloudVisibility() {
        if (hasMode14Key() && BluetoothDeviceUtils.isSpecialSubClass() && AppWhitelist.getInstance().containsCurrentApp()) {
            cloudEntry.setVisibility(View.VISIBLE);
        } else {
            cloudEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Rockers are excluded because keyMap holds them as Rocker objects. Every other entry found by
     * a name in keyNames is cast to MultiFunctionKey, and every "copy" entry is cast to
     * CopyNormalKey, so keyMap must hold those types under those names.
     */
    private boolean hasMode14Key() {
        // The loop is bounded by keyIds but indexes keyNames, so keyNames must be at least as long
        // as keyIds.
        for (int i = 0; i < keyIds.length; i++) {
            String name = keyNames[i];
            if (keyMap.containsKey(name) && !"ROCKET_L".equals(name) && !"ROCKET_R".equals(name)) {
                if (((KeyMappingData.MultiFunctionKey) keyMap.get(name)).getKeyMode() == 14) {
                    return true;
                }
            }
        }
        for (int i = 0; i < keyIds.length; i++) {
            String name = keyNames[i];
            if (keyMap.containsKey(name + "copy") && !"ROCKET_L".equals(name) && !"ROCKET_R".equals(name)) {
                if (((KeyMappingData.CopyNormalKey) keyMap.get(name + "copy")).getKeyMode() == 14) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setC(KeyMappingData.KeyTemplate bean) {
        List<KeyMappingData.Rocker> rockerList = bean.getRockerList();
        if (rockerList != null) {
            for (KeyMappingData.Rocker rokcet : rockerList) {
                // A rocker with mode 0 is rewritten in the template itself to mode 3 with
                // orientation 1. This happens before the checks below, so it then takes the mode-3
                // branch.
                if (rokcet.getRockerMode() == 0) {
                    rokcet.setRockerMode(3);
                    rokcet.setOrientation(1);
                }
                if (rokcet.getRockerType().equals("ROCKET_L") && dragViews.get(1009) != null) {

                    // Mode 4 with screen range 2 turns the out-view on and mode 4 with range 1
                    // turns it off. Mode 3 always turns it on, and any other combination leaves
                    // the current setting as it is.
                    if (rokcet.getScreenRange() == 2 && rokcet.getRockerMode() == 4) {

                        dragViews.get(1009).setOutView(true);
                    } else if (rokcet.getScreenRange() == 1 && rokcet.getRockerMode() == 4) {

                        dragViews.get(1009).setOutView(false);
                    }
                    if (rokcet.getRockerMode() == 3) {

                        dragViews.get(1009).setOutView(true);
                    }
                    if (rokcet.getComposite() == 1) {

                        dragViews.get(1009).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                        dragViews.get(1009).setOutViewImg(R.mipmap.key_l_bg);
                    } else {

                        dragViews.get(1009).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                        dragViews.get(1009).resetOutViewImg();
                    }

                }
                // When mappingMode is 2 the right rocker's view is not updated, but the rocker is
                // still stored in keyMap below.
                if (rokcet.getRockerType().equals("ROCKET_R") && dragViews.get(1015) != null
                        && mappingMode != 2) {
                    if (rokcet.getScreenRange() == 2 && rokcet.getRockerMode() == 4) {

                        dragViews.get(1015).setOutView(true);
                    } else if (rokcet.getScreenRange() == 1&&rokcet.getRockerMode() == 4) {

                        dragViews.get(1015).setOutView(false);
                    }
                    if (rokcet.getRockerMode() == 3) {

                        dragViews.get(1015).setOutView(true);
                    }
                    if (rokcet.getComposite() == 1) {

                        dragViews.get(1015).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                        dragViews.get(1015).setOutViewImg(R.mipmap.key_r_bg);
                    } else {

                        dragViews.get(1015).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                        dragViews.get(1015).resetOutViewImg();
                    }

                }
                // The rocker is copied through a Gson round trip, so the entry in keyMap is a
                // separate object from the template's rocker. Later edits to either one do not
                // reach the other.
                keyMap.put(rokcet.getRockerType(), gson.fromJson(gson.toJson(rokcet), KeyMappingData.Rocker.class));
            }

        }
        List<KeyMappingData.NormalKey> normalKeyList = bean.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey
                        .getMultiFunctionKeyList();
                if (multiFunctionKeyList != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        // Indicators are updated only for multi-function keys that have a
                        // position.
                        if (multiFunctionKey.getPosition() != null) {
                            updateMultiFunctionIndicator(multiFunctionKey.getKeyName(), getKeyCodeByName(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }
        List<KeyMappingData.NormalKey> virtualKeyList = bean.getVirtualKeyList();
        if (virtualKeyList != null) {
            for (KeyMappingData.NormalKey virtualKey : virtualKeyList) {
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = virtualKey
                        .getMultiFunctionKeyList();
                if (multiFunctionKeyList != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        if (multiFunctionKey.getPosition() != null) {
                            updateMultiFunctionIndicator(multiFunctionKey.getKeyName(), getKeyCodeByName(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }
    }

}
