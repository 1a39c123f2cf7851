/*
 * Shows the signed-in user's cloud key-mapping templates for one account in a list, and lets the
 * user select, rename, delete, reorder and apply them. The constructor reads the listener and
 * account from ViewConfig, picks a template type and cache key from the Bluetooth device mode, and
 * builds the views before loading keys from the server. The field selectedKey is shared by the
 * item clicks, the bottom buttons and each server reload, and a reload re-finds it by md5.
 * Selecting a template reads the local TemplateDbManager copy first; otherwise it fetches the
 * detail, scales it, stores it locally and hands it to the listener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.bean.ItemData;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.Row;
import com.dortabex.center.business.manager.KeyMappingScaler;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.CloudKeyAdapter;
import com.dortabex.center.ui.adapter.ItemTouchCallback;
import com.dortabex.center.ui.adapter.Marker;
import com.dortabex.center.ui.callback.TemplateActionListener;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyKeyTemplateView extends RelativeLayout implements Marker {

    private String cacheKey;
    protected int templateType;

    private CloudKeyAdapter adapter;
    private View noLoginLayout;
    private RecyclerView recyclerView;
    private List<CloudKeyBean> keyList = new ArrayList<>();

    private TemplateActionListener callback;
    private CloudKeyBean selectedKey;

    private boolean sortChanged = false;
    private ViewConfig config;

    private ItemTouchHelper itemTouchHelper;
    private TemplateDbManager templateStore = new TemplateDbManager();

    // ===== Constructors =====

    public MyKeyTemplateView(Context context, AttributeSet attrs, int defStyleAttr, ViewConfig params) {
        super(context, attrs, defStyleAttr);
        // params must be non-null, because loadListener and setTemplateType both read it before
        // anything else runs.
        config = params;
        loadListener();
        setTemplateType();
        // This request goes out before the list exists, and initData later issues a second one.
        // The success callback only pushes data to the list once adapter is non-null.
        if (isLoggedIn()) loadRemoteKeys();
        inflateLayout();
        bindViews();
        setupList();
        initData();
    }

    public MyKeyTemplateView(Context context, ViewConfig params) {
        this(context, null, params);
    }

    public MyKeyTemplateView(Context context, AttributeSet attrs, ViewConfig params) {
        this(context, attrs, 0, params);
    }

    private void loadListener() {
        callback = config.getListener();
    }

    // ===== UI Init =====
    private void inflateLayout() {

        // The layout is inflated with the application context and attached directly to this view,
        // so bindViews can only run after this call.
        LayoutInflater.from(ZApplication.getAppContext())

                .inflate(R.layout.my_key_template_view, this);
    }

    private void bindViews() {

        noLoginLayout = findViewById(R.id.no_login_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list_item);

        // 未登录
        findViewById(R.id.login_text).setOnClickListener(v -> {
            if (callback != null) callback.onLoginRequired();
        });

        // 是否显示 RecyclerView or tips
        if (isLoggedIn()) {
            recyclerView.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
        }

        // 底部按钮
        findViewById(R.id.key_library_layout).setOnClickListener(v -> {
            // The listener may receive null when nothing is selected; only rename guards against
            // that.
            if (callback != null) callback.onTemplateEdit(selectedKey);
        });
        // This only forwards the selection to the listener; removing the entry from the list is
        // left to removeKey.
        findViewById(R.id.delect_layout).setOnClickListener(v -> notifySelected(selectedKey));
        findViewById(R.id.rename_layout).setOnClickListener(v -> {
            if (callback != null && selectedKey != null) callback.onTemplateRename(selectedKey);
        });
        findViewById(R.id.save_layout).setOnClickListener(v -> {
            if (callback != null) {
                // Only the local store is consulted, keyed by package, md5 and modify time, so the
                // listener gets null when nothing is selected or nothing is cached.
                KeyMappingData.JoystickTemplate data =
                        selectedKey != null ? templateStore.selectTemplateByTime(selectedKey.getPackName(), selectedKey.getTemplateMd5(),
                                selectedKey.getModifyTime()) : null;
                callback.onTemplateApply(data);
            }

        });

    }

    private void setupList() {
        // The adapter is built over the current keyList instance; loadRemoteKeys later replaces
        // that field and passes the new list through setKeys.
        adapter = new CloudKeyAdapter(this, keyList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // ====== Drag-and-drop setup ======
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // ====== Detect drag end to upload new sorting ======
        recyclerView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (sortChanged) {
                    adapter.setKeys(keyList);
                    uploadSortOrder();
                }
                sortChanged = false;
            }
            return false;
        });

        // ====== Item interactions ======

        adapter.setListener(new CloudKeyAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, CloudKeyBean item) {
                // A click records the selection, so the rename, edit, delete and apply buttons act
                // on this item.
                selectedKey = item;
                loadTemplate(selectedKey);
            }

            @Override
            public void onDeleteClick(View view, CloudKeyBean item) {
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {

                LogUtils2.logDebug("key template Sort onItemChange");
                sortChanged = true;
            }
        });
    }

    private void initData() {

        resetList();
    }


    private void resetList() {
        // The entries are cleared in place; the view only changes once the new response replaces
        // keyList.
        keyList.clear();
        loadRemoteKeys();
    }

    public void updateTemplateName(CloudKeyBean bean, String newTemplateName) {

        // Returns when there is no bean or its current name is empty; newTemplateName itself is
        // not checked here.
        if (bean == null || TextUtils.isEmpty(bean.getTemplateName())) return;

        // The old md5 is captured first because a successful rename replaces it on the bean, and
        // the local store and cached selection are still keyed by the old value.
        String md5 = bean.getTemplateMd5();
        ApiClient.getInstance().renameUserKey(
                bean.getTemplateId(),
                md5, newTemplateName,
                new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
                    @Override
                    public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> result, boolean showDialog) {

                        CloudKeyNewMd5Bean rows = result.getData();
                        bean.setTemplateName(newTemplateName);
                        // When the server returns new md5, modify time and id, the local record
                        // and KeySelectedTemplate are re-keyed from the old md5 to the new one.
                        // Without data, only the name changes.
                        if (rows != null) {
                            templateStore.updateTemplateName(bean.getPackName(), md5, newTemplateName, rows.getNewMd5(), rows.getModifyTime(), rows.getTemplateId());
                            KeySelectedTemplate.getInstance().replaceTemplateName(cacheKey, md5, rows.getNewMd5());
                            bean.setTemplateMd5(rows.getNewMd5());
                            bean.setModifyTime(rows.getModifyTime());
                        }
                        // Keeping the bean selected lets reload match it by its possibly new md5
                        // and mark it selected again.
                        selectedKey = bean;
                        reload();
                    }

                    @Override
                    public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> result) {
                        ToastUtils.showReplacingToast(result.getMsg());
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }
                }
        );
    }


    // ===== Sort upload =====
    private void uploadSortOrder() {
        // An empty list sends nothing.
        if (keyList == null || keyList.size() == 0) return;
        JSONArray array = new JSONArray();
        // Each entry becomes {"templateId": id, "templateMd5": md5} in current list order, so two
        // keys A then B send A's pair first. An entry whose put fails is skipped and the rest are
        // still sent.
        for (CloudKeyBean data : keyList) {
            try {
                JSONObject object = new JSONObject();
                object.put("templateId", data.getTemplateId());
                object.put("templateMd5", data.getTemplateMd5());
                array.put(object);
                LogUtils2.logDebug("key template Sort name : " + data.getTemplateName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The outcome is only logged; on failure the local order is kept as dragged.
        ApiClient.getInstance().sortUserKeys(array.toString(), new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, boolean showDialog) {
                LogUtils2.logDebug("key template Sort onSuccess result : " + result.getMsg());
            }

            @Override
            public void onFailed(BaseResult result) {
                LogUtils2.logDebug("key template Sort onFailed result : " + result.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                LogUtils2.logDebug("key template Sort onError errorCode : " + errorCode);
            }
        });
    }


    private void notifySelected(CloudKeyBean bean) {
        // With nothing selected, the delete button does nothing.
        if (bean == null) return;
        if (callback != null) {
            callback.onTemplateDelete(bean);
        }
    }


    public void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void removeKey(CloudKeyBean bean) {
        if (keyList != null) {
            // The adapter is not notified here, so callers follow with refreshAdapter. The
            // selection is cleared even when the bean was not in the list.
            keyList.remove(bean);
            selectedKey = null;
        }
    }

    /**
     * Returns the live list, so callers' changes affect what the adapter shows.
     */
    public List<CloudKeyBean> getKeyNameList() {
        if (keyList == null) keyList = new ArrayList<>();
        return keyList;
    }

    public void setSelectKeyBean(CloudKeyBean bean) {
        selectedKey = bean;
    }

    /**
     * Exact, case-sensitive match on template name; a null or empty name gives false.
     */
    public boolean containsTemplateName(String templateName) {
        if (!TextUtils.isEmpty(templateName) && keyList != null) {
            for (CloudKeyBean bean : keyList) {
                if (templateName.equals(bean.getTemplateName())) return true;
            }
        }
        return false;
    }

    /**
     * Adds a local-only entry at the top that has only a name. It is marked in use while every
     * other entry is unmarked; no id or md5 is set.
     */
    public void addKeyItem(String name) {
        if (keyList == null) keyList = new ArrayList<>();
        for (int i = 0; i < keyList.size(); i++) {
            keyList.get(i).setInUse(false);
        }
        CloudKeyBean bean = new CloudKeyBean();
        bean.setTemplateName(name);
        bean.setInUse(true);
        keyList.add(0, bean);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void reload() {
        loadRemoteKeys();
    }

    /**
     * The checks run in priority order, so the virtual toggle wins over the others: with it on,
     * the type is 4 and the key is the account id plus "VIRTUAL". The cacheKey is used to read and
     * update the in-use template in KeySelectedTemplate.
     */
    private void setTemplateType() {

        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            templateType = 4;
            cacheKey = config.getAccountId() + "VIRTUAL";
        } else if (BluetoothDeviceUtils.isSpecialSubClass()) {
            templateType = 2;
            cacheKey = config.getAccountId() + "SINGLE";
        } else if (BluetoothDeviceUtils.isDirectionMode()) {
            templateType = 3;
            cacheKey = config.getAccountId() + "JOYSTICK_DIR";
        } else {
            templateType = 1;
            cacheKey = config.getAccountId() + "JOYSTICK_NOR";
        }
    }

    public String getSelectTemplateName() {
        // Returns an empty string, not null, when nothing is selected.
        if (selectedKey != null) {
            return selectedKey.getTemplateName();
        }
        return "";
    }

    public CloudKeyBean findKeyByName(String keyName) {
        // Returns the first entry with an exactly equal name, or null for an empty name or no
        // match.
        if (!TextUtils.isEmpty(keyName) && keyList != null) {
            for (CloudKeyBean key : keyList) {
                if (keyName.equals(key.getTemplateName())) return key;
            }
        }
        return null;
    }

    // ===== Auth and loading =====
    private boolean isLoggedIn() {
        // Counts as logged in when the stored "key_account_name" value decodes to a non-empty
        // string.
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    private void loadRemoteKeys() {

        // The server type is "3" for the virtual toggle and "1" otherwise, a separate numbering
        // from templateType.
        String type = BluetoothDeviceUtils.isVirtualToggleOn() ? "3" : "1";
        // The account id from config is used as the key for the PackageIdCache game id lookup.
        String gameId = PackageIdCache.getInstance().getGameIdByPackage(config.getAccountId());

        ResponseCallback<BaseDataResult<Row<CloudKeyBean>>> callback = new ResponseCallback<BaseDataResult<Row<CloudKeyBean>>>() {
            @Override
            public void onSuccess(BaseDataResult<Row<CloudKeyBean>> result, boolean showDialog) {
                // Although stored under a name-like key, this value is compared against template
                // md5 values below.
                String cacheTemplateName = KeySelectedTemplate.getInstance().getTemplateName(cacheKey);
                Row<CloudKeyBean> rows = result.getData();
                if (rows != null) {

                    // A null data payload leaves the current list untouched; a null row list
                    // becomes an empty list.
                    keyList = rows.getRows() != null ? rows.getRows() : new ArrayList<CloudKeyBean>();
                    int pos = 0;
                    // The previous selection is re-found by md5 in the fresh objects, so
                    // selectedKey points at the new bean and pos records where to scroll.
                    if (selectedKey != null && keyList != null) {
                        for (int i = 0; i < keyList.size(); i++) {
                            CloudKeyBean data = keyList.get(i);
                            if (selectedKey.getTemplateMd5().equals(data.getTemplateMd5())) {
                                data.setSelected(true);
                                selectedKey = data;
                                pos = i;
                                break;
                            }
                        }
                    }

                    // The entry whose md5 matches the cached value is marked in use. If there was
                    // no earlier selection, it also becomes the selection, though the scroll
                    // position stays at pos, which is 0 when the first loop found nothing.
                    if (!TextUtils.isEmpty(cacheTemplateName) && keyList != null) {
                        for (int i = 0; i < keyList.size(); i++) {
                            CloudKeyBean data = keyList.get(i);
                            if (cacheTemplateName.equals(data.getTemplateMd5())) {
                                data.setInUse(true);
                                if (selectedKey == null) {
                                    selectedKey = data;
                                    data.setSelected(true);
                                }
                                break;
                            }
                        }
                    }

                    // The fresh list reaches the view only once the adapter exists.
                    if (adapter != null) {
                        adapter.setKeys(keyList);
                        recyclerView.smoothScrollToPosition(pos);
                    }

                }
            }


            @Override
            public void onFailed(BaseDataResult<Row<CloudKeyBean>> result) {
                ToastUtils.showReplacingToast("数据请求失败");
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                ToastUtils.showReplacingToast("数据请求错误");
            }
        };

        ApiClient.getInstance().getUserKeyByGame(type, gameId, config.getAccountId(), callback);
    }

    private void loadTemplate(CloudKeyBean bean) {
        // The local copy is keyed by package, md5 and modify time, so a template renamed or edited
        // on the server misses here and is fetched again.
        KeyMappingData.JoystickTemplate data = templateStore.selectTemplateByTime(bean.getPackName(), bean.getTemplateMd5(), bean.getModifyTime());
        // With no listener, the detail is fetched from the network even when a local copy exists.
        if (callback != null && data != null) {
            callback.onTemplateSelected(data);
        } else {
            ApiClient.getInstance().getUserKeyDetail(bean.getTemplateId(), bean.getTemplateMd5(),
                    new ResponseCallback<BaseDataResult<ItemData<KeyMappingData>>>() {
                        @Override
                        public void onSuccess(BaseDataResult<ItemData<KeyMappingData>> result, boolean showDialog) {
                            try {
                                ItemData<KeyMappingData> rows = result.getData();
                                // Only the first joystick template of the response is used. Any
                                // exception here, including missing data, ends in a parse-failure
                                // toast.
                                KeyMappingData data = rows.getRows();
                                if (data != null) {
                                    List<KeyMappingData.JoystickTemplate> list =
                                            data.getJoystickTemplateList();
                                    if (list != null && list.size() > 0) {
                                        KeyMappingData.JoystickTemplate data2 =
                                                list.get(0);
                                        applyTemplate(data2, bean);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showReplacingToast("数据解析失败");
                            }
                        }

                        @Override
                        public void onErrorCode(int code) {
                            super.onErrorCode(code);
                            ToastUtils.showReplacingToast("数据请求错误");
                        }

                        @Override
                        public void onFailed(BaseDataResult<ItemData<KeyMappingData>> result) {
                            ToastUtils.showReplacingToast("数据请求失败");
                        }

                        @Override
                        public void onResponse(String result, int statusCode) {
                            super.onResponse(result, statusCode);
                        }
                    });
        }

    }

    private void applyTemplate(KeyMappingData.JoystickTemplate data, CloudKeyBean bean) {
        // Stamping md5, id and modify time onto the template lets later selectTemplateByTime
        // lookups with the same bean fields find this saved copy.
        data.setTemplateMd5(bean.getTemplateMd5());
        data.setTemplateId(bean.getTemplateId());
        data.setModifyTime(bean.getModifyTime());
        // Scaling runs before saving, so the stored copy and the one given to the listener are
        // both already scaled.
        new KeyMappingScaler().scaleTemplate(data);
        templateStore.saveTemplate(bean.getPackName(), data);
        if (callback != null) callback.onTemplateSelected(data);
    }

    // ===== Inner classes =====
    public static class ViewConfig {
        private TemplateActionListener listener;
        private String accountId;

        public TemplateActionListener getListener() {
            return listener;
        }

        public void setListener(TemplateActionListener listener) {
            this.listener = listener;
        }


        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }
    }

}
