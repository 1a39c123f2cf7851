/*
 * Shows the signed-in account's saved posts as a paged list and lets the user pick and delete them
 * in an edit mode. Each PersonalCollectEntity carries a selectStatus that all the selection
 * helpers read and write: 0 when edit mode is left, 1 for a row shown as selectable, 2 for a
 * picked row, and only 2 is counted or sent for deletion. A type 3 PersonEditEvent from the Otto
 * bus shows or hides the delete bar and moves every row to 1 or 0, while the select-all icon,
 * per-row taps and the delete button move rows between 1 and 2, refresh the adapter and rewrite
 * the "已选N个内容" label. Loading sends the account name, the page index and a page size of 20;
 * deleting sends the picked post ids as one comma-joined string, then resets to page 1 and loads
 * again.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PersonalCollectEntity;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.PersonEditEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.PersonalCollectItemView;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 我的收藏
 */
public class PersonalCollectFragment extends BaseListFragment2<PersonalCollectEntity> {

    /**
     * Read from the arguments in onPreCreate; newInstance is the place that puts it there.
     */
    private String uid;
    /**
     * Bottom bar with select-all, the selected count and the delete button; its visibility is the
     * edit-mode flag that edit and the list callback test.
     */
    private View delAllLayout;
    private ImageView selectAllImageView;
    private TextView selectSizeText;
    /**
     * Assigned in createCollectAdapter; setupAdapterListener uses it directly, while the selection
     * helpers check it for null before refreshing.
     */
    private CommonItemAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCollectAdapter();
    }

    /**
     * Builds the adapter over dataList, cast to a raw List to fit the adapter's item type, and
     * keeps it in the field so the view callback can be attached later in initViews.
     */
    protected CommonItemAdapter createCollectAdapter() {
        adapter = new CommonItemAdapter(getContext(), (List) dataList);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        Bundle bundle = getArguments();
        // Expects arguments holding "uid" as newInstance sets them; if the fragment has no
        // arguments, getArguments returns null and this line throws.
        uid = bundle.getString("uid");
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setMessageTipVisible(false);
        delAllLayout = (View) findView(R.id.del_all_layout);
        // 初始化listener
        selectAllImageView = (ImageView) findView(R.id.selectAllImageView);
        // Tapping select-all flips between two states: when every row is at 2 it puts all rows at
        // 1, so edit mode stays on with nothing picked, otherwise it puts all at 2. With 5 rows
        // the label then reads 已选0个内容 or 已选5个内容.
        selectAllImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllSelected()) { // 已全部选中：取消全选
                    selectAllImageView.setBackgroundResource(R.mipmap.gou_unselected);
                    clearAllSelection();
                    selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                } else { // 未全部选中：全选
                    selectAllImageView.setBackgroundResource(R.mipmap.gou);
                    selectAllItems();
                    selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                }
            }
        });
        selectSizeText = (TextView) findView(R.id.selectSize);
        TextView delBtnTextView = (TextView) findView(R.id.delBtn);
        // Delete runs only when at least one row is at 2, so deleteSelectedPosts is never reached
        // from here with an empty id string; otherwise a toast asks for a choice.
        delBtnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedCount() > 0) {
                    deleteSelectedPosts();
                } else {
                    ToastUtils.showToastReplacing("请选择要删除的收藏");
                }
            }
        });
        // 监听滑动
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // The adapter field must already be assigned at this point, because setupAdapterListener
        // calls setCallback on it without a null check.
        setupAdapterListener();
    }

    private void setupAdapterListener() {
        adapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                // Only view type 2001 gets a view; requestCollectList stamps every loaded row with
                // 2001, and any other type yields null here.
                switch (viewType) {
                    case 2001:
                        return new PersonalCollectItemView(getContext());
                    default:
                        break;
                }
                return null;
            }

            @Override
            public void bindView(BaseViewHolder viewHolder, CommonItemType itemType, int position) {
                PersonalCollectEntity entity = (PersonalCollectEntity) itemType;
                PersonalCollectItemView itemView = (PersonalCollectItemView) viewHolder.itemView;
                itemView.setData(entity);
                // The listener captures this bind's position; each selection change calls
                // notifyDataSetChanged, which rebinds visible rows, so the captured positions
                // follow the current list.
                itemView.setOnSelectImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleItemSelection(position);
                        selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                    }
                });
            }
        });
    }

    /**
     * Factory that stores uid under the "uid" key onPreCreate reads, so the fragment can be
     * rebuilt by the system with the same arguments.
     */
    public static PersonalCollectFragment newInstance(String uid) {
        PersonalCollectFragment mine = new PersonalCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        mine.setArguments(bundle);
        return mine;
    }


    @com.squareup.otto.Subscribe
    public void edit(PersonEditEvent event) {
        LogUtils.log("getPost-PersonEditEvent", "" + event.getType());
        if (event != null) {
            if (event.getType() == 3) {
                TextView right = event.getEdit();
                TextView right1 = event.getEdit1();

                // 切换删除全部按钮的显示和隐藏
                if (delAllLayout.getVisibility() == View.VISIBLE) {
                    // Leaving edit mode hides the bar, restores the 编辑 labels, puts every row at 0
                    // and resets the select-all icon.
                    delAllLayout.setVisibility(View.GONE);
                    right.setText("编辑");
                    right1.setText("编辑");
                    // 重置选择状态
                    setAllSelected(false);
                    selectAllImageView.setBackgroundResource(R.mipmap.gou_unselected);
                } else {
                    // Entering edit mode shows the bar and switches both labels to 取消.
                    delAllLayout.setVisibility(View.VISIBLE);
                    right.setText("取消");
                    right1.setText("取消");
                    // 进入编辑状态
                    setAllSelected(true);
                }
                // Runs after both branches; since neither leaves any row at 2, the label always
                // reads 已选0个内容 here.
                selectSizeText.setText("已选" + getSelectedCount() + "个内容");
            }
        }
    }

    /**
     * 设置所有条目的选择状态
     *
     * @param selected true 时所有条目状态设为 1，false 时设为 0
     */
    private void setAllSelected(boolean selected) {
        // Both branches skip null rows and do nothing when dataList is null or empty; the adapter
        // is refreshed once per non-null row.
        if (selected) {
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    PersonalCollectEntity item = dataList.get(i);
                    if (item != null) {
                        item.setSelectStatus(1);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    PersonalCollectEntity item = dataList.get(i);
                    if (item != null) {
                        item.setSelectStatus(0);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否全部选中（所有条目的 selectStatus 都是 2）
     *
     * @return true 表示全部选中，false 表示未全部选中
     */
    private boolean isAllSelected() {
        // An empty or null list returns false, but a list whose rows are all null returns true,
        // because null rows are skipped rather than counted as unpicked.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                PersonalCollectEntity item = dataList.get(i);
                if (item != null && item.getSelectStatus() != 2) {
                    return false; // 如果有一个不是 2，就不是全部选中
                }
            }
            return true; // 所有条目都是 2，全部选中
        }
        return false; // 如果列表为空，返回 false
    }

    /**
     * 将状态为 0 的条目改为 1，其他状态保持不变
     */
    private void selectUnselectedItems() {
        // Used after a reload in edit mode: rows at 0 become 1 so they show as selectable, while
        // rows already at 1 or 2 keep their state.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                PersonalCollectEntity item = dataList.get(i);
                if (item != null && item.getSelectStatus() == 0) {
                    if (item != null) {
                        item.setSelectStatus(1);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * 取消全选（将所有条目的 selectStatus 设置为 1）
     */
    private void clearAllSelection() {
        // Rows end at 1, not 0, so the list stays in edit mode with nothing picked;
        // deleteSelectedPosts also calls this before reloading.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                PersonalCollectEntity item = dataList.get(i);
                if (item != null) {
                    item.setSelectStatus(1);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 全选所有条目（将所有条目的 selectStatus 设置为 2）
     */
    private void selectAllItems() {
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                PersonalCollectEntity item = dataList.get(i);
                if (item != null) {
                    item.setSelectStatus(2);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 切换指定位置条目的选中状态
     */
    private void toggleItemSelection(int position) {
        // Positions at or past the list size are ignored, as are null rows.
        if (dataList != null && dataList.size() > position) {
            PersonalCollectEntity item = dataList.get(position);
            if (item != null) {
                // 切换状态：1 -> 2, 其他 -> 1
                if (item.getSelectStatus() == 1) {
                    item.setSelectStatus(2);
                } else {
                    item.setSelectStatus(1);
                }
                // 更新全选按钮状态
                if (isAllSelected()) {
                    selectAllImageView.setBackgroundResource(R.mipmap.gou);
                } else {
                    selectAllImageView.setBackgroundResource(R.mipmap.gou_unselected);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 统计已选中的条目数量（selectStatus为2的条目）
     *
     * @return 已选中的数量
     */
    private int getSelectedCount() {
        // Counts only status 2; rows at 0 or 1 and null rows are left out, and a null or empty
        // list gives 0.
        int count = 0;
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                PersonalCollectEntity item = dataList.get(i);
                if (item != null && item.getSelectStatus() == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 获取所有选中的帖子ID，并用逗号分隔拼接成字符串
     *
     * @return 选中的帖子ID字符串，多个ID用逗号分隔
     */
    private String getSelectedPostIds() {
        String selectedIds = "";
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                PersonalCollectEntity item = dataList.get(i);
                if (item != null && item.getSelectStatus() == 2) {
                    // Example: picked rows with postIds 11 and 42 build "11,42," and the trailing
                    // comma is then cut to give "11,42"; with nothing picked the result stays
                    // empty.
                    selectedIds += item.getPostId() + ",";
                }
            }
            // 移除末尾的逗号
            if (!TextUtils.isEmpty(selectedIds)) {
                selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
            }
        }
        return selectedIds;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.personal_collect_fragment;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        requestCollectList();
    }

    /**
     * 获取帖子的收藏列表
     */
    private void requestCollectList() {
        // The account name stored in preferences under key_account_name, passed through
        // StringUtils.convert, is the first request parameter.
        String userName = StringUtils.convert(PreferenceManager.getInstance().getString("key_account_name", ""));

        // Parameter order is account name, then the current pageIndex kept by the base list
        // fragment, then a page size of 20.
        RequestBuilder builder = new RequestBuilder()
                .start()
                .addParam(userName)
                .addParam(pageIndex)
                .addParam(20);
        String url = UrlBuilder.build(
                AppContext.getInstance(),
                "bbsCollectionsPostList",
                builder);

        // Cache is not read, but the response is written to it under the same key passed to
        // execute.
        new RequestExecutor().url(url)
                .readCache(false)
                .writeCache(true)
                .build()
                .execute(new ResponseCallback<PageItem<PersonalCollectEntity>>() {
                    @Override
                    public void onSuccess(PageItem<PersonalCollectEntity> item, boolean isCache) {
                        // Taken before applyPageData so it reflects the rows shown before this
                        // page is merged in.
                        boolean allSelected = isAllSelected();
                        List<PersonalCollectEntity> rows = item.getData().getRows();
                        // Every row gets type 2001 before it reaches the adapter, so createView
                        // builds a PersonalCollectItemView for it and bindView's cast to that view
                        // holds.
                        for (PersonalCollectEntity p : rows) {
                            p.setRecItemType(2001);
                        }
                        PersonalCollectFragment.this.applyPageData(item, isCache);
                        LogUtils.log("getPost-log", new Gson().toJson(item));
                        showContentState();
                        // In edit mode, newly loaded rows are brought into the selection scheme:
                        // if everything was picked before the load, all rows, including new ones,
                        // become 2; otherwise rows at 0 become 1.
                        if (delAllLayout.getVisibility() == View.VISIBLE) {
                            // 根据刷新前的选中状态恢复列表状态
                            if (allSelected) {
                                selectAllItems();
                            } else {
                                selectUnselectedItems();
                            }
                        }
                        // Recounted after the rows change, so the label matches the merged list.
                        selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                    }

                    @Override
                    public void onEmpty() {
                        super.onEmpty();
                        // An empty result switches the screen to the empty state.
                        PersonalCollectFragment.this.showEmptyState();
                    }

                    @Override
                    public void onNetError(int statusCode) {
                        super.onNetError(statusCode);
                    }

                    @Override
                    public void onFail(String error, int errorCode) {
                        super.onFail(error, errorCode);
                        LogUtils.log("getPost-log", "" + StringUtils.convert(error));
                    }

                                        public void onCacheSuccess(PageItem<PersonalCollectEntity> t) {

                    }
                }, "bbsCollectionsPostList");
    }

    /**
     * Sends the account name and the comma-joined ids from getSelectedPostIds to
     * bbsCollectionsPostDel, with the same cache settings as the list request.
     */
    private void deleteSelectedPosts() {
        String selectedPostIds = getSelectedPostIds();
        LogUtils.log("delPostId-log", "" + selectedPostIds);
        String userName = StringUtils.convert(PreferenceManager.getInstance().getString("key_account_name", ""));
        RequestBuilder builder = new RequestBuilder()
                .start()
                .addParam(userName)
                .addParam(selectedPostIds);
        String url = UrlBuilder.build(
                AppContext.getInstance(),
                "bbsCollectionsPostDel",
                builder);
        new RequestExecutor().url(url)
                .readCache(false)
                .writeCache(true)
                .build()
                .execute(new ResponseCallback<BaseDataResult<List<String>>>() {
                    @Override
                    public void onSuccess(BaseDataResult<List<String>> result, boolean isCache) {
                        LogUtils.log("onSuccess-log", "" + result);
                        // On success the list restarts from page 1 and every row is put at 1
                        // before reloading; delAllLayout stays visible, so the reload's onSuccess
                        // moves new rows at 0 to 1.
                        PersonalCollectFragment.this.pageIndex = 1;
                        clearAllSelection();
                        requestCollectList();
                    }

                                        public void onCacheSuccess(BaseDataResult<List<String>> result) {
                        LogUtils.log("onSuccess-log1", "" + result);
                    }

                    @Override
                    public void onEmpty() {
                        LogUtils.log("onSuccess-log", "aaaaaaa");
                        super.onEmpty();
                    }

                    @Override
                    public void onNetError(int statusCode) {
                        super.onNetError(statusCode);
                        LogUtils.log("onSuccess-log", "aaaaaaa" + statusCode);
                    }

                    @Override
                    public void onFail(String error, int errorCode) {
                        // Failure only logs; the selection is left as it was, so picked rows stay
                        // at 2 and the user can press delete again.
                        super.onFail(error, errorCode);
                        LogUtils.log("cacleCollect-log", "" + StringUtils.convert(error));
                    }
                }, "bbsCollectionsPostDel");
    }

}
