/*
 * Lists the key-mapping templates stored on the device for three modes: handle, keyboard and
 * virtual. The user checks up to ten of them and uploads them in one batch. loadTemplates reads
 * static maps in InjectKeyManager or KeyboardInjectManager and flattens them into one
 * LocalKeyTemplateBean per JoystickTemplate. That list is templates, the adapter's backing list,
 * and each bean carries the template serialized as JSON. uploadSelected rebuilds KeyMappingData
 * from the selected beans and sends them through ApiClient.batchAddUserKey. On success it deletes
 * the uploaded templates from the static maps, writes those maps back to their files and reloads.
 * Every reload clears the selection, so a selection never carries over between modes or refreshes.
 */
package com.dortabex.center.ui.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.LocalKeyTemplateBean;
import com.dortabex.center.bean.UploadTemplateBean;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.LinearLayoutManagerWithSmoothScroller;
import com.dortabex.center.ui.widget.dialog.UploadProgressDialog;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 本地按键方案
 */
public class LocalKeyMappingFragment extends BaseFragment {

    private TextView tvHandle;
    private TextView tvKeyboard;
    private TextView tvVirtual;
    private View lineHandle;
    private View lineKeyboard;
    private View lineVirtual;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private SimpleAdapter adapter;
    /**
     * Filled in place by loadTemplates and handed to the adapter, so row positions index into this
     * list.
     */
    private List<LocalKeyTemplateBean> templates;
    /**
     * Capped at 10 entries by the row click handler; it is the only input to uploadSelected.
     */
    private List<LocalKeyTemplateBean> selectedTemplates;
    private UploadProgressDialog uploadDialog;
    private TextView selectedCountText;

    /**
     * Tracked separately from selectedTemplates.size() and shown in selectedCountText; the click
     * handler and loadTemplates keep the two equal.
     */
    private int selectedCount;
    /**
     * The mode values are also sent to the server as the upload's type, as "1", "2" or "3".
     */
    private final int modeHandle = 1;
    private final int modeKeyboard = 2;
    private final int modeVirtual = 3;
    /**
     * Starts at handle mode, which matches the first loadTemplates call in initAdapter and the tab
     * styling the layout starts with.
     */
    private int currentMode = modeHandle;

    public static LocalKeyMappingFragment newInstance() {
        return new LocalKeyMappingFragment();
    }

    @Override
    public void initViews(View view) {
        findViewWithListener(R.id.cloud_key_back);
        findViewWithListener(R.id.local_key_handle);
        findViewWithListener(R.id.local_key_keyboard);
        findViewWithListener(R.id.local_key_virtual);
        findViewWithListener(R.id.local_key_upload_all);
        tvHandle = findViewById(R.id.local_key_handle_text);
        tvKeyboard = findViewById(R.id.local_keyboard_text);
        tvVirtual = findViewById(R.id.local_key_virtual_text);
        lineHandle = findViewById(R.id.local_key_handle_line);
        lineKeyboard = findViewById(R.id.local_keyboard_line);
        lineVirtual = findViewById(R.id.local_key_virtual_line);

        swipeLayout = findViewById(R.id.local_key_swipe_layout);
        recyclerView = findViewById(R.id.local_key_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));

        selectedCountText = findViewById(R.id.local_key_text1);
        selectedCountText.setText(String.format(getResources().getString(R.string.cloud_key_text1), selectedCount + ""));

        // The lists must exist before initAdapter, because the adapter is built on templates and
        // loadTemplates immediately clears selectedTemplates.
        templates = new ArrayList<>();
        selectedTemplates = new ArrayList<>();

        uploadDialog = new UploadProgressDialog();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new SimpleAdapter<LocalKeyTemplateBean>(getContext(), R.layout.item_cloud_key_mapping, templates) {
            @Override
            protected void bindViewHolder(final CommonViewHolder holderw, @SuppressLint("RecyclerView") final LocalKeyTemplateBean item, final int position) {
                // The shared cloud-mapping row layout is reused here: the image, author, extra
                // section and index are hidden, and a check image is shown instead.
                holderw.setTextColor(R.id.item_cloud_key_title, getResources().getColor(R.color.color_666666));
                holderw.setText(R.id.item_cloud_key_title, item.getGameName());
                holderw.setText(R.id.item_cloud_key_name, item.getTemplateName());
                holderw.getImageView(R.id.item_cloud_key_img).setVisibility(View.GONE);
                holderw.setVisible(R.id.item_cloud_key_person, false);
                holderw.setVisible(R.id.item_cloud_key_linear, false);
                final ImageView checkImg = holderw.getImageView(R.id.item_cloud_key_check_img);
                checkImg.setVisibility(View.VISIBLE);
                // The check image is restored from the bean's checked flag on every bind, so
                // recycled rows show the right state.
                checkImg.setSelected(item.isChecked());
                holderw.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!item.isChecked()) {
                            // A click that would select an eleventh template is refused before any
                            // state changes.
                            if(selectedTemplates.size() == 10) {
                                ToastUtils.showReplacingToast("");
                                return;
                            }
                            selectedCount++;
                            // The position is captured when the row is bound, so it picks the same
                            // bean as item as long as templates has not been rebuilt since.
                            selectedTemplates.add(templates.get(position));
                        } else {
                            selectedCount--;
                            selectedTemplates.remove(templates.get(position));
                        }
                        // The flag flips only after the list and counter have been updated from
                        // its old value.
                        item.setChecked(!item.isChecked());
                        checkImg.setSelected(item.isChecked());
                        selectedCountText.setText(String.format(getResources().getString(R.string.cloud_key_text1), selectedCount + ""));
                    }
                });
                TextView tvIndex = (TextView) holderw.getView(R.id.item_cloud_key_index);
                tvIndex.setVisibility(View.GONE);
                // The bottom spacer shows only on the last row; with 5 templates, only position 4
                // shows it.
                holderw.setVisible(R.id.item_cloud_key_bottom_view, position == templates.size() - 1);
            }
        };

        recyclerView.setAdapter(adapter);

        swipeLayout.setColorSchemeResources(R.color.color_ff2e2e);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the mode currently on screen and so also drops the
                // current selection.
                loadTemplates(currentMode);
            }
        });

        loadTemplates(modeHandle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cloud_key_back:
                getActivity().finish();
                break;
            case R.id.local_key_handle:
                // switchMode ignores a tap on the tab already shown, but loadTemplates still runs,
                // so that tap reloads the list and clears the selection.
                switchMode(modeHandle);
                loadTemplates(modeHandle);
                break;
            case R.id.local_key_keyboard:
                switchMode(modeKeyboard);
                loadTemplates(modeKeyboard);
                break;
            case R.id.local_key_virtual:
                switchMode(modeVirtual);
                loadTemplates(modeVirtual);
                break;
            case R.id.local_key_upload_all:
                // Uploads whatever is selected in the current mode; with nothing selected, the
                // dialog still opens and an empty JSON array is sent.
                uploadSelected(currentMode);
                break;
        }
    }

    private void switchMode(int targetMode) {
        if(targetMode == currentMode) {
            return;
        }
        currentMode = targetMode;
        // All three tabs are first reset to the unselected style (px40 text, grey, underline
        // hidden), then only the target tab is restyled.
        tvHandle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        tvHandle.setTextColor(getResources().getColor(R.color.color_666666));
        lineHandle.setVisibility(View.INVISIBLE);
        tvKeyboard.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        tvKeyboard.setTextColor(getResources().getColor(R.color.color_666666));
        lineKeyboard.setVisibility(View.INVISIBLE);
        tvVirtual.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        tvVirtual.setTextColor(getResources().getColor(R.color.color_666666));
        lineVirtual.setVisibility(View.INVISIBLE);

        if(targetMode == modeKeyboard) {
            tvKeyboard.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px52));
            tvKeyboard.setTextColor(getResources().getColor(R.color.color_252525));
            lineKeyboard.setVisibility(View.VISIBLE);
        } else if(targetMode == modeVirtual) {
            tvVirtual.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px52));
            tvVirtual.setTextColor(getResources().getColor(R.color.color_252525));
            lineVirtual.setVisibility(View.VISIBLE);
        } else {
            tvHandle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px52));
            tvHandle.setTextColor(getResources().getColor(R.color.color_252525));
            lineHandle.setVisibility(View.VISIBLE);
        }
    }

    private void loadTemplates(int targetMode) {
        // Clearing the selection here stops templates picked in another mode, or before a refresh,
        // from being uploaded with the new list.
        selectedTemplates.clear();
        selectedCount = 0;
        selectedCountText.setText(String.format(getResources().getString(R.string.cloud_key_text1), selectedCount + ""));
        Map<String, KeyMappingData> mappingData;
        // Handle mode prefers singleCustomMappings and falls back to customMappings only when the
        // single map has no entries at all.
        if(targetMode == modeHandle) {
            mappingData = InjectKeyManager.singleCustomMappings;
            if(mappingData.isEmpty()) {
                mappingData = InjectKeyManager.customMappings;
            }
        } else if(targetMode == modeKeyboard) {
            mappingData = KeyboardInjectManager.loadedMappingByPackage;
        } else {
            mappingData = InjectKeyManager.virtualCustomMappings;
        }
        // Both branches clear the list, so a mode with no stored mappings shows an empty list.
        if(mappingData.isEmpty()) {
            templates.clear();
        } else {
            templates.clear();
            for (Map.Entry<String, KeyMappingData> entry : mappingData.entrySet()) {
                KeyMappingData keyMappingData = entry.getValue();
                List<KeyMappingData.JoystickTemplate> joystickTemplates = keyMappingData.getJoystickTemplateList();
                // Packages with a null or empty template list add no rows.
                if(joystickTemplates == null || joystickTemplates.isEmpty()) {
                    continue;
                }
                String gameName = keyMappingData.getGameName();
                // With no stored game name, the app label is looked up by package name. If the
                // lookup fails, for example because the package is not installed, the name stays
                // an empty string.
                if(TextUtils.isEmpty(gameName)) {
                    ApplicationInfo info = null;
                    try {
                        info = getActivity().getPackageManager().getApplicationInfo(entry.getKey(), 0);
                    } catch (Exception e) {
                        // ignored
                    }
                    CharSequence appName = "";
                    if(info != null) {
                        appName = getActivity().getPackageManager().getApplicationLabel(info);
                    }
                    gameName = appName.toString();
                }
                // A package with three templates produces three rows that share the package and
                // game name. Each row keeps its template as JSON so uploadSelected can rebuild it.
                for(KeyMappingData.JoystickTemplate jt : joystickTemplates) {
                    LocalKeyTemplateBean bean = new LocalKeyTemplateBean();
                    bean.setPackageName(entry.getKey());
                    bean.setGameName(gameName);
                    bean.setTemplateName(jt.getTemplateName());
                    bean.setJoystickTemplateJson(new Gson().toJson(jt));
                    templates.add(bean);
                }
            }
        }
        // Jumps back to the top and stops the refresh spinner, which also ends a pull-to-refresh
        // started by the user.
        adapter.setData(templates);
        recyclerView.scrollToPosition(0);
        swipeLayout.setRefreshing(false);
    }

    /**
     * Builds one KeyMappingData per selected template, each holding exactly one JoystickTemplate
     * deserialized from the bean's JSON. Two templates from the same package are therefore sent as
     * two separate entries. The game id comes from PackageIdCache using the package name.
     */
    private void uploadSelected(final int targetMode) {
        uploadDialog.show(getFragmentManager(), "UploadLocalTemplateDialog");
        List<KeyMappingData> mappingDatas = new ArrayList<>();
        for(int i = 0; i < selectedTemplates.size(); i++) {
            LocalKeyTemplateBean template = selectedTemplates.get(i);
            String gameId = PackageIdCache.getInstance().getGameIdByPackage(template.getPackageName());
            KeyMappingData newKeyMappingData = new KeyMappingData();
            newKeyMappingData.setPackName(template.getPackageName());
            newKeyMappingData.setGameId(gameId);
            newKeyMappingData.setGameName(template.getGameName());
            List<KeyMappingData.JoystickTemplate> joystickTemplates = new ArrayList<>();
            joystickTemplates.add(new Gson().fromJson(template.getJoystickTemplateJson(), KeyMappingData.JoystickTemplate.class));
            newKeyMappingData.setJoystickTemplateList(joystickTemplates);
            mappingDatas.add(newKeyMappingData);
        }
        // Sends the mode as a string, the device model, the user id and the whole batch as a
        // single JSON array.
        ApiClient.getInstance().batchAddUserKey(String.valueOf(targetMode), DeviceInfo2.getModel(), AppState.userIdText, new Gson().toJson(mappingDatas), new ResponseCallback<BaseRowResult<List<UploadTemplateBean>>>() {
            @Override
            public void onSuccess(BaseRowResult<List<UploadTemplateBean>> bean, boolean isEmptyData) {
                ToastUtils.showReplacingToast("");
                // Uses the mode captured when upload was pressed, so the templates are removed
                // from that mode's maps even if the user has switched tabs meanwhile.
                for (LocalKeyTemplateBean selectedTemplate : selectedTemplates) {
                    removeTemplate(targetMode, selectedTemplate.getPackageName(), selectedTemplate.getTemplateName());
                }
                // The maps are written to disk only after all removals, so each file is saved once
                // per upload.
                saveLocalTemplates(targetMode);
                selectedTemplates.clear();
                uploadDialog.showResult(true);
                // Reloads the tab now on screen, which may differ from targetMode, and rebuilds
                // the list from the maps just changed.
                loadTemplates(currentMode);
            }

            @Override
            public void onProgress(float progress, long total, int id) {
                super.onProgress(progress, total, id);
                // Progress arrives as a fraction, so 0.37 is shown as 37.
                uploadDialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onFailed(BaseRowResult<List<UploadTemplateBean>> bean) {
                // On failure the maps and the selection are left untouched, so the same templates
                // can be uploaded again.
                ToastUtils.showReplacingToast(bean.getMsg());
                uploadDialog.showResult(false);
                uploadDialog.dismiss();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ToastUtils.showReplacingToast("");
                uploadDialog.showResult(false);
                uploadDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the first template with the given name from the package's list in the static map for
     * the mode. For two templates both named "A", only one is removed per call. Handle mode checks
     * both customMappings and singleCustomMappings, because loadTemplates may have listed either
     * one.
     */
    private void removeTemplate(int targetMode, String packageName, String templateName) {
        List<KeyMappingData.JoystickTemplate> joystickTemplates = null;
        List<KeyMappingData.JoystickTemplate> singleJoystickTemplates = null;
        if(targetMode == modeHandle) {
            if(InjectKeyManager.customMappings.get(packageName) != null) {
                joystickTemplates = InjectKeyManager.customMappings.get(packageName).getJoystickTemplateList();
            }
            if(InjectKeyManager.singleCustomMappings.get(packageName) != null) {
                singleJoystickTemplates = InjectKeyManager.singleCustomMappings.get(packageName).getJoystickTemplateList();
            }
        } else if(targetMode == modeKeyboard) {
            joystickTemplates = KeyboardInjectManager.loadedMappingByPackage.get(packageName).getJoystickTemplateList();
        } else {
            joystickTemplates = InjectKeyManager.virtualCustomMappings.get(packageName).getJoystickTemplateList();
        }

        if(joystickTemplates != null) {
            Iterator<KeyMappingData.JoystickTemplate> iterator = joystickTemplates.iterator();
            while (iterator.hasNext()) {
                KeyMappingData.JoystickTemplate jt = iterator.next();
                if (templateName.equals(jt.getTemplateName())) {
                    // Removing through the iterator changes the list held inside the static map,
                    // so saveLocalTemplates writes the updated list.
                    iterator.remove();
                    break;
                }
            }
        }

        if(singleJoystickTemplates != null) {
            Iterator<KeyMappingData.JoystickTemplate> iterator = singleJoystickTemplates.iterator();
            while (iterator.hasNext()) {
                KeyMappingData.JoystickTemplate jt = iterator.next();
                if (templateName.equals(jt.getTemplateName())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Handle mode writes both of its maps, since removeTemplate may have changed either one; each
     * other mode writes its single map to its own file.
     */
    public void saveLocalTemplates(int targetMode) {
        if(targetMode == modeHandle) {
            InjectKeyManager.getInstance().saveToFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
            InjectKeyManager.getInstance().saveToFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
        } else if(targetMode == modeKeyboard) {
            KeyboardInjectManager.getInstance().writeJsonFile(KeyboardInjectManager.loadedMappingByPackage, KeyboardInjectManager.customFilePath);
        } else {
            InjectKeyManager.getInstance().saveToFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_local_key_mapping;
    }
}
