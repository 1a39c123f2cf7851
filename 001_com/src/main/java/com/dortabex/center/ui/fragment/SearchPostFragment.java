/*
 * Runs a search and lists the returned PostItemEntity rows in a RecyclerFragment, with
 * pull-to-refresh and load-more both off. The key comes from the "searchKey" argument at first,
 * then from the EditText given to setSearchInput on every load. onLoadData sends the device id,
 * the decoded account name, the ints 3 and 20, pageIndex, the result of getWifiIp and the key to
 * gameSearch. Result rows are tagged 2001 so the factory renders them as PostClassifyItemView.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.PostClassifyItemView;
import com.dortabex.center.utils.DeviceInfo2;

import java.util.List;

/**
 * @desc 搜索结果-帖子
 */
public class SearchPostFragment extends RecyclerFragment {

    /**
     * Set in newAdapter and used by installItemViewFactory, so createAdapter has to run first.
     */
    private CommonAdapter adapter;
    /**
     * Raised last in initViews, and checked by setSearchInput before it starts a reload.
     */
    private boolean viewCreated;
    private EditText searchInput;
    /**
     * Null when no "searchKey" argument was given; replaced by the input text on each load once
     * searchInput is set.
     */
    private String searchKey;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    protected CommonAdapter newAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        // Load-more is off, so new pages come only from explicit loads.
        adapter.setLoadMoreEnabled(false);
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
        // The factory is installed after the base setup; viewCreated is set last so a reload
        // cannot run against an unwired list.
        setPullRefreshEnabled(false);
        installItemViewFactory();
        viewCreated = true;
    }

    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {

            @Override
            public View createView(int type, ViewGroup parent) {
                // Any type other than 2001 gets a null view.
                switch (type) {
                    case 2001:
                        return new PostClassifyItemView(getActivity());
                    default:
                        return null;
                }
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType data, int position) {
                ((PostClassifyItemView) holder.itemView).bind((PostItemEntity) data, null, searchKey);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_result_post_fragment;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    public static SearchPostFragment newInstance() {
        return new SearchPostFragment();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // A changed input text restarts at page 1, while the same text keeps the current
        // pageIndex. For example, key "cat" on page 2 with input "cats" loads page 1 for "cats".
        if (searchInput != null) {
            if (!searchInput.getText().toString().equals(searchKey)) {
                pageIndex = 1;
            }
            searchKey = searchInput.getText().toString();
        }
        // The account name stored in preferences, "" when absent, is decoded before it is sent.
        String biaoshi = DefaultPrefs.getInstance().getString("key_account_name", "");
        String preBiaoshi = StringUtils.decode(biaoshi);
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(preBiaoshi)
                .addIntParam(3)
                .addIntParam(20)
                .addIntParam(pageIndex)
                .addParam(DeviceInfo2.getWifiIp(ZApplication.getAppContext()))
                .addParam(searchKey);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameSearch", paramBuilder);
        // Cache is off and network is forced, so each load reaches the server under a tag hashed
        // from gameSearch, search and game.
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("gameSearch", "search", "game")}))
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<PostItemEntity>>() {

                    @Override
                    public void onSuccess(PageItem<PostItemEntity> result, boolean isCache) {
                        Log.d("SearchResult-onSuccess", "onSuccess");
                        Log.d("SearchResult-onSuccess", "" + new Gson().toJson(result));
                        List<PostItemEntity> rows = result.getData().getRows();
                        // Each row is tagged 2001 before applyPageData so the view factory
                        // recognizes it.
                        for (PostItemEntity row : rows) {
                            row.setRecItemType(2001);
                        }
                        applyPageData(result, isCache);
                    }

                    @Override
                    public void onFailed(PageItem<PostItemEntity> result) {
                        Log.d("SearchResult-onFailed", "onFailed");
                        // A null message shows as the text null, because of the concatenation with
                        // "".
                        Toast.makeText(getContext(), "" + result.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        Log.d("SearchResult-onEmpty", "onEmpty");
                        // An empty result switches the state view to its empty state.
                        showEmptyState();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        Log.d("SearchResult-onError", "onError" + errorCode);
                        showError(errorCode);
                    }

                    @Override
                    public void onResponse(String json, int responseSize) {
                        super.onResponse(json, responseSize);
                        // The body is decoded before logging, so the log shows StringUtils.decode
                        // output rather than the raw text.
                        String decodedData = StringUtils.decode(json);
                        Log.d("SearchResult-response", "response");
                        Log.d("SearchResult-response", "" + decodedData);
                    }
                }, "gameSearch");
    }

    /**
     * Before initViews finishes, only the EditText is stored; afterwards, the list resets to page
     * 1 and reloads right away.
     */
    public void setSearchInput(EditText input) {
        this.searchInput = input;
        if (viewCreated) {
            pageIndex = 1;
            onLoadData();
        }
    }
}
