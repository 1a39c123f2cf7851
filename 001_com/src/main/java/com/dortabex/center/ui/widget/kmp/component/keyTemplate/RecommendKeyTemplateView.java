/*
 * Shows the recommended key-mapping templates for the host's current game in a list and lets the
 * user pick, try, calibrate or save one. At construction the template list is filled once from one
 * of several static recommendation maps, chosen by input mode or device family and keyed by the
 * host's template name. A tap highlights the row, then either applies the template at once or
 * downloads it first, and opens a shared detail dialog whose buttons act on that row. The
 * "recommendKeyTry" preference links the "try" button to the checkmark drawn in each row and to
 * the initial highlight.
 */
package com.dortabex.center.ui.widget.kmp.component.keyTemplate;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.TemUpdateTimeCache;
import com.dortabex.center.business.manager.UpdateTimeCacheManager;
import com.dortabex.center.callback.ActionCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.ImageCompareView;
import com.dortabex.center.ui.widget.dialog.KeyMappingDetailDialog;
import com.dortabex.center.ui.widget.dialog.MappingModuleDialog;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class RecommendKeyTemplateView extends FrameLayout {
    private View emptyView;
    private RecyclerView templateRecycler;
    private SimpleAdapter adapter;
    private List<KeyMappingData.JoystickTemplate> templates;
    private ImageCompareView imageCompareView;
    /**
     * Index of the highlighted row, or -1 when none; set from the stored tried template during
     * loading and from taps afterwards.
     */
    private int selectedPosition = -1;
    private String gameKey;
    private KeyMappingDetailDialog detailDialog;
    private KeyMappingData mappingData;
    private KmpConfig host;

    /**
     * The order matters: host must be set before initData, because loading reads
     * host.getTemplateName(), and templates must be filled before setupRecycler decides between
     * the empty view and the list.
     */
    public RecommendKeyTemplateView(Context context, AttributeSet attrs, int defStyleAttr, KmpConfig host) {
        super(context, attrs, defStyleAttr);
        this.host = host;
        initViews();
        initData();
        setupRecycler();
    }

    public RecommendKeyTemplateView(Context context, KmpConfig host) {
        this(context, null, host);
        this.host = host;
    }

    public RecommendKeyTemplateView(Context context, AttributeSet attrs, KmpConfig host) {
        this(context, null, 0, host);
        this.host = host;
    }

    /**
     * One KeyMappingDetailDialog is created here and reused for every row; each tap replaces its
     * title, content and button listener.
     */
    private void initViews() {
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.recommend_key_view, this);
        emptyView = ViewFinder.findView(this, R.id.recommend_key_empty_view);
        templateRecycler = ViewFinder.findView(this, R.id.recommend_key_template_recycler);
        detailDialog = new KeyMappingDetailDialog(getContext());
    }

    /**
     * gameKey is read from the host once, so the list reflects the host's template name at
     * construction time only.
     */
    private void initData() {
        templates = new ArrayList<>();
        gameKey = host.getTemplateName();
        loadTemplates();
    }

    /**
     * The empty-or-list visibility is decided once here; nothing in this view adds or removes
     * templates later, so it is never recomputed.
     */
    private void setupRecycler() {
        if (templates.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            templateRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            templateRecycler.setVisibility(View.VISIBLE);
        }
        adapter = new SimpleAdapter<KeyMappingData.JoystickTemplate>(getContext(), R.layout.item_key_mapping, templates) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, KeyMappingData.JoystickTemplate item, int position) {
                // A null template or null name binds as "", which also keeps the equals check
                // below from failing on null.
                String name = "";
                if (item != null && item.getTemplateName() != null) {
                    name = item.getTemplateName();
                }
                holder.setText(R.id.item_key_name, name);
                holder.setVisible(R.id.item_key_delete, false);
                // The checkmark marks the template whose name matches the one saved by the "try"
                // button; the default "####" is only a fallback when nothing has been stored.
                if (name.equals(DefaultPrefs.getInstance().getString("recommendKeyTry", "####"))) {
                    holder.setVisible(R.id.item_key_check, true);
                } else {
                    holder.setVisible(R.id.item_key_check, false);
                }

                // The highlight follows selectedPosition alone, independent of the checkmark, so a
                // row can be highlighted without being checked and the other way round.
                if (selectedPosition == position) {
                    holder.setTextColor(R.id.item_key_name, Color.parseColor("#FF0025"));
                    holder.setBackgroundColor(R.id.item_key_mapping_linear, Color.parseColor("#FFD0D0"));
                } else {
                    holder.setTextColor(R.id.item_key_name, Color.parseColor("#252525"));
                    holder.setBackgroundColor(R.id.item_key_mapping_linear, Color.parseColor("#00000000"));
                }
            }
        };
        templateRecycler.setHasFixedSize(true);
        templateRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        templateRecycler.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Rebinding every row is needed so the previously highlighted row loses its
                // colours as well as the new one gaining them.
                selectedPosition = position;
                adapter.notifyDataSetChanged();

                KeyMappingData.JoystickTemplate temp = templates.get(position);
                // The template counts as usable only if it is already loaded for the active device
                // family and its modify time does not call for an update; otherwise it goes
                // through downloadTemplate, which applies it once the matching result arrives.
                boolean isNeedUpdate = UpdateTimeCacheManager.getInstance().isUpdateNeeded(temp.getTemplateName(), temp.getModifyTime());
                boolean isExist = BluetoothDeviceUtils.isK1Family() ? KeyboardInjectManager.getInstance().isTemplateLoaded(temp.getTemplateName()) : InjectKeyManager.getInstance().isTemplateReady(temp.getTemplateName());
                if (isExist && !isNeedUpdate) {
                    applyTemplate(temp);
                } else {
                    downloadTemplate(temp.getTemplateId(), mappingData, temp);
                }

                detailDialog.setTitleText(temp.getTemplateName());
                detailDialog.setContentText(temp.getDescription());
                // The listener is replaced on each tap and captures this tap's temp, so the
                // dialog's buttons always act on the most recently tapped row.
                detailDialog.setExtraClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.key_detail_dialog_calibration:
                                showCalibration(temp);
                                break;
                            case R.id.key_detail_dialog_try:
                                // The host's template name, with its mode suffix added, is stored
                                // with an empty value; the tried template's own name goes into
                                // "recommendKeyTry", which drives the checkmark the next time rows
                                // are bound.
                                String keySelectTemp = InputModeUtils.withModeSuffix(host.getTemplateName());
                                KeySelectedTemplate.getInstance().saveTemplateName(keySelectTemp, "");
                                host.getTemplateInfo().setChecked(true);
                                host.getDragListener().onHide();
                                DefaultPrefs.getInstance().putString("recommendKeyTry", temp.getTemplateName());
                                break;
                            case R.id.key_detail_dialog_save:
                                // Saving goes through the host's dialog helper only for a
                                // logged-in user; otherwise a login prompt is shown, and its OK
                                // button opens the app detail page for this game.
                                if (isLoggedIn()) {
                                    host.getDialogHelper().saveKey(host.getTitle());
                                } else {
                                    MappingModuleDialog loginDialog = new MappingModuleDialog(getContext());
                                    loginDialog
                                            .setTitleText("云键位")
                                            .setContentText("登录后可将键位保存在云端，并在不同的设备间使用，每款游戏最多支持30套键位。");
                                    loginDialog.setOkText("登录");
                                    loginDialog.setOnButtonClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (v.getId() == R.id.mapping_dialog_ok) {
                                                FragmentLauncher.openAppDetail(getContext(), host.getTemplateName());
                                            }
                                        }
                                    });
                                    host.getDragListener().showDialog(loginDialog, "loginDialog");
                                }
                                break;
                        }
                    }
                });

                host.getDragListener().showDialog(detailDialog, "recommendKeyDetail");
            }
        });
    }


    /**
     * Picks the first template whose name equals the stored tried name; with no match, or an empty
     * list, selectedPosition keeps its earlier value (-1 at construction). Example: templates A,
     * B, C with "B" stored gives selectedPosition 1.
     */
    private void findSelectedPosition() {
        if (templates == null) {
            return;
        }

        String currentTemplate = DefaultPrefs.getInstance().getString("recommendKeyTry", "####");
        for (int i = 0; i < templates.size(); i++) {
            KeyMappingData.JoystickTemplate template = templates.get(i);
            if (template != null && template.getTemplateName() != null) {
                if (template.getTemplateName().equals(currentTemplate)) {
                    LogUtils2.logDebug("findSelectedPosition-name ： ", template.getTemplateName());
                    selectedPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Logged in means the stored account name, after StringUtils.decode, is not empty.
     */
    private boolean isLoggedIn() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        return !TextUtils.isEmpty(StringUtils.decode(account));
    }

    /**
     * Templates with no key template are ignored, and below API 21 (Lollipop) nothing is shown at
     * all.
     */
    private void showCalibration(KeyMappingData.JoystickTemplate template) {
        if (template == null || template.getKeyTemplate() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageCompareView = new ImageCompareView(getContext(), new ImageCompareView.CompareListener() {
                @Override
                public void showLoading() {

                }

                @Override
                public void onCancel() {
                    // Cancelling calibration makes this view visible again.
                    setVisibility(VISIBLE);
                }

                @Override
                public void hideLoading() {
                    // After calibration the template is applied only when the loaded mapping data
                    // holds at least one template.
                    if (mappingData != null && mappingData.getJoystickTemplateList() != null && mappingData.getJoystickTemplateList().size() > 0) {
                        applyTemplate(template);
                    }
                }
            });
            imageCompareView.setTemplateId(template.getTemplateId());
            host.getDragListener().showSingleViewDialog(imageCompareView, "recommendKeyCalibration");
        }
    }

    /**
     * Input mode 4 and mode 2 are checked before the device family, so in those modes a device of
     * the K1 family still reads the InjectKeyManager maps. When gameKey has no entry, mappingData
     * stays null and the list stays empty.
     */
    private void loadTemplates() {
        LogUtils2.logDebug("RecommendKeyTemplateView  6");
        int inPutMode = InputModeUtils.getInputMode();
        if (inPutMode == 4) {
            if (InjectKeyManager.virtualRecommendMappings.get(gameKey) != null) {
                mappingData = InjectKeyManager.virtualRecommendMappings.get(gameKey);
                if (mappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : mappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            // Null templates and templates without a name are skipped, so list
                            // positions are not the positions in getJoystickTemplateList().
                            templates.add(template);
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                // This flags the key template object taken from the static map
                                // itself, so the recommended mark is also visible to other users
                                // of that map.
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else if (inPutMode == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(gameKey) != null) {
                mappingData = InjectKeyManager.singleRecommendMappings.get(gameKey);
                if (mappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : mappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            templates.add(template);
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else if (BluetoothDeviceUtils.isK1Family()) {
            if (KeyboardInjectManager.mappingByPackage.get(gameKey) != null) {
                mappingData = KeyboardInjectManager.mappingByPackage.get(gameKey);
                if (mappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : mappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            LogUtils2.logInfo("XXXXXXXXXXXXXX123-log", template.getTemplateName());
                            templates.add(template);
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else {
            if (InjectKeyManager.recommendMappings.get(gameKey) != null) {
                mappingData = InjectKeyManager.recommendMappings.get(gameKey);
                if (mappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : mappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            templates.add(template);
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        }
        findSelectedPosition();
    }

    /**
     * Devices of the K1 family use the key-and-mouse detail loader, record the time in
     * TemUpdateTimeCache and report failure with a floating toast. Other devices use the key-map
     * loader, record the time in UpdateTimeCacheManager and report failure through the host title.
     */
    private void downloadTemplate(String id, KeyMappingData mappingData, KeyMappingData.JoystickTemplate template) {
        if (BluetoothDeviceUtils.isK1Family()) {
            InjectGameManager.getInstance().loadKeyMouseMapDetail(id, new ActionCallback() {
                @Override
                public void onResult(String name, String id) {
                    // The callback's result counts as this template when either a non-empty id or
                    // a non-empty name matches; any other result is ignored, so a late result for
                    // another template is not applied.
                    boolean isExist = (!TextUtils.isEmpty(template.getTemplateId())
                            && template.getTemplateId().equals(id)) || (!TextUtils.isEmpty(template.getTemplateName()) && template.getTemplateName().equals(name));

                    if (isExist) {
                        // The modify time is recorded before applying, so a later tap with the
                        // same modify time can skip the download if the template is loaded.
                        TemUpdateTimeCache.getInstance().saveUpdateTime(template.getTemplateName(), template.getModifyTime());
                        applyTemplate(template);
                    }
                }

                @Override
                public void onComplete() {
                    // onComplete is handled here as the failure path and shows a "download
                    // template failed" message.
                    FloatWindowManager.getInstance().showToast("下载模板失败！");
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            InjectGameManager.getInstance().loadKeyMapDetail(id, new ActionCallback() {
                @Override
                public void onResult(String name, String id) {
                    boolean isExist = (!TextUtils.isEmpty(template.getTemplateId())
                            && template.getTemplateId().equals(id)) || (!TextUtils.isEmpty(template.getTemplateName()) && template.getTemplateName().equals(name));

                    if (isExist) {
                        // Recording the time in UpdateTimeCacheManager is what lets the
                        // isUpdateNeeded check on the next tap see this template as current.
                        UpdateTimeCacheManager.getInstance().saveUpdateTime(template.getTemplateName(), template.getModifyTime());
                        applyTemplate(template);
                    }
                }

                @Override
                public void onComplete() {
                    // On this path the failure text is shown through the host's title callback
                    // instead of a toast.
                    host.getDragListener().onTitle("下载模板失败！");
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Applying only builds a default TemplateInfo from the template and its name and passes it to
     * the host's drag listener; what is done with it is up to that listener.
     */
    private void applyTemplate(KeyMappingData.JoystickTemplate template) {
        TemplateInfo info = new TemplateInfo.Builder()
                .withTemplateName(template.getTemplateName())
                .withJoystickTemplate(template)
                .buildDefault();

        host.getDragListener().onTemplateSelected(info);
    }
}
