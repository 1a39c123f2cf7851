/*
 * Lists users matching a search key as the user tab of the search result pager. The first key
 * comes from the "searchKey" argument. Once bindSearchInput has supplied the shared EditText, each
 * load reads the key from that field and goes back to page 1 when the key changed. A load sends a
 * "gameSearch" request with the key, the page index and device details. It marks every returned
 * row as view type 2001 so the factory builds a CommunityUserItemView for it, then hands the page
 * to applyPageData.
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
import com.dortabex.center.bean.CommunityUserEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.CommunityUserItemView;
import com.dortabex.center.utils.DeviceInfo2;

import java.util.List;

public class SearchResultUserFragment extends RecyclerFragment {
    private EditText searchInput;
    private String searchKey;
    private CommonAdapter adapter;
    private MultiStateView stateView2;
    /**
     * Set at the end of initViews. Before that, bindSearchInput only stores the EditText and
     * doesn't start a load.
     */
    private boolean viewCreated;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    protected CommonAdapter newAdapter(){
        // Load-more is off, so paging advances only through pageIndex changes made here.
        adapter = new CommonAdapter(getContext(), items);
        adapter.setLoadMoreEnabled(false);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            searchKey = bundle.getString("searchKey");
        }
    }

    @Override
    public void initViews(View container) {
        super.initViews(container);
        // Pull-to-refresh is off, so loads come from the base class or from bindSearchInput.
        setPullRefreshEnabled(false);
        // Uses the adapter field that newAdapter assigns, so createAdapter must have run before
        // this call.
        installItemViewFactory();
        stateView2 =  (MultiStateView) findViewById(R.id.stateView);
        stateView2.setViewState(0);
        viewCreated = true;
    }


    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                // 2001 matches the type set on every row in onSuccess; any other type gets no
                // view.
                if (viewType == 2001) {
                    return new CommunityUserItemView(getContext());
                }
                return null;
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int relativePosition) {
                ((CommunityUserItemView) holder.itemView).bind((CommunityUserEntity) item, searchKey);
            }
        });
    }

    public static SearchResultUserFragment newInstance() {
        return new SearchResultUserFragment();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        if (searchInput != null) {
            // A changed key restarts paging. For example, key "tom" with field text "tim" sets
            // pageIndex to 1 before the request.
            if (!searchInput.getText().toString().equals(searchKey)) {
                pageIndex = 1;
            }
            searchKey = searchInput.getText().toString();
        }

        ParamBuilder builder = new ParamBuilder();
        // The stored account name is decoded, with "" when none is saved.
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        String wifiIp = DeviceInfo2.getWifiIp(ZApplication.getAppContext());
        // Values go in this fixed order: device id, account, two fixed numbers, the page index,
        // the Wi-Fi IP and finally the key.
        builder.addDeviceId().addParam(accountName).addIntParam(4)
                .addIntParam(20).addIntParam(pageIndex).addParam(wifiIp).addParam(searchKey);
        String url = ApiUrlBuilder.buildUrl(
                AppUrls.getPubUrl(),
                "gameSearch", builder);

        // Caching is off and network is forced, so each load fetches fresh results.
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("gameSearch", "search", "game")}))
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true).build()
                .executeWithTag(new ResponseCallback<PageItem<CommunityUserEntity>>() {
            @Override
            public void onSuccess(PageItem<CommunityUserEntity> data, boolean isCached) {
                Log.d("SearchResult-onSuccess", "onSuccess");
                Gson gson = new Gson();
                String jsonString = gson.toJson(data);
                Log.d("SearchResult-onSuccess", "" + jsonString);
                List<CommunityUserEntity> rows = data.getData().getRows();
                // Every row is tagged 2001 before the page reaches the adapter, so the item
                // factory can build its view.
                for (CommunityUserEntity row : rows) {
                    row.setRecItemType(2001);
                }

                applyPageData(data, isCached);
            }

            @Override
            public void onFailed(PageItem<CommunityUserEntity> o) {
                Log.d("SearchResult-onFailed", "onFailed");
                // Failure shows the server message and leaves the list state as it is.
                Toast.makeText(getContext(), "" + o.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                Log.d("SearchResult-onEmpty", "onEmpty");
                showEmptyState();
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                Log.d("SearchResult-onError", "onError" + code);
                showError(code);
            }

            @Override
            public void onResponse(String response, int what) {
                super.onResponse(response, what);
                Log.d("SearchResult-response", "response");
                Log.d("SearchResult-response", "" + response);
            }
        }, "gameSearch");

    }

    /**
     * Called from SearchResultFragment at setup and again on each submit. After the view exists,
     * it resets to page 1 and reloads with the field's current text.
     */
    public void bindSearchInput(EditText searchInput) {
        this.searchInput = searchInput;
        if (viewCreated) {
            pageIndex = 1;
            onLoadData();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_result_community_user_fragment;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }
}
