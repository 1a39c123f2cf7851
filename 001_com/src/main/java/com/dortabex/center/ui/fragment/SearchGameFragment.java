/*
 * Shows paged game search results in a list provided by BaseListFragment2. The search key comes
 * from the fragment arguments, or from the text of an EditText attached through setSearchEdit,
 * read on each load. onLoadData sends an uncached query with retry enabled, tags each returned row
 * with item type 2001, copies its fields and passes the page to applyPageData. Empty, failed and
 * error responses go to the empty state, a toast or showError. The item callback turns type 2001
 * rows into DownLoadItemView5 views.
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
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.http.request.ApiRequest;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.DownLoadItemView5;

import java.util.List;

public class SearchGameFragment extends BaseListFragment2 {
    private EditText searchEdit;
    /**
     * Set from arguments in onPreCreate and overwritten with the edit text on each load once
     * searchEdit is set.
     */
    private String searchKey;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createItemAdapter();
    }

    private CommonItemAdapter adapter;
    /**
     * Kept in a field because bindItemFactory later attaches the item callback to it, so it must
     * be assigned before bindItemFactory runs.
     */
    protected CommonItemAdapter createItemAdapter() {
        adapter = new CommonItemAdapter(getContext(), dataList);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKey = bundle.getString("searchKey");
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // With auto-loading off, no search is fetched here; the first load waits for
        // setSearchEdit.
        setAutoLoad(false);
        bindItemFactory();
        initialized = true;
    }

    /**
     * Guards setSearchEdit so it only reloads after initViews has bound the item factory.
     */
    private boolean initialized;



    private void bindItemFactory() {
        adapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                // Only type 2001 is handled and any other type returns null, so rows must carry
                // type 2001, as onSuccess assigns.
                switch (viewType) {
                    case 2001:
                        return new DownLoadItemView5(getContext());
                }
                return null;
            }

            @Override
            public void bindView(BaseViewHolder holder, CommonItemType data, int position) {
                DownLoadItemView5 itemView = (DownLoadItemView5) holder.itemView;
                GameInfoList gameInfo = (GameInfoList) data;
                // Flags the row at size minus 2 as last: with 10 rows, position 8 is flagged, and
                // every other position is cleared so a flag set on an earlier bind does not
                // persist.
                if (position == dataList.size() - 2) {
                    gameInfo.setLastItem(true);
                } else {
                    gameInfo.setLastItem(false);
                }
                itemView.bindData(gameInfo, "default", gameInfo.isShowBottomLine(), false);
            }
        });
    }


    public static SearchGameFragment newInstance() {
        return new SearchGameFragment();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Reads the live text only when an EditText was attached; otherwise the key from the
        // arguments is sent.
        if (searchEdit != null) {
            searchKey = searchEdit.getText().toString();
        }
        ApiRequest.RequestBuilder mainRequest = new ApiRequest.RequestBuilder();
        // Parameters are appended in a fixed order: common params, the ints 1 and 20, the current
        // pageIndex, then the search key.
        mainRequest = mainRequest.addCommonParams().addIntParam(1).addIntParam(20).addIntParam(pageIndex).addStringParam(searchKey);
        String url = UrlBuilder.buildQuery(AppContext.getInstance(), "gameSearch", mainRequest);

        // Caching is disabled so results are never served from cache, and retry is enabled for
        // this request.
        ApiRequest request = new ApiRequest.RequestExecutor().setUrl(
                createRequestKey(new String[]{UrlBuilder.buildPath("gameSearch", "search", "game")})).setQuery(url)
                .setCacheEnabled(false).setRetryEnabled(true).build();

        request.enqueue(new ResponseCallback<PageItem<GameInfoList>>() {
            @Override
            public void onEmpty() {
                super.onEmpty();
                Log.d("SearchResult-onEmpty", "onEmpty");
                showEmptyStateWithImage();
            }

            @Override
            public void onSuccess(PageItem<GameInfoList> response, boolean isFromCache) {
                Log.d("SearchResult-onSuccess", "onSuccess");
                Log.d("SearchResult-onSuccess", "" + new Gson().toJson(response));
                // Each row is tagged 2001 so createView builds a DownLoadItemView5, and its
                // getGameId, getIconPath and getGameName values are copied through setGameid,
                // setIconpath and setGamename before the page is applied.
                List<GameInfoList> gameInfos = response.getData().getRows();
                for (int i = 0; i < gameInfos.size(); i++) {
                    GameInfoList gameInfo = gameInfos.get(i);
                    gameInfo.setRecItemType(2001);
                    gameInfo.setGameid(gameInfo.getGameId());
                    gameInfo.setIconpath(gameInfo.getIconPath());
                    gameInfo.setGamename(gameInfo.getGameName());
                }
                SearchGameFragment.this.applyPageData(response, isFromCache);
            }

            @Override
            public void onFailed(PageItem<GameInfoList> failedResponse) {
                Log.d("SearchResult-onFailed", "onFailed");
                Toast.makeText(getContext(), "" + failedResponse.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int rspCode) {
                super.onError(rspCode);
                Log.d("SearchResult-onError", "onError" + rspCode);
                showError(rspCode);
            }

            @Override
            public void onResponse(String response, int responseCode) {
                super.onResponse(response, responseCode);
                Log.d("SearchResult-response", "response");
                Log.d("SearchResult-response", "" + response);
            }

        }, "gameSearch");
    }

    public void setSearchEdit(EditText edit) {
        searchEdit = edit;
        // Before initViews only the field is stored; afterwards the list restarts from page 1
        // using the new field's text.
        if(initialized) {
            pageIndex = 1;
            onLoadData();
        }
    }

    @Override
    protected boolean usePullRefresh() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_game_fragment;
    }
}
