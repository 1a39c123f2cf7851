/*
 * Searches games through OpenApiClient.searchGame with a string cursor, nextContext, and a count
 * of pageSize, and shows the results as TcDownLoadGameItemView rows. An empty cursor marks a first
 * page: onLoadData then reports the search to GameStatisticsManager, and the success callback
 * clears the list before applying results. A success whose body has ret 0 stores the next cursor
 * and hasNext, and parseGames converts the apps into a PageItem for applyPageData. setSearchInput
 * and a changed input text both clear the cursor so the next load starts over.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dortabex.center.R;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.bean.TcGameListData;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.TcDownLoadGameItemView;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class TencentGameSearchFragment extends RecyclerFragment {

    /**
     * The cursor returned by the last successful response; "" means the next request fetches the
     * first page.
     */
    private String nextContext = "";
    /**
     * Taken from the last successful body and copied into each PageItemData built by parseGames.
     */
    private boolean hasNext;
    /**
     * Passed to searchGame with every request, together with the cursor and the key.
     */
    private int pageSize = 20;
    private CommonAdapter adapter;
    private boolean viewCreated;
    private EditText searchInput;
    private String searchKey;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    /**
     * Kept in a field because installItemViewFactory and the request callback both use it;
     * installItemViewFactory needs this set first.
     */
    protected CommonAdapter newAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        Bundle extras = getArguments();
        if (extras != null) {
            searchKey = extras.getString("searchKey");
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Pull-to-refresh is off; new loads come from setSearchInput or the base class.
        setPullRefreshEnabled(false);
        installItemViewFactory();
        viewCreated = true;
    }

    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {

            @Override
            public View createView(int type, ViewGroup parent) {
                // Only 2001 yields a view; other types get null.
                switch (type) {
                    case 2001:
                        return new TcDownLoadGameItemView(getContext());
                    default:
                        return null;
                }
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType data, int position) {
                ((TcDownLoadGameItemView) holder.itemView).setData((DownLoadGameEntity) data);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        // Uses the same layout resource as the topic search results.
        return R.layout.search_region_topic_fragment;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    public static TencentGameSearchFragment newInstance() {
        return new TencentGameSearchFragment();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // TextUtils.equals tolerates a null key. For example, key "abc" with cursor "c1" and input
        // "abd" clears the cursor and sets page 1, so this load counts as a first page.
        if (searchInput != null) {
            String inputKey = searchInput.getText().toString();
            if (!TextUtils.equals(inputKey, searchKey)) {
                pageIndex = 1;
                nextContext = "";
            }
            searchKey = inputKey;
        }

        // 搜索页埋点
        if (TextUtils.isEmpty(nextContext)) {
            GameStatisticsManager.getInstance().reportSearch(new TcEventA13Value().addTxt(searchKey));
        }

        OpenApiClient.getInstance().searchGame(nextContext, pageSize, searchKey,
                new TcDataCallback<TcBaseDataResponse<TcGameListData>>() {
                    @Override
                    public void onSuccess(TcBaseDataResponse<TcGameListData> response, boolean isCache) {
                        // Checked before nextContext is overwritten below, so the list is emptied
                        // only when the finished request was a first-page one.
                        if (TextUtils.isEmpty(nextContext) && items != null) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        TcBaseDataResponse.Head head = response.getHead();
                        TcGameListData body = response.getBody();
                        // A null body or a nonzero ret leaves the cursor, hasNext and the rows
                        // untouched.
                        if (body != null && body.getRet() == 0) {
                            nextContext = body.getContext();
                            hasNext = body.isHasNext();
                            PageItem<DownLoadGameEntity> pageItem = parseGames(body, hasNext);
                            applyPageData(pageItem, isCache);
                        }
                        // The content state is shown even when nothing was applied.
                        showContentState();
                        LogUtils2.logDebug("TencentGameSearchFragment-onSuccess-log", head.getErrorMsg());
                    }

                    @Override
                    public void onRawResponse(String json) {
                        LogUtils2.logDebug("TencentGameSearchFragment-onResponse-log", "" + json);
                    }

                    @Override
                    public void onError(Exception error) {
                        // Failures are only logged; no error or empty state is shown.
                        LogUtils2.logDebug("TencentGameSearchFragment-onFailure-log", "" + error.getMessage());
                    }
                });
    }

    /**
     * Wraps each app of the body, in order, as a DownLoadGameEntity tagged 2001 inside a
     * PageItemData. This matches the PageItem shape that applyPageData receives from the other
     * search requests. The body's app list must be non-null.
     */
    private PageItem<DownLoadGameEntity> parseGames(TcGameListData gameList, boolean hasNext) {
        PageItem<DownLoadGameEntity> pageItem = new PageItem<>();
        PageItemData<DownLoadGameEntity> pageData = new PageItemData<>();
        List<DownLoadGameEntity> downLoadGameEntities = new ArrayList<>();
        List<OpenLightApp> apps = gameList.getApps();
        for (int i = 0; i < apps.size(); i++) {
            OpenLightApp openLightApp = apps.get(i);
            DownLoadGameEntity downLoadGameEntity = new DownLoadGameEntity(openLightApp);
            downLoadGameEntity.setRecItemType(2001);
            downLoadGameEntities.add(downLoadGameEntity);
        }
        pageData.setRows(downLoadGameEntities);
        pageData.setHasNext(hasNext);
        pageItem.setData(pageData);
        return pageItem;
    }

    /**
     * Besides resetting to page 1, clears the cursor so the reload is treated as a new search,
     * which clears the list and is reported.
     */
    public void setSearchInput(EditText input) {
        this.searchInput = input;
        if (viewCreated) {
            pageIndex = 1;
            nextContext = "";
            onLoadData();
        }
    }
}
