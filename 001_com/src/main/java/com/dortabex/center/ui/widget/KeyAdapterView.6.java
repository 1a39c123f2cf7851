package com.dortabex.center.ui.widget;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.adapter.EditableTagAdapter;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {

    // Identity color matrix
    public final float IDENTITY_MATRIX_2[] = {
            1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 0f,
            1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f
    };

    private String currentAppName = "";
    private boolean betopFound;

    private Context context;

    /**
     * Grid placement of a key; extras is set only by the four-argument constructor and stays null
     * otherwise.
     */
    private static class KeyBinding {
        private int row;
        private int column;
        private int span;
        private int flags;
        private int[] extras;

        public KeyBinding(int row, int column, int span) {
            this.row = row;
            this.column = column;
            this.span = span;
        }

        public KeyBinding(int row, int column, int span, int[] up){
            this.row = row;
            this.column = column;
            this.span = span;
            this.extras = up;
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

    /**
     * Plain holder pairing a key code with its label, icon resource and action.
     */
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

    public interface OnActionListener {
        void onAction();
    }

    private ProgressBar progressBar;

    public ImageView keyImage;
    private ImageView badgeIconB;
    private TextView bannerTextA;
    private int mode, delayTime;

    private InterceptFrameLayout leftFrame, rightFrame, bottomLayer;
    private LinearLayout listLayout;
    private EditableTagAdapter listAdapter;

    DragLinearLayoutPositionInfo positionInfo;
    private DelectView deleteView;

    /**
     * Keyed by key name, or by rocker type for rockers; values are MultiFunctionKey, CopyNormalKey
     * or Rocker objects, so readers must check the type before casting.
     */
    private Map<String, Object> keyDataMap = new HashMap<String, Object>();
    public KeyMappingData.KeyTemplate keyTemplate;
    /**
     * Keyed by view id; ids 1009 and 1015 hold the ROCKET_L and ROCKET_R rocker views used below.
     */
    public SparseArray<DragView> dragViews = new SparseArray<>();
    public InterceptFrameLayout overlayLayout;
    public ImageView iconD;
    public ImageView iconG;
    public ImageView iconI;
    public ImageView iconK;
    public ImageView iconH;

    private InjectKeyManager injectManager;

    /**
     * Overwritten from the template's isShowKeyBtn, or from the caller's setting, whenever
     * template settings are applied.
     */
    public int currentLayer = 1;
    private int alpha = 100;
    private List<String> templateNames = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Key name to the FPS switch views that were added to leftFrame for it; entries must be
     * removed from leftFrame before they are dropped from the map.
     */
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchMap = new HashMap<>();
    private String currentTemplateKey;
    interface SlotCallback {
        void onSlotChanged(KeyBinding binding, int value);
    }

    /**
     * An empty or null name does nothing. While the dialog is up, touches are intercepted and the
     * overlay is visible; both confirm and cancel must undo both, or the view stays blocked.
     */
    private void showDeleteDialog(String srcName) {
        if (TextUtils.isEmpty(srcName)) {
            return;
        }
        this.setInterceptEnabled(true);
        overlayLayout.setVisibility(VISIBLE);
        deleteView = new DelectView(context);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        deleteView.setLayoutParams(params);
        deleteView.setYesOnclickListener(new DelectView.ConfirmListener() {
            @Override
            public void onConfirm() {
                KeyAdapterView.this.setInterceptEnabled(false);
                if (deleteView != null) {
                    overlayLayout.removeView(deleteView);
                }
                overlayLayout.setVisibility(GONE);
                List<KeyMappingData.JoystickTemplate> cList;
                // The mapping table is picked by mode and must match the file written below: 4
                // uses the virtual table, 2 the single table, anything else the custom table. The
                // entry for currentTemplateKey must already exist, because get() is dereferenced
                // directly.
                if (mode == 4) {
                    InjectKeyManager.getInstance();
                    cList = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                } else if (mode == 2) {
                    InjectKeyManager.getInstance();
                    cList = InjectKeyManager.singleCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                } else {
                    InjectKeyManager.getInstance();
                    cList = InjectKeyManager.customMappings.get(currentTemplateKey).getJoystickTemplateList();
                }

                if (cList != null) {
                    Iterator<KeyMappingData.JoystickTemplate> iter = cList.iterator();
                    while (iter.hasNext()) {
                        KeyMappingData.JoystickTemplate next = iter.next();
                        // Only the first template with this name is removed, and
                        // templateNames.remove also drops only the first equal entry.
                        if (srcName.equals(next.getTemplateName())) {
                            iter.remove();
                            break;
                        }
                    }

                    // The name list and adapter are updated only when the table had a template
                    // list.
                    templateNames.remove(srcName);
                    listAdapter.notifyDataSetChanged();
                }

                // Written after the removal so the file no longer holds the deleted template.
                if (mode == 4) {
                    injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
                } else if (mode == 2) {
                    injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
                } else {
                    injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
                }

                syncTemplate( false);
                updateEmptyState();

                showTipShort(ResourceUtils.getString(R.string.key_name_delect_ok));
            }

            @Override
            public void onCancel() {
                KeyAdapterView.this.setInterceptEnabled(false);
                if (deleteView != null) {
                    overlayLayout.removeView(deleteView);
                }
                overlayLayout.setVisibility(GONE);
            }
        });
        overlayLayout.addView(deleteView);
    }


    /**
     * A name already in keyDataMap is left untouched, so existing settings are never reset.
     * keyDataMap is always initialized, so the null check always passes.
     */
    private void createKey(String srcName) {
        if (keyDataMap != null) {
            if (keyDataMap.get(srcName) != null) {
                return;
            } else {
                // The banner is shown only while the badge icon is hidden.
                if (badgeIconB.getVisibility() != View.VISIBLE) {
                    bannerTextA.setVisibility(View.VISIBLE);
                }
                // Rockers get size 250, mode 3 and orientation 1, and their drag view is scaled to
                // 250 under its own id. Any other name becomes a key with mode 1 and zero series
                // clicks.
                if (srcName.equals("ROCKET_L") || srcName.equals("ROCKET_R")) {
                    KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
                    rocker.setRockerSize(250);
                    rocker.setRockerMode(3);
                    rocker.setRockerType(srcName);
                    rocker.setOrientation(1);
                    if (srcName.equals("ROCKET_L")) {
                        applyDragViewScale(250, 1009);
                    } else {
                        applyDragViewScale(250, 1015);
                    }
                    keyDataMap.put(srcName, rocker);
                } else {
                    KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
                    multiFunctionKey.setKeyMode(1);
                    multiFunctionKey.setKeyName(srcName);
                    multiFunctionKey.setSeriesClickTimes(0);
                    keyDataMap.put(srcName, multiFunctionKey);
                }
            }
        }
    }

    private void loadTemplate(KeyMappingData.KeyTemplate template) {
        // Cleared first so keys from the previously loaded template do not survive the switch.
        keyDataMap.clear();

        // 普通按键
        List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                if (normalKey == null) {
                    continue;
                }
                List<KeyMappingData.MultiFunctionKey> multiList = normalKey.getMultiFunctionKeyList();
                if (multiList == null) {
                    continue;
                }
                for (KeyMappingData.MultiFunctionKey functionKey : multiList) {
                    if (functionKey == null) {
                        continue;
                    }

                    // Mode 0 is rewritten to 1 on the template's own object, not only on the copy,
                    // so the template itself changes too.
                    if (functionKey.getKeyMode() == 0) {
                        functionKey.setKeyMode(1);
                    }
                    // The Gson round-trip makes an independent copy, so edits made through
                    // keyDataMap do not touch the template. A later key with the same name
                    // replaces an earlier one.
                    KeyMappingData.MultiFunctionKey copyKey = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                    keyDataMap.put(copyKey.getKeyName(), copyKey);
                    refreshFpsSwitch(copyKey);

                    // When isCopy is 1, getCopyNormalKey must be non-null; the copy is stored
                    // under its own name beside the original.
                    if (functionKey.isCopy() == 1) {
                        KeyMappingData.CopyNormalKey copykey = functionKey.getCopyNormalKey();
                        keyDataMap.put(copykey.getKeyName(), gson.fromJson(gson.toJson(copykey), KeyMappingData.CopyNormalKey.class));
                    }
                }
            }
        }

        // 摇杆
        List<KeyMappingData.Rocker> rockerList = template.getRockerList();
        if (rockerList != null) {
            for (KeyMappingData.Rocker rocker : rockerList) {
                // Mode 0 is treated as unset and gets the same defaults createKey gives a new
                // rocker: mode 3 and orientation 1. Rocker entries and their rocker type must be
                // non-null here.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                // A composite value of 1 selects the key_c_ bitmap variant. The bitmap is cached
                // under the same id that dragViews uses for this rocker.
                if (rocker.getRockerType().equals("ROCKET_L")) {
                    if (rocker.getComposite() == 1) {
                        decodeAndCacheBitmap(R.mipmap.key_c_rocker_l_big, 1009);
                    } else {
                        decodeAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
                    }
                }
                if (rocker.getRockerType().equals("ROCKET_R")) {
                    if (rocker.getComposite() == 1) {
                        decodeAndCacheBitmap(R.mipmap.key_c_rocker_r_big, 1015);
                    } else {
                        decodeAndCacheBitmap(R.mipmap.key_rocker_r_big, 1015);
                    }
                }
                keyDataMap.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }

        // 虚拟按键
        List<KeyMappingData.NormalKey> virtualKeyList = template.getVirtualKeyList();
        // Handled like the normal keys, except that no FPS switch views are rebuilt for virtual
        // keys.
        if (virtualKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : virtualKeyList) {
                if (normalKey == null) {
                    continue;
                }
                List<KeyMappingData.MultiFunctionKey> multiList = normalKey.getMultiFunctionKeyList();
                if (multiList == null) {
                    continue;
                }
                for (KeyMappingData.MultiFunctionKey functionKey : multiList) {
                    if (functionKey == null) {
                        continue;
                    }
                    if (functionKey.getKeyMode() == 0) {
                        functionKey.setKeyMode(1);
                    }
                    KeyMappingData.MultiFunctionKey copyKey = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                    keyDataMap.put(copyKey.getKeyName(), copyKey);
                    if (functionKey.isCopy() == 1) {
                        KeyMappingData.CopyNormalKey copykey = functionKey.getCopyNormalKey();
                        keyDataMap.put(copykey.getKeyName(), gson.fromJson(gson.toJson(copykey), KeyMappingData.CopyNormalKey.class));
                    }
                }
            }
        }
    }

    // 刷新FPS开关
    private void refreshFpsSwitch(KeyMappingData.MultiFunctionKey copyKey) {
        // Any switch views left from an earlier load of this key are removed first, so a reload
        // never stacks duplicate views; after that only mode 12 creates new ones.
        if (!isKeyAvailable(copyKey.getKeyName()))
            return;

        List<FpsVirtualSwitchView> fpsVirtualSwitchViews = fpsSwitchMap.get(copyKey.getKeyName());
        if (fpsVirtualSwitchViews != null) {
            for (FpsVirtualSwitchView switchView : fpsVirtualSwitchViews) {
                leftFrame.removeView(switchView);
            }
            fpsSwitchMap.remove(copyKey.getKeyName());
        }

        if (copyKey.getKeyMode() == 12) {
            KeyMappingData.FpsShoot fpsShoot = copyKey.getFpsShoot();
            if (fpsShoot != null) {
                KeyMappingData.FpsSwitchKey fpsSwitchKeys[][] = fpsShoot.getSwitchKeys();
                if (fpsSwitchKeys == null) {
                    return;
                }

                FpsVirtualSwitchView switchView;
                FrameLayout.LayoutParams layoutParams;
                for (int i = 0; i < fpsSwitchKeys.length; i++) {
                    KeyMappingData.FpsSwitchKey[] levelFpsSwitchKeys = fpsSwitchKeys[i];
                    // Only levels whose first entry has sign "1" and a position get a view; the
                    // remaining entries of the level are passed along but are not used for
                    // placement.
                    if (levelFpsSwitchKeys != null && levelFpsSwitchKeys.length > 0 && "1".equals(levelFpsSwitchKeys[0].getSign()) && levelFpsSwitchKeys[0].getPosition() != null) {
                        // 创建虚拟按键
                        List<FpsVirtualSwitchView> viewList = fpsSwitchMap.get(copyKey.getKeyName());
                        if (viewList == null) {
                            viewList = new ArrayList<>();
                            fpsSwitchMap.put(copyKey.getKeyName(), viewList);
                        }
                        KeyMappingData.Position position = levelFpsSwitchKeys[0].getPosition();
                        switchView = createFpsSwitchView(levelFpsSwitchKeys, i, copyKey.getKeyName());
                        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Decoded only to size the view, then recycled; the background is set from
                        // the resource separately.
                        Bitmap bitmap = decodeSampledBitmap(R.mipmap.fps_small_center_nor);
                        layoutParams.width = bitmap.getWidth();
                        layoutParams.height = bitmap.getHeight();
                        // The stored position is the view's center. For example, x 500 with a
                        // bitmap 80 wide gives a leftMargin of 460.
                        int x = (int) (position.getX() - (layoutParams.width / 2));
                        int y = (int) (position.getY() - (layoutParams.height / 2));
                        layoutParams.leftMargin = x;
                        layoutParams.topMargin = y;
                        switchView.setBackgroundResource(R.mipmap.fps_small_center_nor);
                        viewList.add(switchView);
                        leftFrame.addView(switchView, layoutParams);
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * 显示FPS开关
     */
    private void showFpsSwitches() {
        // These only toggle visibility; the views stay attached to leftFrame.
        if (fpsSwitchMap.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchMap.entrySet()) {
                for (FpsVirtualSwitchView switchView : entry.getValue()) {
                    switchView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideFpsSwitches() {
        if (fpsSwitchMap.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchMap.entrySet()) {
                for (FpsVirtualSwitchView switchView : entry.getValue()) {
                    switchView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lookup order: the last-used template for the mode, then the recommended mapping, then the
     * custom mapping, and as a last resort a request. Modes 1 and 3 share the same tables. Mode 4
     * leaves delayTime and the switch button state unchanged.
     */
    private void loadCurrentTemplate() {
        KeyMappingData.KeyTemplate template = null;
        if (mode == 2) {
            InjectKeyManager.getInstance();
            template = InjectKeyManager.singleLastTemplates.get(currentTemplateKey);
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                delayTime = keyMappingData.getDelayed();
                setSwitchButtonState(keyMappingData.getIsOpeanSmall());
            } else {
                setSwitchButtonState(0);
            }
        } else if (mode == 1 || mode == 3) {
            InjectKeyManager.getInstance();
            template = InjectKeyManager.lastTemplates.get(currentTemplateKey);
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                delayTime = keyMappingData.getDelayed();
                setSwitchButtonState(keyMappingData.getIsOpeanSmall());
            } else {
                setSwitchButtonState(0);
            }
        } else if (mode == 4) {
            InjectKeyManager.getInstance();
            template = InjectKeyManager.virtualLastTemplates.get(currentTemplateKey);
        }

        if (template != null) {
            applyTemplate( template, false, false,0);
        } else {
            if (mode == 1 || mode == 3) {
                if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        // Needs a non-empty joystick list, since get(0) is called without a size
                        // check. A combo value of 0 leaves the team mode unchanged.
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            if (keyMappingData.getCombo() != 0) {
                                setTeamMode(keyMappingData.getCombo());
                            }
                            // For this app name, the template whose handle sign matches is
                            // preferred; the first template is used only while betopFound is still
                            // false.
                            if (currentAppName.equals("BETOP W1 BFM")) {
                                for (KeyMappingData.JoystickTemplate temp : keyMappingData.getJoystickTemplateList()) {
                                    if (temp.getHandlesign() != null) {
                                        if (temp.getHandlesign().equals("BETOP W1 BFM")) {
                                            betopFound = true;
                                            applyTemplate(temp.getKeyTemplate(), false, false,0);
                                            break;
                                        }
                                    }
                                }
                                if (betopFound == false) {
                                    applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                                }
                            } else {
                                applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                            }
                        }
                    }
                } else if (InjectKeyManager.customMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.customMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else {
                    requestKeyMapping(currentTemplateKey);
                }
            }else if (mode == 2) {
                if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            if (keyMappingData.getCombo() != 0) {
                                setTeamMode(keyMappingData.getCombo());
                            }
                            if (currentAppName.equals("BETOP W1 BFM")) {
                                for (KeyMappingData.JoystickTemplate temp : keyMappingData.getJoystickTemplateList()) {
                                    if (temp.getHandlesign() != null) {
                                        if (temp.getHandlesign().equals("BETOP W1 BFM")) {
                                            betopFound = true;
                                            applyTemplate(temp.getKeyTemplate(), false, false,0);
                                            break;
                                        }
                                    }
                                }
                                if (betopFound == false) {
                                    applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                                }
                            } else {
                                applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                            }
                        }
                    }
                } else if (InjectKeyManager.singleCustomMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else {
                    requestKeyMapping(currentTemplateKey);
                }
            } else if(mode == 4){
                if(InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else if (InjectKeyManager.virtualCustomMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            applyTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else {
                    requestKeyMapping(currentTemplateKey);
                }
            }

        }
        // Runs after the template is applied. Rockers in mode 6 are then laid out separately, and
        // the standard rocker view for the same side is hidden. Any type other than ROCKET_L hides
        // view 1015.
        layoutKeys();
        if (keyTemplate != null) {
            List<KeyMappingData.Rocker> rockerList = keyTemplate.getRockerList();
            if (rockerList != null && rockerList.size() > 0) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    if (rocker != null && rocker.getRockerMode() == 6) {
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
    }

    private void applyTemplateSettings(@NonNull KeyMappingData.KeyTemplate keyTemplate) {
        // Despite @NonNull, a null template is checked for and leaves currentLayer and alpha
        // unchanged.
        if (keyTemplate != null) {
            this.currentLayer = keyTemplate.getIsShowKeyBtn();
            this.alpha = keyTemplate.getAlph();
            // Alpha below 10 is treated as unset and replaced with 100: 5 becomes 100, while 10 is
            // kept.
            if (alpha < 10) {
                this.alpha = 100;
            }
        }
    }

    /**
     * Same as applyTemplateSettings, except that the layer comes from the caller instead of the
     * template.
     */
    private void applyTemplateWithShow(@NonNull KeyMappingData.KeyTemplate keyTemplate, int realShowSetting) {
        if (keyTemplate != null) {
            this.currentLayer = realShowSetting;
            this.alpha = keyTemplate.getAlph();
            if (alpha < 10) {
                this.alpha = 100;
            }
        }
    }

}
