/*
 * Shows a list of game rows that cannot be pulled to refresh, loaded with getBookGameList and
 * bound through TencentGameFollowBookView in mode 1. createAdapter stores a CommonAdapter over the
 * base class's items list. initViews then installs the item factory on that adapter, so
 * createAdapter must have run first. onLoadData rebuilds items as one type-2001 entity per
 * returned app and switches between the loading, content and empty states. The list reloads on
 * each resume after the first pause, and when a CommonEvent of type 18 arrives.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcGameListData;
import com.dortabex.center.bean.TencentGameItemEntity;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.MainTabChangeEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.TencentGameFollowBookView;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;

import java.util.List;

public class TencentFollowFragment extends RecyclerFragment {

    private CommonAdapter adapter;
    /**
     * Becomes true on the first pause and stays true, so only resumes after that first pause
     * trigger onLoadData.
     */
    private boolean hasPaused = false;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFollowAdapter();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setPullRefreshEnabled(false);
        // createView builds a view only for type 2001 and returns null otherwise. bindView casts
        // without a check, so every item must be a TencentGameItemEntity.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                switch (type) {
                    case 2001: {
                        return new TencentGameFollowBookView(getActivity());
                    }
                }
                return null;
            }

            // The second argument to bind is 1 here, where TencentBookFragment passes 0.
            @Override
            public void bindView(ItemViewHolder holder, CommonItemType data, int position) {
                ((TencentGameFollowBookView) (holder.itemView)).bind((TencentGameItemEntity) data, 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasPaused) {
            onLoadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        showLoadingState();
        OpenApiClient.getInstance().getBookGameList(new TcDataCallback<TcBaseDataResponse<TcGameListData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcGameListData> data, boolean fromCache) {
                TcGameListData gameListData = data.getBody();
                // Clearing comes before the ret check, so every successful response drops the
                // previously shown rows, even when it then leads to the empty state.
                items.clear();
                // A null body, a ret other than 0, or an empty app list all end in
                // checkEmptyStateDefault; only ret 0 with apps fills the list.
                if (gameListData != null && gameListData.getRet() == 0) {
                    List<OpenLightApp> apps = gameListData.getApps();
                    if (apps.size() > 0) {
                        for (int i = 0; i < apps.size(); i++) {
                            OpenLightApp app = apps.get(i);
                            TencentGameItemEntity item = new TencentGameItemEntity();
                            item.setOpenLightApp(app);
                            // 2001 must match the single case handled by the item factory in
                            // initViews.
                            int recItemType = 2001;
                            item.setRecItemType(recItemType);
                            TencentGameItemEntity entity = item;
                            items.add(entity);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        showContentState();
                    } else {
                        checkEmptyStateDefault();
                    }
                } else {
                    checkEmptyStateDefault();
                }
            }

            // On failure the empty state is shown only when no rows exist; rows from an earlier
            // load stay visible in the content state.
            @Override
            public void onError(Exception e) {
                if (items.isEmpty()) {
                    checkEmptyStateDefault();
                } else {
                    showContentState();
                }
            }

            @Override
            public void onRawResponse(String rawResponse) {
            }

        });
    }

    @com.squareup.otto.Subscribe
    public void commonEvent(CommonEvent event) {
        // Event type 18 is the only CommonEvent type that reloads this list.
        if (event.getEventType() == 18) {
            onLoadData();
        }
    }

    @com.squareup.otto.Subscribe
    public void mainTabChangeEvent(MainTabChangeEvent event) {

    }

    /**
     * Stores the adapter in the field as well as returning it, since initViews and the load
     * callback use the field.
     */
    protected CommonAdapter createFollowAdapter() {
        adapter = new CommonAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tencent_game_follow_or_book;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }
}
