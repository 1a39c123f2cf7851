package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.TcDownLoadGameItemView;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class TencentGameSearchFragment2 extends RecyclerFragment {

    private CommonAdapter searchAdapter;

    private String nextContext = "";
    private boolean hasNext;
    private int pageSize = 20;
    private String keyword = "";
    private int searchGeneration;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    @Override
    protected boolean useStateView() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tencent_game_search;
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);

        setPullRefreshEnabled(false);//默认没有下拉
        setUseHasNext(true);
        pageIndex = 1;

        searchAdapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                switch (type) {
                    case 2001:
                        return new TcDownLoadGameItemView(getContext());
                }
                return null;
            }

            @Override
            public void bindView(ItemViewHolder itemViewHolder, CommonItemType item, int position) {
                TcDownLoadGameItemView innerView = (TcDownLoadGameItemView) itemViewHolder.itemView;
                innerView.setData((DownLoadGameEntity) item);
            }
        });
    }

    protected CommonAdapter buildAdapter() {
        searchAdapter = new CommonAdapter(getActivity(), items);
        return searchAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void search(String keyword) {
        this.keyword = keyword;
        GameStatisticsManager.getInstance().reportSearch(new TcEventA13Value()
                .addTxt(keyword));
        pageIndex = 1;
        nextContext = "";
        searchGeneration++;
        onLoadData();
    }

    @Override
    protected void flagLoadingStartForMore() {
        super.flagLoadingStartForMore();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        showLoadingState();
        final int requestGeneration = searchGeneration;
        OpenApiClient.getInstance().searchGame(nextContext, pageSize, keyword, new TcDataCallback<TcBaseDataResponse<TcGameListData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcGameListData> response, boolean isCache) {
                if (requestGeneration != searchGeneration) {
                    return;
                }
                if (TextUtils.isEmpty(nextContext) && items != null) {
                    items.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                TcBaseDataResponse.Head head = response.getHead();
                TcGameListData body = response.getBody();

                if (body != null && body.getRet() == 0) {
                    nextContext = body.getContext();
                    hasNext = body.isHasNext();
                    if (body.getApps().size() > 0) {
                        PageItem<DownLoadGameEntity> pageItem = buildPage(body, hasNext);
                        applyPageData(pageItem, isCache);
                        showContentState();
                    } else {
                        checkEmptyStateDefault();
                    }
                } else {
                    checkEmptyStateDefault();
                }
                LogUtils2.logDebugChecked("TencentGameSearchFragment-onSuccess-log", head.getErrorMsg());
            }

            @Override
            public void onRawResponse(String result) {
                LogUtils2.logDebugChecked("TencentGameSearchFragment-onResponse-log", "" + result);
            }

            @Override
            public void onError(Exception error) {
                LogUtils2.logDebugChecked("TencentGameSearchFragment-onFailure-log", "" + error.getMessage());
            }
        });
    }

    private PageItem<DownLoadGameEntity> buildPage(TcGameListData gameList, boolean hasMore) {
        PageItem<DownLoadGameEntity> pageItem = new PageItem<>();
        PageItemData<DownLoadGameEntity> data = new PageItemData<>();
        List<DownLoadGameEntity> rows = new ArrayList<>();
        List<OpenLightApp> apps = gameList.getApps();
        for (int index = 0; index < apps.size(); index++) {
            OpenLightApp app = apps.get(index);
            DownLoadGameEntity item = new DownLoadGameEntity(app);
            item.setRecItemType(2001);
            rows.add(item);
        }
        data.setRows(rows);
        data.setHasNext(hasMore);
        pageItem.setData(data);
        return pageItem;
    }
}
