/*
 * Shows a paged list of games selected by the "pageType" and "typeId" arguments, with the "tag"
 * argument as the header title. Each load asks "gameCommonList" for 20 rows at the current
 * pageIndex, forcing the network and skipping the cache. markItemsAsGameType stamps every received
 * row with item type 2001 before applyPageData. The ItemViewFactory installed in initViews then
 * builds a DownLoadItemView5 for each row and binds it to its GameInfoList. Pull-to-refresh is
 * off, so new data arrives only through the inherited paging.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.widget.DownLoadItemView5;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * <p>公共游戏分页列表</p>
 */
public class CommonGamePageFragment extends RecyclerFragment {
    /**
     * These three stay null when the fragment has no arguments, and then null values are sent in
     * the request.
     */
    private String pageType;
    private String typeId;
    private CommonAdapter adapter;
    private String tag;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createGameAdapter();
    }

    public static CommonGamePageFragment newInstance() {
        return new CommonGamePageFragment();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        showSearchIcon(true);
        // Concatenating with "" means a missing tag shows as the text "null" instead of passing a
        // null title.
        headerTitle("" + tag);
        setPullRefreshEnabled(false);
        installItemViewFactory();
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        Bundle arguments = getArguments();
        if (arguments == null) return;
        pageType = arguments.getString("pageType");
        typeId = arguments.getString("typeId");
        tag = arguments.getString("tag");
    }

    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                View itemView = null;
                switch (viewType) {
                    // Only view type 2001 gets a view; any other type returns null. This fragment
                    // stamps 2001 on every row it loads.
                    case 2001:
                        itemView = new DownLoadItemView5(getContext());
                        break;
                }
                return itemView;
            }

            @Override
            public void bindView(ItemViewHolder viewHolder, CommonItemType item, int position) {
                // The unchecked casts hold because every row here is a GameInfoList stamped with
                // type 2001.
                DownLoadItemView5 vi6 = (DownLoadItemView5) viewHolder.itemView;
                GameInfoList listBean = (GameInfoList) item;
                vi6.setLineView(false);
                // The built-in line is turned off; whether a bottom line shows comes from each
                // item's own flag.
                vi6.bindData(listBean, "default", listBean.isShowBottomLine(), false);
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Values are appended in this order: device id, page type, type id, page size 20, page
        // number, and an empty value.
        ParamBuilder params = new ParamBuilder().addDeviceId()
                .addParam(pageType)
                .addParam(typeId)
                .addIntParam(20)
                .addIntParam(pageIndex)
                .addParam("");
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameCommonList", params);
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("gameCommonList", "common", "game")}))
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<GameInfoList>>() {
            @Override
            public void onSuccess(PageItem<GameInfoList> item, boolean isCache) {
                List<GameInfoList> rowsBeen = item.getData().getRows();
                Log.d("CommonGamePageFragment", "onSuccess: " + new Gson().toJson(rowsBeen));
                // Items must be stamped before applyPageData, so the adapter asks the factory for
                // view type 2001.
                markItemsAsGameType(rowsBeen);
                applyPageData(item, isCache);
                showContentState();
            }

            @Override
            public void onFailed(PageItem<GameInfoList> item) {
                // On failure the server message is toasted and the list state is left untouched.
                ToastUtils.showReplacingToast(item.getMsg());
                Log.d("CommonGamePageFragment", "onFailed: " + new Gson().toJson(item));
            }


            @Override
            public void onEmptyData() {
                super.onEmptyData();
                // An empty response switches to the empty state instead of showing an empty list.
                showEmptyState();

                Log.d("CommonGamePageFragment", "onEmpty: 1");
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                // The error code is passed to showError for display.
                showError(code);

                Log.d("CommonGamePageFragment", "onError: " + code);
            }

            @Override
            public void onResponse(String result, int statusCode) {
                super.onResponse(result, statusCode);
                Log.d("CommonGamePageFragment", "response: " + result);

            }

        }, "gameCommonList");
    }

    /**
     * Sets type 2001 on every row of a non-null, non-empty list. A null or empty list is skipped.
     */
    private void markItemsAsGameType(List<GameInfoList> items) {
        try {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    GameInfoList rowsBean = items.get(i);
                    rowsBean.setRecItemType(2001);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    protected CommonAdapter createGameAdapter() {
        // The adapter wraps the inherited items list, which applyPageData fills.
        adapter = new CommonAdapter(this.getContext(), items);
        return adapter;
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }


}
