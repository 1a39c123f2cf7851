/*
 * Shows the signed-in user's key templates for one app label in a draggable list, and passes edit,
 * rename, delete, save and selection actions to a TemplateActionListener supplied through
 * ViewParams. The constructor reads the listener and label first, then inflates and binds the
 * layout, sets up the list and starts a server fetch, so ViewParams must be filled before
 * construction. The fetched list is shared with CloudKeyAdapter. selectKeyBean tracks the tapped
 * or in-use template, and cacheKey ties this view to the KeySelectedTemplate record of the
 * template in use. Selecting a template reads it from TemplateDbManager by package, MD5 and modify
 * time; on a miss it is downloaded, scaled and stored locally before being handed to the listener.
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
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.bean.ItemData;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.Row;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.KeyTemplateScaler;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.CloudKeyAdapter;
import com.dortabex.center.ui.adapter.ItemTouchCallback;
import com.dortabex.center.ui.adapter.Marker;
import com.dortabex.center.ui.callback.TemplateActionListener;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 键位模板列表视图
 * 用于展示和编辑当前应用的键位模板
 */
public class MyKeyboardKeyTemplateView extends RelativeLayout implements Marker {

    private RecyclerView recyclerView;
    private View noLoginLayout;
    private CloudKeyAdapter adapter;
    /**
     * Replaced with the server's rows after each successful fetch, so the adapter is given the new
     * list again through setKeys rather than relying on the reference passed at construction.
     */
    private List<CloudKeyBean> templateList = new ArrayList<>();
    private CloudKeyBean selectKeyBean;
    private TemplateActionListener listener;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by onItemMoved while a drag is in progress and cleared on the next ACTION_UP or
     * ACTION_CANCEL, so one finished drag uploads the order once.
     */
    private boolean sortChanged = false;

    private TemplateDbManager localTemplateStore = new TemplateDbManager();
    /**
     * Key under which KeySelectedTemplate keeps the in-use template for this label; the value
     * stored there is compared against template MD5s when the list is fetched.
     */
    private String cacheKey;
    private ViewParams params;

    /**
     * 构造函数
     */
    public MyKeyboardKeyTemplateView(Context context, ViewParams options) {
        this(context, null, options);
    }

    public MyKeyboardKeyTemplateView(Context context, AttributeSet attrs, ViewParams options) {
        this(context, attrs, 0, options);
    }

    /**
     * options must be non-null because the first two steps read from it. Views are bound before
     * initRecyclerView, which needs recyclerView, and the fetch starts last, once the adapter
     * exists to receive the rows.
     */
    public MyKeyboardKeyTemplateView(Context context, AttributeSet attrs, int defStyleAttr, ViewParams options) {
        super(context, attrs, defStyleAttr);
        params = options;

        initListener();
        initCacheKey();

        inflateLayout();
        bindViews();
        initRecyclerView();
        initData();
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        listener = params.getListener();
    }

    /**
     * 初始化缓存Key
     */
    private void initCacheKey() {
        // For example, a label "abc" gives the key "abcKEYBOARD", so each label keeps its own
        // in-use record.
        cacheKey = params.getLabel() + "KEYBOARD";
    }

    /**
     * 加载布局
     */
    private void inflateLayout() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.my_keyboard_key_template_view, this);
    }

    /**
     * 绑定并初始化控件
     */
    private void bindViews() {
        noLoginLayout = findViewById(R.id.no_login_layout);
        recyclerView = findViewById(R.id.list_item);

        // 登录按钮点击
        findViewById(R.id.login_text).setOnClickListener(view -> {
            if (listener != null) listener.onLoginRequired();
        });

        // 根据登录状态显示/隐藏布局
        if (isLoggedIn()) {
            recyclerView.setVisibility(VISIBLE);
            noLoginLayout.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            noLoginLayout.setVisibility(VISIBLE);
        }

        // 键位库点击
        findViewById(R.id.key_library_layout).setOnClickListener(view -> {
            // Passes selectKeyBean as it is, which may be null when nothing has been selected.
            if( listener != null) listener.onTemplateEdit(selectKeyBean);
        });

        // 删除按钮点击
        findViewById(R.id.delect_layout).setOnClickListener(view -> {
            // A null selection is ignored; the list itself only changes when the caller later
            // invokes removeTemplate.
            deleteTemplate(selectKeyBean);
        });

        // 重命名按钮点击
        findViewById(R.id.rename_layout).setOnClickListener(view -> {
            if (listener != null && selectKeyBean != null) {
                listener.onTemplateRename(selectKeyBean);
            }
        });

        // 保存按钮点击
        findViewById(R.id.save_layout).setOnClickListener(view -> {
            // The selected template is looked up in the local store by package, MD5 and modify
            // time. onTemplateApply receives null when nothing is selected, and otherwise whatever
            // the store returns.
            if (listener != null) {
                KeyMappingData.JoystickTemplate key = null;
                if (selectKeyBean != null) {
                    key = localTemplateStore.selectTemplateByTime(
                            selectKeyBean.getPackName(),
                            selectKeyBean.getTemplateMd5(),
                            selectKeyBean.getModifyTime());
                }
                listener.onTemplateApply(key);
            }
        });
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        adapter = new CloudKeyAdapter(this, templateList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 设置拖拽排序
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 拖拽结束后同步到服务器
        recyclerView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (sortChanged) {
                    adapter.setKeys(templateList);
                    uploadSortOrder();
                }
                sortChanged = false;
            }
            return false;
        });

        // 设置点击监听
        adapter.setListener(new CloudKeyAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, CloudKeyBean item) {
                // The selection is stored before loading so that the save, rename and delete
                // buttons act on this item.
                selectKeyBean = item;
                LogUtils2.logDebug("selected-temname", "templateName : " + selectKeyBean.getTemplateName());
                loadSelectedTemplate(item);
            }

            @Override
            public void onDeleteClick(View view, CloudKeyBean item) {}

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                // Only raises the flag; the upload waits for the finger to lift, so a drag across
                // several positions sends a single request.
                sortChanged = true;
            }
        });
    }

    /**
     * 初始化数据，启动时清空列表
     */
    private void initData() {
        resetTemplates();
    }

    /**
     * 重置并重新加载模板列表
     */
    private void resetTemplates() {
        // The list is emptied before the request; the server response then replaces it in
        // onSuccess.
        templateList.clear();
        fetchTemplateList();
    }

    /**
     * 重命名模板
     */
    public void renameTemplate(CloudKeyBean item, String newName) {
        // Nothing happens for a null item or one without a name; newName itself is not checked
        // here.
        if (item == null || TextUtils.isEmpty(item.getTemplateName())) return;

        // The old MD5 is captured before the request because on success the item's MD5 is
        // replaced, while the local store and the in-use record are still keyed by the old value.
        String oldMd5 = item.getTemplateMd5();

        ApiClient.getInstance()
                .renameUserKey(item.getTemplateId(), oldMd5, newName,
                        new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
                            @Override
                            public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> result, boolean isFromNet) {
                                CloudKeyNewMd5Bean md5Bean = result.getData();
                                // The new name is applied locally even when the server returns no
                                // MD5 data. The store, the in-use record and the item's MD5 are
                                // only updated when md5Bean is present.
                                item.setTemplateName(newName);

                                if (md5Bean != null) {
                                    localTemplateStore.updateTemplateName(
                                            item.getPackName(), oldMd5, newName,
                                            md5Bean.getNewMd5(), md5Bean.getModifyTime(), md5Bean.getTemplateId());

                                    // Repoints the in-use record from the old MD5 to the new one,
                                    // so the next fetch still marks this template as in use.
                                    KeySelectedTemplate.getInstance()
                                            .replaceTemplateName(cacheKey, oldMd5, md5Bean.getNewMd5());

                                    item.setTemplateMd5(md5Bean.getNewMd5());
                                    item.setModifyTime(md5Bean.getModifyTime());
                                }

                                // The item stays selected and the list is reloaded; the fetch then
                                // finds it again by its new MD5 and marks it selected.
                                selectKeyBean = item;
                                reloadTemplates();
                            }

                            @Override
                            public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> result) {
                                ToastUtils.showReplacingToast(result.getMsg());
                            }

                            @Override
                            public void onErrorCode(int i) {
                                super.onErrorCode(i);
                                ToastUtils.showReplacingToastRes(i);
                            }
                        });
    }

    /**
     * 上传排序顺序到服务器
     */
    private void uploadSortOrder() {
        // Nothing is sent for an empty list.
        if (templateList == null || templateList.size() == 0) return;

        // Builds one {templateId, templateMd5} object per item in list order, and the array
        // position carries the sort order. For example, a list [B, A] sends B's pair first. An
        // item whose put throws is skipped, so the array can be shorter than the list.
        JSONArray sortArray = new JSONArray();
        for (CloudKeyBean item : templateList) {
            try {
                JSONObject json = new JSONObject();
                json.put("templateId", item.getTemplateId());
                json.put("templateMd5", item.getTemplateMd5());
                sortArray.put(json);
                LogUtils2.logDebug("keyBoard template Sort name : " + item.getTemplateName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The result is only logged; the local order stays as dragged whether or not the server
        // accepts it.
        ApiClient.getInstance().sortUserKeys(sortArray.toString(), new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult, boolean isFromNet) {
                LogUtils2.logDebug("keyBoard template Sort onSuccess result : " + baseResult);
            }

            @Override
            public void onFailed(BaseResult baseResult) {
                LogUtils2.logDebug("keyBoard template Sort onFailed result : " + baseResult);
            }

            @Override
            public void onErrorCode(int i) {
                super.onErrorCode(i);
                LogUtils2.logDebug("keyBoard template Sort onError errorCode : " + i);
            }
        });
    }

    /**
     * 删除模板
     */
    private void deleteTemplate(CloudKeyBean item) {
        // Deletion is handed to the listener; this view only drops the item when removeTemplate is
        // called.
        if (item == null) return;
        if (listener != null) listener.onTemplateDelete(item);
    }

    /**
     * 刷新适配器
     */
    public void refreshAdapter() {
        // Used after external changes such as removeTemplate, which alters the list without
        // notifying the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 设置选中的模板Key
     */
    public void setSelectKeyBean(CloudKeyBean key) {
        selectKeyBean = key;
    }

    /**
     * 从列表中移除模板
     */
    public void removeTemplate(CloudKeyBean cloudKeyBean) {
        // Removes the item by equals and always clears the selection. Callers need refreshAdapter
        // afterwards to update the display.
        if (templateList != null) {
            templateList.remove(cloudKeyBean);
            selectKeyBean = null;
        }
    }

    /**
     * 检查当前是否已登录
     */
    private boolean isLoggedIn() {
        // Logged in when the stored account name is non-empty after StringUtils.decode.
        DefaultPrefs prefs = DefaultPrefs.getInstance();
        return !TextUtils.isEmpty(StringUtils.decode(
                prefs.get("key_account_name", "")));
    }

    /**
     * 重新加载模板列表
     */
    public void reloadTemplates() {
        // Unlike resetTemplates, the current list stays visible until the server response replaces
        // it.
        fetchTemplateList();
    }

    /**
     * 添加新模板到列表顶部
     */
    public void addTemplate(String name) {
        if (templateList == null) {
            templateList = new ArrayList<>();
        }

        // 取消所有模板的使用中状态
        for (int i = 0; i < templateList.size(); i++) {
            templateList.get(i).setInUse(false);
        }

        // 添加新模板
        CloudKeyBean newKey = new CloudKeyBean();
        newKey.setTemplateName(name);
        newKey.setInUse(true);
        templateList.add(0, newKey);

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 获取当前选中模板名称
     */
    public String getSelectTemplateName() {
        // Returns an empty string rather than null when nothing is selected.
        return selectKeyBean != null ? selectKeyBean.getTemplateName() : "";
    }

    /**
     * 检查是否存在同名模板
     */
    public boolean hasTemplateName(String name) {
        // Exact, case-sensitive match; an empty or null name never matches.
        if (!TextUtils.isEmpty(name) && templateList != null) {
            for (CloudKeyBean item : templateList) {
                if (name.equals(item.getTemplateName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据名称查找模板
     */
    public CloudKeyBean findByName(String name) {
        // Returns the first entry with an exactly equal name, or null when none matches or the
        // name is empty.
        if (!TextUtils.isEmpty(name) && templateList != null) {
            for (CloudKeyBean item : templateList) {
                if (name.equals(item.getTemplateName())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 从服务器获取模板列表
     */
    private void fetchTemplateList() {
        // The game id is resolved from the label, which is also sent with the request.
        String gameId = PackageIdCache.getInstance().getGameIdByPackage(params.getLabel());

        ResponseCallback<BaseDataResult<Row<CloudKeyBean>>> callback =
                new ResponseCallback<BaseDataResult<Row<CloudKeyBean>>>() {
                    @Override
                    public void onSuccess(BaseDataResult<Row<CloudKeyBean>> result, boolean isFromNet) {
                        // Defaults to 0, so the list scrolls to the top when the current selection
                        // is not found.
                        int selectedPos = 0;
                        // Holds the MD5 recorded for the template in use under this view's key,
                        // despite the variable name.
                        String selectedName = KeySelectedTemplate.getInstance().getTemplateName(cacheKey);

                        Row<CloudKeyBean> rowData = result.getData();
                        if (rowData != null) {
                            // The rows replace the list wholesale, and null rows become an empty
                            // list. When getData is null, the list and adapter stay as they were.
                            templateList = rowData.getRows() != null ? rowData.getRows() : new ArrayList<CloudKeyBean>();

                            // 标记已选中的模板
                            if (selectKeyBean != null && templateList != null) {
                                for (int i = 0; i < templateList.size(); i++) {
                                    CloudKeyBean item = templateList.get(i);
                                    if (selectKeyBean.getTemplateMd5().equals(item.getTemplateMd5())) {
                                        selectedPos = i;
                                        item.setSelected(true);
                                        break;
                                    }
                                }
                            }

                            // 标记正在使用的模板
                            if (!TextUtils.isEmpty(selectedName) && templateList != null) {
                                for (int i = 0; i < templateList.size(); i++) {
                                    CloudKeyBean item = templateList.get(i);
                                    if (selectedName.equals(item.getTemplateMd5())) {
                                        item.setInUse(true);
                                        if (selectKeyBean == null) {
                                            selectKeyBean = item;
                                            item.setSelected(true);
                                        }
                                        break;
                                    }
                                }
                            }

                            // 更新列表
                            if (adapter != null) {
                                adapter.setKeys(templateList);
                                recyclerView.smoothScrollToPosition(selectedPos);
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseDataResult<Row<CloudKeyBean>> result) {
                        // Failures only show a toast; the list is left unchanged.
                        ToastUtils.showReplacingToast("数据请求失败");
                    }

                    @Override
                    public void onErrorCode(int i) {
                        super.onErrorCode(i);
                        ToastUtils.showReplacingToast("数据请求错误");
                    }
                };

        ApiClient.getInstance().getUserKeyByGame(String.valueOf(2), gameId, params.getLabel(), callback);
    }

    /**
     * 加载选中的模板
     */
    private void loadSelectedTemplate(CloudKeyBean item) {
        // 先尝试从本地缓存获取
        KeyMappingData.JoystickTemplate localTemplate = localTemplateStore.selectTemplateByTime(
                item.getPackName(), item.getTemplateMd5(), item.getModifyTime());

        // With no listener, a local hit is ignored and the request below still runs and stores the
        // template.
        if (listener != null && localTemplate != null) {
            listener.onTemplateSelected(localTemplate);
            return;
        }

        // 本地没有则从服务器获取详情
        ApiClient.getInstance()
                .getUserKeyDetail(item.getTemplateId(), item.getTemplateMd5(),
                        new ResponseCallback<BaseDataResult<ItemData<KeyMappingData>>>() {
                            @Override
                            public void onSuccess(BaseDataResult<ItemData<KeyMappingData>> result, boolean isFromNet) {
                                try {
                                    // A null data object throws and is caught below. Only the
                                    // first template of the returned list is used.
                                    KeyMappingData mappingData = result.getData().getRows();
                                    if (mappingData != null) {
                                        List<KeyMappingData.JoystickTemplate> templates = mappingData.getJoystickTemplateList();
                                        if (templates != null && templates.size() > 0) {
                                            KeyMappingData.JoystickTemplate template = templates.get(0);
                                            applyTemplate(template, item);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showReplacingToast("数据解析失败");
                                }
                            }

                            @Override
                            public void onErrorCode(int i) {
                                super.onErrorCode(i);
                                ToastUtils.showReplacingToast("数据请求错误");
                            }

                            @Override
                            public void onFailed(BaseDataResult<ItemData<KeyMappingData>> result) {
                                ToastUtils.showReplacingToast("数据请求失败");
                            }

                            @Override
                            public void onResponse(String string, int i) {
                                super.onResponse(string, i);
                            }
                        });
    }

    /**
     * 应用模板到本地并传递给监听器
     */
    private void applyTemplate(KeyMappingData.JoystickTemplate template, CloudKeyBean item) {
        // Copies identity from the list item onto the downloaded template, so a later lookup by
        // package, MD5 and modify time finds the stored copy.
        template.setTemplateMd5(item.getTemplateMd5());
        template.setTemplateId(item.getTemplateId());
        template.setModifyTime(item.getModifyTime());

        // 保存到本地
        KeyTemplateScaler.getInstance().scaleTemplate(template);
        localTemplateStore.saveTemplate(item.getPackName(), template);

        if (listener != null) listener.onTemplateSelected(template);
    }

    /**
     * 配置参数
     */
    public static class ViewParams {
        private TemplateActionListener listener;
        private String label;

        public TemplateActionListener getListener() { return listener; }
        public void setListener(TemplateActionListener listener) { this.listener = listener; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }
}
