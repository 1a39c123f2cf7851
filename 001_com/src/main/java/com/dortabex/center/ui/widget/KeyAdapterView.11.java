package com.dortabex.center.ui.widget;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.FpsModeManager;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.DrawableBitmapUtils;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {

    private int pressedIndex;
    public boolean autoRepeat = true;
    private int mode;                               //当前事件模式
    private int loadMode;
    private KeyMappingData.KeyTemplate currentTemplate;
    private Gson gson = new Gson();
    private List<String> addedKeyNames = new ArrayList<>();
    private Map<String, Integer> comboCodeMap = new HashMap<>();
    private List<String> pendingKeyNames = new ArrayList<>();
    private List<Integer> copiedKeyCodes = new ArrayList<>();
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchMap = new HashMap<>();
    public KeyMappingData.KeyTemplate keyTemplate;
    public ImageView keyImage;
    private Drawable bgSelected;
    private Drawable bgNormal;
    private InterceptLinearLayout interceptLinear;
    private RelativeLayout combinationButton;
    private float xScale;
    public ImageView modeIcon,settingIcon,layerIcon,helpIcon;
    private RelativeLayout bottomLayout2;
    private TextView bannerTextB;
    private TextView countLabelC;
    private LinearLayout listLayout;
    private LinearLayout layoutKeyMode;
    private LinearLayout layoutKeyboard;
    private RelativeLayout layoutSwitch;
    private RelativeLayout layoutThree;
    private RelativeLayout layoutSecond;
    private RelativeLayout layoutPanel;
    private RelativeLayout distinguishRegion;
    private RelativeLayout collimatorLayout;
    private RelativeLayout centerLayout;
    private InterceptFrameLayout dragContainer;
    private InterceptFrameLayout interceptLayer;
    private InterceptFrameLayout overlayLayer;
    private ImageView arrowImage;

    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();
    public int currentLayer = 1;       //当前展示的层数
    private int alpha = 100;
    private int alphaMax = 100;
    private int currentAlpha;
    /**
     * The chained assignment sets both defaultAlpha and currentAlpha to alphaMax (100), which is
     * already set because field initializers run in order.
     */
    private int defaultAlpha = currentAlpha = alphaMax;

    private static class KeyBinding {
        private int index;
        private int row;
        private int column;
        private int span;
        private int[] extras;

        /**
         * index is not set by either constructor and stays 0, and extras stays null with this
         * constructor.
         */
        public KeyBinding(int row, int column, int span) {
            this.row = row;
            this.column = column;
            this.span = span;
        }

        public KeyBinding(int row, int column, int span, int[] extras) {
            this.row = row;
            this.column = column;
            this.span = span;
            this.extras = extras;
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

    interface SlotCallback {
        void onSlotChanged(KeyBinding keyBinding, int code);
    }

    private String currentTemplateKey;
    private boolean firstLoad = true;

    public void showLayoutKeyboard()
    {
        centerLayout.setVisibility(VISIBLE);
        listLayout.setBackground(bgNormal);
        layoutKeyboard.setBackground(null);
        layoutKeyMode.setBackground(null);
        layoutThree.setVisibility(INVISIBLE);
        layoutSecond.setVisibility(INVISIBLE);
        // The selected tab is stored per template under currentTemplateKey + "table": 1 for
        // keyboard, 2 for mouse. A null key is stored as "nulltable".
        PreferenceManager.getInstance().putInt(currentTemplateKey + "table" , 1);
    }

    public void showLayoutMouse()
    {
        layoutThree.setVisibility(VISIBLE);
        layoutKeyboard.setBackground(bgSelected);
        layoutKeyMode.setBackground(null);
        listLayout.setBackground(null);
        centerLayout.setVisibility(INVISIBLE);
        layoutSecond.setVisibility(INVISIBLE);
        PreferenceManager.getInstance().putInt(currentTemplateKey + "table" , 2);
    }

    private void showTipShort(String text) {
        // Appending "" turns a null text into the string "null". A hide posted by an earlier call
        // still runs, so a tip shown again within 1500 ms can disappear early.
        bannerTextB.setText(text + "");
        bannerTextB.setVisibility(View.VISIBLE);
        postDelayed((Runnable) () -> bannerTextB.setVisibility(View.GONE), 1500);
    }

    private void showTipLong(String text) {
        this.bannerTextB.setText(text + "");
        this.bannerTextB.setVisibility(View.VISIBLE);
        postDelayed((Runnable) () -> bannerTextB.setVisibility(View.GONE), 2000);
    }

    private void showTipBottom(String text) {
        countLabelC.setText(text + "");
        countLabelC.setVisibility(View.VISIBLE);
        postDelayed((Runnable) () -> countLabelC.setVisibility(View.GONE), 1500);
    }

    /**
     * The flag is flipped first, so every check below sees the new state. Collapsing also hides
     * the collimator layout, and expanding shows it again through refreshThirdLayout.
     */
    private void toggleExpand() {
        autoRepeat = !autoRepeat;

        if (autoRepeat) {
            RotateAnimation rotateAnimation = new RotateAnimation(180f, 0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            // FillAfter keeps the arrow at its end angle, 0° when expanded and 180° when
            // collapsed, after the 300 ms rotation.
            rotateAnimation.setFillAfter(true);
            bottomLayout2.setVisibility(View.VISIBLE);
            interceptLinear.setVisibility(View.VISIBLE);
            layoutPanel.setVisibility(View.VISIBLE);

            updateSwitchLayout(autoRepeat);
            refreshThirdLayout();
            arrowImage.startAnimation(rotateAnimation);

            if (hasCopyKeyMode14() && DeviceUtils.supportsCombination() && FpsModeManager.getInstance().isEnabled()) {
                distinguishRegion.setVisibility(View.VISIBLE);
                combinationButton.setVisibility(View.VISIBLE);

                // The combination guide appears only once the first-enter preference has been
                // stored as false; while it is missing it reads as true.
                boolean isFirst = PreferenceManager.getInstance().getBoolean("key_is_first_enter_key_adapter_view",true);
                if (!isFirst) {
                    showCombinationGuide();
                }
            }else {
                distinguishRegion.setVisibility(View.GONE);
                combinationButton.setVisibility(View.GONE);
            }
        } else {
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            bottomLayout2.setVisibility(View.GONE);
            layoutPanel.setVisibility(View.GONE);
            interceptLinear.setVisibility(View.GONE);
            arrowImage.startAnimation(rotateAnimation);
            distinguishRegion.setVisibility(View.GONE);
            combinationButton.setVisibility(View.GONE);
            collimatorLayout.setVisibility(GONE);
            updateSwitchLayout(autoRepeat);
        }
    }

    private void updateSwitchLayout(boolean visible) {
        // The switch is visible only when stay-vision is supported and the panel is expanded. Its
        // background still follows the stored switch state even while it is hidden.
        if (com.dortabex.center.ui.inject.CalibrationManager.getInstance().isStayVisionSupported() && visible) {
            layoutSwitch.setVisibility(VISIBLE);
        } else {
            layoutSwitch.setVisibility(GONE);
        }

        boolean switchStatus = PreferenceManager.getInstance().getBoolean("wzry_stayvision_switch", false);
        if (switchStatus) {
            layoutSwitch.setBackgroundResource(R.drawable.bg_solid_ff9601_r35);
        } else {
            layoutSwitch.setBackgroundResource(R.drawable.bg_solid_7f7f7f_r35);
        }
    }

    public void resetKeys() {
        setRockerDirectionVisible("ROCKET_L", View.VISIBLE);
        setRockerDirectionVisible("ROCKET_R", View.VISIBLE);

        DragView rock1 = dragViews.get(1009);
        if (rock1 != null) {
            decodeAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
            rock1.setVisibility(View.VISIBLE);
            rock1.setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
            rock1.setOutView(true);
        }

        DragView rock2 = dragViews.get(1015);
        if (rock2 != null) {
            decodeAndCacheBitmap(R.mipmap.key_rocker_r_big, 1015);
            rock2.setVisibility(View.VISIBLE);
            rock2.setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
            rock2.setOutView(true);
        }

        // Position and key data maps are cleared and alpha, layer and transparency go back to
        // their defaults before layoutKeys, so the layout is rebuilt from a clean state.
        positionMap.clear();
        keyDataMap.clear();
        defaultAlpha = alphaMax;
        currentAlpha = defaultAlpha;
        currentLayer = 1;
        alpha = 100;

        layoutKeys();

        for (String key : addedKeyNames) {
            updateViewVisibility(comboCodeMap.get(key), false);
        }

        for (String key : pendingKeyNames) {
            updateViewVisibility(comboCodeMap.get(key), false);
        }

        // Copied keys are only removed from dragViews here, and the copy list is then emptied.
        for (Integer code : copiedKeyCodes) {
            DragView dragView = dragViews.get(code);
            dragViews.remove(code);
        }

        copiedKeyCodes.clear();

        for (Map.Entry<String, List<FpsVirtualSwitchView>> listEntry : fpsSwitchMap.entrySet()) {
            List<FpsVirtualSwitchView> switchViews = listEntry.getValue();
            for (FpsVirtualSwitchView switchView : switchViews) {
            }
        }
        fpsSwitchMap.clear();

        loadTeamViews();

        // Each remaining key name gets its preference set to true and its indicator hidden. Views
        // without a key name keep their preference unchanged.
        for (int i = 0; i < dragViews.size(); i++) {
            int slotId = dragViews.keyAt(i);
            DragView dragView = dragViews.get(slotId);
            if (dragView != null) {
                String keyName = dragView.getKeyName();
                if (!TextUtils.isEmpty(keyName)) {
                    PreferenceManager.getInstance().putBoolean(keyName, true);
                }
                dragView.showIndicator(false, R.mipmap.triangle_down);
            }
        }

        centerLayout.setVisibility(View.VISIBLE);
    }

    public void setTemplate(KeyMappingData.KeyTemplate keyTemplate, boolean isTextShow, boolean isWrite, int pressedIndex) {
        setTemplate(keyTemplate, isTextShow, isWrite, pressedIndex, 0);
    }

    /**
     * The five-argument form stores loadMode, template and pressedIndex and resets the direction
     * views before the null check, so a null template still clears that state and then returns.
     * The four-argument form passes loadMode 0, which is the only value that saves the template to
     * the last-template file below.
     */
    public void setTemplate(KeyMappingData.KeyTemplate template, boolean isTextShow, boolean isWrite, int pressedIndex, int loadMode) {
        this.loadMode = loadMode;
        this.currentTemplate = template;
        this.pressedIndex = pressedIndex;
        this.initDirectionViews();
        if (template == null) {
            return;
        }
        // From here on the local template may be the converted one; keyTemplate gets that
        // converted object, while currentTemplate keeps the object that was passed in.
        if (DeviceUtils.needsTemplateConversion()) {
            template = ResourceUtils.convertTemplate(template);
        }
        this.keyTemplate = template;
        positionMap.clear();
        for (String key : addedKeyNames) {
            updateViewVisibility(comboCodeMap.get(key), false);
        }
        if (pendingKeyNames != null && pendingKeyNames.size() > 0) {
            for (String key : pendingKeyNames) {
                updateViewVisibility(comboCodeMap.get(key), false);
            }
            pendingKeyNames.clear();
        }

        // delayTime changes only when the matching recommend map has an entry for
        // currentTemplateKey. Otherwise, and in any other mode, the value from the previous
        // template is carried into template.setDelayed below.
        if (mode == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                int delayTimeTmp = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey).getDelayed();
                delayTime = delayTimeTmp;
            }
        } else if (mode == 1
                || mode == 3) {
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                int delayTimeTmp = InjectKeyManager.recommendMappings.get(currentTemplateKey).getDelayed();
                delayTime = delayTimeTmp;
            }
        }

        // Copied key views and FPS switch views from the last template are taken out of
        // dragContainer and their maps before the new template is applied, so they do not stay on
        // screen alongside its keys.
        for (Integer integer : copiedKeyCodes) {
            DragView dragView = dragViews.get(integer);
            if (dragView != null) {
                dragContainer.removeView(dragView);
            }

            dragViews.remove(integer);
        }

        copiedKeyCodes.clear();

        for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchMap.entrySet()) {
            List<FpsVirtualSwitchView> swsList = entry.getValue();
            for (FpsVirtualSwitchView switchView : swsList) {
                dragContainer.removeView(switchView);
            }
        }
        fpsSwitchMap.clear();

        template.setDelayed(delayTime);
        template.setPackageName(currentTemplateKey);
        if (isTextShow) {
            applyTemplateWithShow(template, pressedIndex);
        } else {
            applyTemplateSettings(template);
        }
        // updateKeyData must run before refreshFirstLayout at the end, because hasCopyKeyMode14
        // reads the keyDataMap entries it writes. keyDataMap is not cleared here, only in
        // resetKeys, so a name the new template lacks keeps its old entry.
        mapTemplatePositions(template);
        loadTemplate(template);
        layoutKeys();
        updateKeyData(template);
        refreshKeyIndexes();
        if (isWrite) {
            injectManager.sendKeyTemplate(template);
        }
        template.setxScale(xScale);
        template.setyScale(dragOffset);

        List<KeyMappingData.Rocker> rockers = template.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                if (rocker != null) {
                    // A rocker in mode 6 gets its own separated layout, and the matching combined
                    // rocker view (1009 for ROCKET_L, 1015 otherwise) is hidden.
                    if (rocker.getRockerMode() == 6) {
                        layoutRockerSeparation(rocker.rockerType, rocker);

                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(1009) != null) {
                                dragViews.get(1009).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(1015) != null) {
                                dragViews.get(1015).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }

        // Only loadMode 0 saves. Each mode family has its own last-template map and file: mode 4,
        // mode 2, and everything else.
        if (loadMode == 0) {
            if (mode == 4) {
                InjectKeyManager.getInstance().virtualLastTemplates.put(currentTemplateKey, template);
                injectManager.writeMappingFile(InjectKeyManager.getInstance().virtualLastTemplates, "/virtual_inject_key_last.txt");
            } else if (mode == 2) {
                InjectKeyManager.getInstance().singleLastTemplates.put(currentTemplateKey, template);
                injectManager.writeMappingFile(InjectKeyManager.getInstance().singleLastTemplates, "/single_inject_key_last.txt");
            } else {
                InjectKeyManager.getInstance().lastTemplates.put(currentTemplateKey, template);
                injectManager.writeMappingFile(InjectKeyManager.getInstance().lastTemplates, InjectKeyManager.LAST_FILE_PATH);
            }

            // firstLoad is not changed in this class, so as shown the lastTemplate preference is
            // cleared only if firstLoad is set false elsewhere.
            if (!firstLoad) {
                PreferenceManager.getInstance().putString("lastTemplate", "");
            }
        }

        refreshFirstLayout();
        refreshThirdLayout();
    }

    private void refreshThirdLayout() {
        if (InjectKeyManager.getInstance().hasCollimator()) {
            collimatorLayout.setVisibility(VISIBLE);
        } else {
            collimatorLayout.setVisibility(GONE);
        }
    }

    private void refreshFirstLayout() {
        boolean hasCollimator = hasCopyKeyMode14();
        if (autoRepeat) {
            if (hasCollimator && DeviceUtils.supportsCombination() && FpsModeManager.getInstance().isEnabled()) {
                distinguishRegion.setVisibility(View.VISIBLE);
                combinationButton.setVisibility(View.VISIBLE);
                boolean isFirst = PreferenceManager.getInstance().getBoolean("key_is_first_enter_key_adapter_view",true);
                if (!isFirst) {
                    showCombinationGuide();
                }
            }else {
                distinguishRegion.setVisibility(View.GONE);
                combinationButton.setVisibility(View.GONE);
            }
        } else {
            distinguishRegion.setVisibility(View.GONE);
            combinationButton.setVisibility(View.GONE);
        }
    }

    // Checks whether any mapped key, or its copy, is set to key mode 14.
    private boolean hasCopyKeyMode14() {
        boolean result = false;

        // keyNameArray must be at least as long as keyArray. Entries stored under a key name must
        // be MultiFunctionKey and entries under name + "copy" must be CopyNormalKey, or the casts
        // throw. The rocker names are skipped because they hold Rocker objects.
        for (int i = 0; i < keyArray.length; i++) {
            String keyName = keyNameArray[i];
            boolean contains = keyDataMap.containsKey(keyName);
            if (contains && !"ROCKET_L".equals(keyName) && !"ROCKET_R".equals(keyName)) {
                KeyMappingData.MultiFunctionKey keyData = (KeyMappingData.MultiFunctionKey) keyDataMap.get(keyName);
                if (keyData.getKeyMode() == 14) {
                    result = true;
                    break;
                }
            }
        }

        if (!result) {
            for (int i = 0; i < keyArray.length; i++) {
                String keyName = keyNameArray[i];
                boolean contains = keyDataMap.containsKey(keyName + "copy");
                if (contains && !"ROCKET_L".equals(keyName) && !"ROCKET_R".equals(keyName)) {
                    KeyMappingData.CopyNormalKey keyData = (KeyMappingData.CopyNormalKey) keyDataMap.get(keyName + "copy");
                    if (keyData.getKeyMode() == 14) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();

    /**
     * Preconditions: the rocker list must have no null elements and every rocker must have a
     * non-null type, because both are dereferenced without a check.
     */
    private void updateKeyData(KeyMappingData.KeyTemplate template) {
        List<KeyMappingData.Rocker> rockers = template.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                // Mode 0 is rewritten on the template's own rocker object to mode 3 with
                // orientation 1, so the rest of this loop and keyDataMap only ever see the
                // rewritten value.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                if (rocker.getRockerType().equals("ROCKET_L") && dragViews.get(1009) != null) {
                    // In mode 4 the outView flag follows screenRange: 2 sets it, 1 clears it, and
                    // any other value leaves the view's current setting. Mode 3 always sets it.
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(1009).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(1009).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(1009).setOutView(true);
                    }

                    if (rocker.getComposite() == 1) {
                        dragViews.get(1009).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                        dragViews.get(1009).setOutViewImg(R.mipmap.key_l_bg);
                    } else {
                        dragViews.get(1009).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                        dragViews.get(1009).resetOutViewImg();
                    }
                }
                // In mode 2 the right rocker view is not updated at all, but its data is still
                // stored in keyDataMap below.
                if (rocker.getRockerType().equals("ROCKET_R") && dragViews.get(1015) != null && mode != 2) {
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(1015).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(1015).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(1015).setOutView(true);
                    }

                    if (rocker.getComposite() == 1) {
                        dragViews.get(1015).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                        dragViews.get(1015).setOutViewImg(R.mipmap.key_r_bg);
                    } else {
                        dragViews.get(1015).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                        dragViews.get(1015).resetOutViewImg();
                    }
                }
                // The Gson round trip stores a separate copy, so later edits to keyDataMap entries
                // do not change the template's rocker.
                keyDataMap.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }

        List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
        if (normalKeys != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeys) {
                List<KeyMappingData.MultiFunctionKey> list = normalKey.getMultiFunctionKeyList();
                if (list != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : list) {
                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        // Keys without a position get no icon update.
                        if (position != null) {
                            updateMultiIcon(multiFunctionKey.getKeyName(), findKeyCode(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }

        List<KeyMappingData.NormalKey> copyKeys = template.getVirtualKeyList();
        if (copyKeys != null) {
            for (KeyMappingData.NormalKey normalKey : copyKeys) {
                List<KeyMappingData.MultiFunctionKey> list = normalKey.getMultiFunctionKeyList();
                if (list != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : list) {
                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        if (position != null) {
                            updateMultiIcon(multiFunctionKey.getKeyName(), findKeyCode(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }
    }
    private String currentAppName = "";
    private Map<String, Object> keyDataMap = new HashMap<>();
    private int delayTime;
    private float dragOffset;
    private InjectKeyManager injectManager;

    /**
     * The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller's
     * assignment. A missing id throws a NullPointerException when setting the listener.
     */
    public <V> V findViewWithClick(@IdRes int id, OnClickListener l) {
        View view = findViewById(id);
        view.setOnClickListener(l);
        return (V) view;
    }

    public <V> V findView(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * This looks up the view under the given root, not under this view, and stores the tag on it
     * for the touch handler.
     */
    public <V> V findViewWithTouch(@IdRes int id, OnTouchListener l, Integer tag, View root) {
        View view = root.findViewById(id);
        view.setOnTouchListener(l);
        view.setTag(tag);
        return (V) view;
    }

    public static interface ActionListener {
        void onAction();
    }
}
