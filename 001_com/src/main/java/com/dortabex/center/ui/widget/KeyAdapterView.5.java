package com.dortabex.center.ui.widget;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.UpdateTimeCache;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.listener.ProgressListener;
import com.dortabex.center.ui.adapter.EditableTagAdapter;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.adapter.TemplateTouchCallback;
import com.dortabex.center.ui.inject.CalibrationManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.RomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {
    /**
     * Static, so these names are shared by every instance.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public KeyMappingData.KeyTemplate keyTemplate;
    public TextView nameText;
    public TextView descriptionText;
    public ImageView keyImage;
    public InterceptFrameLayout overlayLayout;
    public boolean dragActive;
    public ImageView iconD;
    public ImageView iconE;
    public ImageView iconF;
    public ImageView iconG;
    public ImageView iconH;
    public ImageView iconI;
    public ImageView iconJ;
    public ImageView iconK;
    public ImageView iconN;
    DragLinearLayoutPositionInfo positionInfo;
    private KeyMappingData.JoystickTemplate currentJoystickTemplate;
    private Context context;
    private String templateName;
    private List<GameAreaBean> gameAreas = new ArrayList<>();
    private TextView hintText;
    private int mode;
    private InterceptRelativeLayout interceptLayout;
    private LinearLayout linearContent;
    private ScrollViewExt scrollView;
    private ImageView arrowDown;
    private ImageView previewIconB;
    private List<String> keyLabelsB = new ArrayList<>();
    private RelativeLayout cardLayoutA;
    private RelativeLayout cardLayoutC;
    private RelativeLayout panelFour;
    private ImageView arrowLeftIcon;
    private InterceptFrameLayout centerFrame;
    /**
     * This is laid out as 4 rows of 5, as in android's ColorMatrix. Each channel keeps a scale of
     * 1.0, while red, green and blue each gain +200 and alpha is unchanged. Applied as a
     * ColorMatrix, a channel value of 30 becomes 230, and any value above 55 is capped at 255.
     */
    public final float[] identityMatrix = new float[]{
            1.0f, 0, 0, 0, 200f,
            0, 1.0f, 0, 0, 200f,
            0, 0, 1.0f, 0, 200f,
            0, 0, 0, 1.0f, 0};
    private ProgressBar progressBar;
    private String currentTemplateKey;
    private InjectKeyManager injectManager;
    private Map<Integer, TextView> tabNameViews = new HashMap<>();
    private Map<Integer, View> tabViews = new HashMap<>();
    private List<String> templateNames = new ArrayList<>();
    private TextView addText;
    private TextView statusText;
    private RecyclerView recyclerView;
    private EditableTagAdapter listAdapter;
    private LinearLayout listLayout;
    private RelativeLayout bottomLayout2;
    private ItemTouchHelper itemTouchHelper;
    private WindowManager windowManager;
    private RenameView renameView;
    private DelectView deleteView;
    private NewAddView newAddView;
    private WindowManager.LayoutParams renameLayoutParams;
    private LoginTip loginTip;

    private void loadTemplateTabs() {
        CalibrationManager calibrationManager = CalibrationManager.getInstance();
        this.gameAreas = calibrationManager.gameAreas;

        // A null list is replaced with an empty one, so later code can read gameAreas without a
        // null check.
        if (gameAreas == null) {// 无数据
            cardLayoutA.setVisibility(View.GONE);
            gameAreas = new ArrayList<>();
        } else {
            // When preview data exists, only the first area's image is shown and the method
            // returns early. No recommend tabs, arrows or saved selection are built in that case.
            if (gameAreas.size() > 0) { // 预览图数据不为空
                panelFour.setVisibility(View.GONE);
                cardLayoutA.setVisibility(View.VISIBLE);

                ImageLoaderUtils.loadRoundedImage(previewIconB, gameAreas.get(0).getRecommend(), 20, R.mipmap.cat_recommend);
                return;
            } else {
                cardLayoutA.setVisibility(View.GONE);
            }
        }

        // 加载按键配置模板数据
        loadRecommendTemplates();

        if (keyLabelsB != null && keyLabelsB.size() > 0) { // 推荐数据不为空
            panelFour.setVisibility(VISIBLE);
            cardLayoutC.setVisibility(View.GONE);
        } else {
            panelFour.setVisibility(View.GONE);
            cardLayoutC.setVisibility(View.VISIBLE);
            showLayoutKeyboard();
            showHintText();
        }

        // Scroll arrows appear only for more than 3 tabs. The listener hides the down arrow at the
        // end and the left arrow at the start.
        if (keyLabelsB.size() > 3) {
            arrowDown.setVisibility(View.VISIBLE);
            arrowLeftIcon.setVisibility(VISIBLE);
            scrollView.setScrollViewListener(new ScrollViewExt.ScrollListener() {
                @Override
                public void onScrollEnd() {
                    arrowDown.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onScrollMiddle() {
                    arrowDown.setVisibility(View.VISIBLE);
                    arrowLeftIcon.setVisibility(VISIBLE);
                }

                @Override
                public void onScrollStart() {
                    arrowLeftIcon.setVisibility(INVISIBLE);
                }
            });
        }

        // Each tab is also stored by index in tabNameViews and tabViews so selection code can find
        // it later.
        for (int i = 0; i < keyLabelsB.size(); i++) { // 视图显示模板列表
            View view = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
            View line = (View) view.findViewById(R.id.line);
            // The last tab hides its divider line.
            if (i == keyLabelsB.size() - 1) {
                line.setVisibility(View.INVISIBLE);
            }
            view.setId(i);
            view.setOnClickListener(tabClickListener);
            TextView tabNameView = (TextView) view.findViewById(R.id.tab_name);
            tabNameView.setText(keyLabelsB.get(i));
            linearContent.addView(view);
            tabNameViews.put(i, tabNameView);
            tabViews.put(i, view);
        }

        // With nothing stored, no tab is highlighted. If several labels share the stored name,
        // each is highlighted and the hint shows the last one's description.
        String lastTemplate = PreferenceManager.getInstance()
                .getString("lastTemplate", "");
        for (int i = 0; i < keyLabelsB.size(); i++) {
            String name = keyLabelsB.get(i);
            if (!TextUtils.isEmpty(lastTemplate) && name.equals(lastTemplate)) { // 选中配置
                View view = tabViews.get(i);
                TextView name_tv = (TextView) view.findViewById(R.id.tab_name);
                name_tv.setTextColor(getResources().getColor(R.color.color_fff61818));
                showHintText();

                KeyMappingData keyMappingData;
                // Mode selects the mapping set throughout this class: 4 uses the virtual maps, 2
                // uses the single maps, and any other value uses the default maps.
                if (mode == 4) {
                    keyMappingData = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                } else if (mode == 2) {
                    keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                } else {
                    keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                }

                // The view id was set to the tab's index in keyLabelsB, and it is used here as an
                // index into the template list. That only holds while labels and templates line up
                // one for one, because loadRecommendTemplates skips null templates and null names.
                // keyMappingData is not null-checked here: a label can only exist when this same
                // map entry was present while the labels were loaded.
                KeyMappingData.JoystickTemplate template = keyMappingData.getJoystickTemplateList().get(view.getId());
                hintText.setText(template.getDescription());
            }
        }
    }

    private void downloadTemplate(String key, KeyMappingData selectedMappingData, KeyMappingData.JoystickTemplate template) { // 下载模板
        CalibrationManager.getInstance().downloadTemplate(key, new ProgressListener() {
            @Override
            public void onResult(String name, String id) {
                // && binds tighter than ||, so the template is applied when either the returned id
                // matches its id or the returned name matches its name. Results for any other
                // template are ignored.
                if ((!TextUtils.isEmpty(template.getTemplateId())) && template.getTemplateId().equals(id) || (!TextUtils.isEmpty(template.getTemplateName())) && template.getTemplateName().equals(name)) {
                    //缓存
                    UpdateTimeCache.getInstance().saveUpdateTime(template.getTemplateName(), template.getModifyTime());
                    // A combo of 0 leaves the current team mode untouched.
                    if (selectedMappingData.getCombo() != 0)
                        setTeamMode(selectedMappingData.getCombo());
                    // Recommended templates clear dragActive, while picking a user template in
                    // initTemplateList sets it. This is the only place the two paths differ in
                    // that flag.
                    dragActive = false;
                    currentJoystickTemplate = template;
                    applyKeyTemplate(template.getKeyTemplate(), true, false, selectedMappingData.getIsShowKeyBtn(), 1);
                    showTipShort(ResourceUtils.getString(R.string.key_use_ok));
                    loadTeamViews();
                    showRecommendTab();
                    templateName = template.getTemplateName();
                    showHintText();
                }
            }

            @Override
            public void onFailure() {
                InjectManager.getInstance().showToast("下载模板失败！");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * This appends to keyLabelsB and never clears it, so a second call repeats every label. Each
     * recommended KeyTemplate is also flagged as a recommend template in place.
     */
    private void loadRecommendTemplates() { // 加载按键配置模板名列表 - 默认推荐列表
        if (mode == 4) {
            if (InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey) != null) { // 虚拟手柄配置
                KeyMappingData keyMappingData = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : keyMappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            keyLabelsB.add(template.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else if (mode == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : keyMappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            keyLabelsB.add(template.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else {
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : keyMappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            keyLabelsB.add(template.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        }
    }

    private void initTemplateList() { // 初始化自定义模板列表
        loadUserTemplates(); // 加载用户自定义模板列表
        updateEmptyState();

        // Names are loaded before the adapter is created because the adapter is given the
        // templateNames list itself.
        listAdapter = new EditableTagAdapter(this, templateNames);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TemplateTouchCallback itemTouchHelperCallback = new TemplateTouchCallback(listAdapter);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        listAdapter.setListener(new EditableTagAdapter.TagActionListener() {

            @Override
            public void onItemClick(View view, final String item) {
                // A user template is passed through adaptKeyTemplate before being applied, unlike
                // the recommend path in downloadTemplate.
                dragActive = true;

                KeyMappingData.KeyTemplate keyTemplate = findKeyTemplate(item);
                InjectKeyManager.getInstance().adaptKeyTemplate(keyTemplate);
                applyKeyTemplate(keyTemplate, false, true, 0);//启用模板

                loadTeamViews();
                showTipShort(ResourceUtils.getString(R.string.key_use_ok));
                showLayoutMouse();
            }

            @Override
            public void onItemDelete(View view, String item) {
                showDeleteDialog(item);
            }

            @Override
            public void onItemRename(View view, String item) {
                showRenameDialog(item);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                if (mode == 4) {
                    Collections.swap(InjectKeyManager.virtualCustomMappings.get(currentTemplateKey).getJoystickTemplateList(), fromPosition, toPosition);
                    injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
                } else if (mode == 2) {
                    Collections.swap(InjectKeyManager.singleCustomMappings.get(currentTemplateKey).getJoystickTemplateList(), fromPosition, toPosition);
                    injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
                } else {
                    Collections.swap(InjectKeyManager.customMappings.get(currentTemplateKey).getJoystickTemplateList(), fromPosition, toPosition);
                    injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
                }
            }
        });
    }

    private void loadUserTemplates() { // 加载用户自定义模板名
        // Cleared first so repeated loads do not duplicate names.
        templateNames.clear();
        KeyMappingData keyMappingData;
        if (mode == 4) {
            keyMappingData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
        } else if (mode == 2) {
            keyMappingData = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
        } else {
            keyMappingData = InjectKeyManager.customMappings.get(currentTemplateKey);
        }
        if (keyMappingData != null) {
            // A custom entry without a game id copies the game name and id from the recommend
            // entry of the same key, is written back to its file, and is synced. This happens only
            // when that recommend entry exists.
            if (TextUtils.isEmpty(keyMappingData.getGameId())) {
                if (mode == 4) {
                    if (InjectKeyManager.virtualRecommendMappings != null) {
                        KeyMappingData keyMappingData1 = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                        if (keyMappingData1 != null) {
                            keyMappingData.setGameName(keyMappingData1.getGameName());
                            keyMappingData.setGameId(keyMappingData1.getGameId());
                            injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");

                            syncTemplate(true);
                        }
                    }
                } else if (mode == 2) {
                    if (InjectKeyManager.singleRecommendMappings != null) {
                        KeyMappingData keyMappingData1 = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                        if (keyMappingData1 != null) {
                            keyMappingData.setGameName(keyMappingData1.getGameName());
                            keyMappingData.setGameId(keyMappingData1.getGameId());
                            injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");

                            syncTemplate(true);
                        }
                    }
                } else {
                    if (InjectKeyManager.recommendMappings != null) {
                        KeyMappingData keyMappingData1 = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                        if (keyMappingData1 != null) {
                            keyMappingData.setGameName(keyMappingData1.getGameName());
                            keyMappingData.setGameId(keyMappingData1.getGameId());
                            injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);

                            syncTemplate(true);
                        }
                    }
                }
            }
            List<KeyMappingData.JoystickTemplate> joystickTemplateList = keyMappingData.getJoystickTemplateList();
            if (joystickTemplateList != null) {
                for (KeyMappingData.JoystickTemplate template : joystickTemplateList) {
                    // Every template is added, with no filtering, so templateNames stays
                    // index-aligned with joystickTemplateList. onItemMove relies on this when it
                    // swaps persisted templates by adapter position.
                    templateNames.add(template.getTemplateName());
                }
            }
        }
    }

    /**
     * Returns null for an empty name, a missing entry or no match. With duplicate names, the first
     * template in list order wins.
     */
    private KeyMappingData.KeyTemplate findKeyTemplate(String name) {
        KeyMappingData keyMappingData;

        if (!TextUtils.isEmpty(name)) {
            if (mode == 4) {
                keyMappingData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
            } else if (mode == 2) {
                keyMappingData = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
            } else {
                keyMappingData = InjectKeyManager.customMappings.get(currentTemplateKey);
            }
            if (keyMappingData == null) return null;
            List<KeyMappingData.JoystickTemplate> joystickTemplateList = keyMappingData.getJoystickTemplateList();
            if (joystickTemplateList != null) {
                for (KeyMappingData.JoystickTemplate template : joystickTemplateList) {
                    if (name.equals(template.getTemplateName())) {
                        return template.getKeyTemplate();
                    }
                }
            }
        }
        return null;
    }

    public void restoreLastTab() {
        // The stored value is the last tab for this key, with -1 meaning none stored. Without a
        // stored tab, the recommend tab is shown only if the default recommend map has this key,
        // whatever the mode. Values other than -1 to 2 change nothing.
        int type = PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1);
        if (type == -1) {
            if (InjectKeyManager.recommendMappings != null && InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                showRecommendTab();
            } else {
                showLayoutKeyboard();
            }
        } else if (type == 0) {
            showRecommendTab();
        } else if (type == 1) {
            showLayoutKeyboard();
        } else if (type == 2) {
            showLayoutMouse();
        }
    }

    private void showRenameDialog(final String item) {
        // The dialog is built only when none exists, so a call while one is open does nothing.
        // dismissRenameDialog nulls the field so the next call builds it again.
        if (renameView == null) {
            try {
                renameView = new RenameView(getContext());
                renameLayoutParams = new WindowManager.LayoutParams();
                renameLayoutParams.format = PixelFormat.TRANSPARENT;
                // From API 26 (O) the older phone window types are refused for overlays, so
                // TYPE_APPLICATION_OVERLAY is needed there.
                if (AppConfig.useOverlayWindow) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    String brand = DeviceInfo2.getBrand();
                    if (brand.contains("vivo") || RomUtils.isSpecialRom()) {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
                renameLayoutParams.x = 0;
                renameLayoutParams.y = 0;
                renameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                renameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                renameLayoutParams.gravity = Gravity.CENTER;

                windowManager.addView(renameView, renameLayoutParams);
                renameView.setYesOnclickListener(new RenameView.RenameListener() {
                    @Override
                    public void onConfirm(String name) {
                        if (TextUtils.isEmpty(name)) {
                            showTipShort(ResourceUtils.getString(R.string.empty_title));
                            return;
                        }

                        // Names must stay unique because templates are found and renamed by name.
                        // Reusing the old name or any existing name is rejected.
                        if (item.equals(name) || templateNames.contains(name)) {
                            showTipShort(ResourceUtils.getString(R.string.key_name_not_change));
                            return;
                        }

                        // Only the displayed list is updated here. The persisted template is
                        // renamed below, and only the first template with the old name is changed.
                        Collections.replaceAll(templateNames, item, name);

                        List<KeyMappingData.JoystickTemplate> joystickTemplateList;
                        if (mode == 4) {
                            InjectKeyManager.getInstance();
                            joystickTemplateList = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                        } else if (mode == 2) {
                            InjectKeyManager.getInstance();
                            joystickTemplateList = InjectKeyManager.singleCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                        } else {
                            InjectKeyManager.getInstance();
                            joystickTemplateList = InjectKeyManager.customMappings.get(currentTemplateKey).getJoystickTemplateList();
                        }
                        if (joystickTemplateList != null) {
                            for (KeyMappingData.JoystickTemplate template : joystickTemplateList) {
                                if (item.equals(template.getTemplateName())) {
                                    template.setTemplateName(name);
                                    break;
                                }
                            }
                        }
                        // Persisted to the file for the current mode before syncing, then the list
                        // is refreshed and the dialog closed.
                        if (mode == 4) {
                            injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
                        } else if (mode == 2) {
                            injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
                        } else {
                            injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
                        }
                        syncTemplate(false);
                        showTipShort(ResourceUtils.getString(R.string.modify_success));
                        listAdapter.notifyDataSetChanged();
                        dismissRenameDialog();
                    }


                    @Override
                    public void onCancel() {
                        dismissRenameDialog();
                    }
                });
            } catch (Throwable throwable) {
                dismissRenameDialog();
            }
        }
    }

    public void dismissRenameDialog() {
        if (renameView != null) {
            windowManager.removeView(renameView);
            renameView = null;
        }
    }

    /**
     * With no names, only the add prompt shows. Otherwise the status text and list show and the
     * prompt hides.
     */
    private void updateEmptyState() {
        if (templateNames.size() > 0) {
            addText.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            addText.setVisibility(VISIBLE);
            statusText.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
        }
    }

    /**
     * Views are detached from overlayLayout, but the fields keep their references.
     */
    private void removeAllDialogs() {
        if (renameView != null) {
            overlayLayout.removeView(renameView);
        }
        if (deleteView != null) {
            overlayLayout.removeView(deleteView);
        }
        if (newAddView != null) {
            overlayLayout.removeView(newAddView);
        }
        if (loginTip != null) {
            overlayLayout.removeView(loginTip);
        }
    }

    public interface ActionListener {
        void onAction();
    }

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

    private static class KeyBinding {
        private int row;
        private int column;
        private int span;
        private int[] extras;
        private int flags;

        public KeyBinding(int row, int column, int span) {
            this.row = row;
            this.column = column;
            this.span = span;
        }

        /**
         * The three-argument constructor leaves extras null.
         */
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
        void onSlotChanged(KeyBinding binding, int event);
    }
}
