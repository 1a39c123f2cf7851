/*
 * Shows one page of ranked games in a three-column grid and reloads it when the filter changes.
 * The filter comes first from the fragment arguments in onPreCreate, and later from updateRank,
 * which the rank tab screen calls. onLoadData sends the rank type, game type and platform with
 * page size 20 and the current page to the "gameRank" endpoint. It then marks every returned game
 * with item type 2001 and hands the page to the base class. The adapter's item factory turns type
 * 2001 into a rank_item_view row bound to the game.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.giftbag.decoration.TopSpacingDecoration;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.DownLoadItemView6;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class RankGameFragment extends RecyclerFragment{
    /**
     * Created in createGameAdapter over the base class's items list. installItemViewFactory and
     * the span lookup dereference it, so createAdapter must have run before initViews.
     */
    private CommonAdapter adapter;
    private int rankType = 1;
    private int gameTypeFlag;
    private int platformId;
    /**
     * Set at the end of initViews. Until then updateRank only stores the new filter and starts no
     * load.
     */
    private boolean viewCreated;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createGameAdapter();
    }

    protected CommonAdapter createGameAdapter() {
        adapter = new CommonAdapter(getContext(),items);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        // The rank tabs hand the rank, game type and platform the list is asked for.
        Bundle args = getArguments();
        if (args != null) {
            // A missing "gameType" or "platform" key reads as 0, and a missing "rankType" as 1.
            rankType = args.getInt("rankType", 1);
            gameTypeFlag = args.getInt("gameType");
            platformId = args.getInt("platform");
        }

    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        setPullRefreshEnabled(false);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A view type of 101 spans all three columns. Every other type, including the 2001
                // rank rows, takes one column, so three games sit side by side in a row.
                if (adapter.getItemViewType(position) == 101) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new TopSpacingDecoration(3,0,0));
        installItemViewFactory();
        viewCreated = true;
    }

    private void installItemViewFactory() {

        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                // Only type 2001 gets a view from this factory; every other type gets null here.
                if (viewType == 2001){
                    return LayoutInflater.from(getContext()).inflate(R.layout.rank_item_view,null);
                }
                return null;
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType itemData, int position) {

                // Every bound item is cast to GameInfoList and expected to sit in a
                // rank_item_view, which holds the downLoadItemView6 child. markItemTypes gives
                // every loaded row that type.
                DownLoadItemView6 downLoadItemView6 = (DownLoadItemView6)holder.itemView.findViewById(R.id.downLoadItemView6);
                GameInfoList gameInfoList = (GameInfoList)itemData;
                downLoadItemView6.bindGameInfo(gameInfoList, "default", gameInfoList.isShowBottomLine(), false);
            }
        });
    }

    @Override
    protected void onLoadData() {
        showLoadingState();
        Log.d("RankGameFragment", "rankType: " + rankType + "--gameType:" + gameTypeFlag + "--platform:" + platformId);
        // The parameters go into the request in this order: device id, rank type, game type,
        // platform, page size 20 and page index.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(rankType)
                .addIntParam(gameTypeFlag)
                .addIntParam(platformId)
                .addIntParam(20)
                .addIntParam(pageIndex);
        String tag = "gameRank";
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), tag, builder);
        // The tag and the cache key are the same hash of all five filter and paging values, so
        // each combination gets its own cache entry. Cache use is turned on only for page 1.
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("gameRank", "" + rankType, "" + gameTypeFlag,"" + platformId, "" + pageIndex, "20")}))
                .setRequestUrl(url)
                .setCacheKey(ApiUrlBuilder.hashParams("gameRank", "" + rankType, "" + gameTypeFlag,"" + platformId, "" + pageIndex, "20"))
                .setUseCache(pageIndex == 1)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<GameInfoList>>() {
            @Override
            public void onSuccess(PageItem<GameInfoList> item, boolean dataFromCache) {

                List<GameInfoList> list = item.getData().getRows();
                LogUtils2.logLong("RankGameFragment", "onSuccess: " + new Gson().toJson(list),700);
                // The types must be set before applyPageData, so the factory sees 2001 when the
                // rows are created.
                markItemTypes(list);
                applyPageData(item, dataFromCache);
                showContentState();
            }

            @Override
            public void onFailed(PageItem<GameInfoList> item) {
                showEmptyState();
                ToastUtils.showReplacingToast(item.getMsg());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showEmptyState();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                showError(errorCode);
            }
        }, tag);
    }

    private void markItemTypes(List<GameInfoList> contentList) {
        // A null or empty list leaves nothing to mark.
        try {
            if (contentList != null && contentList.size() > 0) {
                for (int index = 0; index < contentList.size(); index++) {
                    GameInfoList data = contentList.get(index);
                    data.setRecItemType(2001);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void updateRank(int rankType,int gameTypeFlag,int platformId) {
        this.rankType = rankType;
        this.gameTypeFlag = gameTypeFlag;
        this.platformId = platformId;
        if (viewCreated) {
            // Goes back to page 1 because the new filter starts a new list; with pageIndex 1 the
            // request may also be answered from cache.
            pageIndex = 1;
            onLoadData();
        }

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rank_game_fragment;
    }
}
