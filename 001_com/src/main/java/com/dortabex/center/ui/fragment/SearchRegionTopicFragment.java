/*
 * Runs a search and lists the returned CommunityTopicListBean rows in a RecyclerFragment, with
 * pull-to-refresh and load-more off. The key starts as the "searchKey" argument and, after
 * setSearchInput, is refreshed from the EditText at the start of each load. onLoadData sends the
 * device id, the decoded account name, the ints 1 and 20, pageIndex, the result of getWifiIp and
 * the key. Each returned row is tagged 2001 and has its title set from its topic name, and the
 * factory renders type-2001 rows as SearchRegionTopicView.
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
import com.dortabex.center.bean.CommunityTopicListBean;
import com.dortabex.center.bean.PageItem;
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
import com.dortabex.center.ui.widget.SearchRegionTopicView;
import com.dortabex.center.utils.DeviceInfo2;

import java.util.List;

/**
 * @desc 搜索结果-话题
 */
public class SearchRegionTopicFragment extends RecyclerFragment {

    /**
     * True once initViews has installed the factory; only then does setSearchInput reload.
     */
    private boolean viewCreated;
    /**
     * Built by newAdapter and used by installItemViewFactory, so createAdapter has to run before
     * initViews.
     */
    private CommonAdapter adapter;
    private EditText searchInput;
    /**
     * Starts from the arguments, or is null without them; after setSearchInput, each load
     * overwrites it with the input text.
     */
    private String searchKey;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    protected CommonAdapter newAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        // Turns off load-more; only explicit loads fill the list.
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
        // viewCreated is set after the factory exists, so a reload from setSearchInput always has
        // a factory to render rows.
        setPullRefreshEnabled(false);
        installItemViewFactory();
        viewCreated = true;
    }

    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {

            @Override
            public View createView(int type, ViewGroup parent) {
                // Type 2001 is the only one that produces a view; others return null.
                switch (type) {
                    case 2001:
                        return new SearchRegionTopicView(getContext());
                    default:
                        return null;
                }
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType data, int position) {
                ((SearchRegionTopicView) holder.itemView).bindNoListener((CommunityTopicListBean) data, 1, searchKey);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_region_topic_fragment;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    public static SearchRegionTopicFragment newInstance() {
        return new SearchRegionTopicFragment();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // A changed input text resets pageIndex to 1 before it replaces the key. For example, key
        // "rpg" on page 4 with input "rpgs" loads page 1, while unchanged text stays on page 4.
        if (searchInput != null) {
            if (!searchInput.getText().toString().equals(searchKey)) {
                pageIndex = 1;
            }
            searchKey = searchInput.getText().toString();
        }
        // The stored account name, "" when absent, passes through StringUtils.decode before it
        // joins the query.
        String biaoshi = DefaultPrefs.getInstance().getString("key_account_name", "");
        String preBiaoshi = StringUtils.decode(biaoshi);
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(preBiaoshi)
                .addIntParam(1)
                .addIntParam(20)
                .addIntParam(pageIndex)
                .addParam(DeviceInfo2.getWifiIp(ZApplication.getAppContext()))
                .addParam(searchKey);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameSearch", paramBuilder);
        // No cache is used and network is forced; the tag is hashed from gameSearch, search and
        // game.
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("gameSearch", "search", "game")}))
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<CommunityTopicListBean>>() {

                    @Override
                    public void onSuccess(PageItem<CommunityTopicListBean> result, boolean isCache) {
                        Log.d("SearchResult-onSuccess", "onSuccess");
                        Log.d("SearchResult-onSuccess", "" + new Gson().toJson(result));
                        List<CommunityTopicListBean> rows = result.getData().getRows();
                        // Each row gets type 2001 for the factory and has topicName copied into
                        // title before applyPageData, so anything reading the title sees the topic
                        // name.
                        for (int i = 0; i < rows.size(); i++) {
                            CommunityTopicListBean communityTopicListBean = rows.get(i);
                            communityTopicListBean.setRecItemType(2001);
                            communityTopicListBean.setTitle(communityTopicListBean.getTopicName());
                        }
                        applyPageData(result, isCache);
                    }

                    @Override
                    public void onFailed(PageItem<CommunityTopicListBean> result) {
                        Log.d("SearchResult-onFailed", "onFailed");
                        // "" + turns a null message into the text null for the toast.
                        Toast.makeText(getContext(), "" + result.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        Log.d("SearchResult-onEmpty", "onEmpty");
                        // An empty result shows the state view's empty state.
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
                        Log.d("SearchResult-response", "response");
                        // Logs the decoded body rather than the raw response text.
                        Log.d("SearchResult-response", "" + StringUtils.decode(json));
                    }
                }, "gameSearch");
    }

    /**
     * Keeps the EditText for later loads. Once the views exist, it also resets to page 1 and
     * searches again immediately.
     */
    public void setSearchInput(EditText input) {
        this.searchInput = input;
        if (viewCreated) {
            pageIndex = 1;
            onLoadData();
        }
    }
}
