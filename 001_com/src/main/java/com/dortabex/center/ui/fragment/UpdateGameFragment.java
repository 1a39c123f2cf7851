/*
 * Shows the games that have updates, fetched with MineGameManager.queryUpdateGames, as
 * DownLoadItemView4 rows in a CommonItemAdapter backed by the base class's dataList. A load runs
 * each time the page becomes visible and on package install or uninstall events. Once a load has
 * been requested, it also runs in every onViewCreated. Whenever the row count changes, a
 * RefreshUpdateGameCountEvent carries it to MineGameFragment's first tab. Tapping the all-update
 * control sets updateInProgress and rebinds every row, which makes each row call
 * downloadExtendPacks. The flag clears 1.5 seconds later.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.business.manager.MineGameManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.business.otto.PageChangeEvent1;
import com.dortabex.center.business.otto.RefreshUpdateGameCountEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.widget.DownLoadItemView4;

import java.util.ArrayList;
import java.util.List;

public class UpdateGameFragment extends BaseListFragment2 {

    /**
     * Starts at -1, so the first load posts a count event even when it returns zero rows.
     */
    private int lastCount = -1;

    private CommonItemAdapter adapter;

    private Handler handler = new Handler();

    /**
     * Read while binding rows. While true, each bound update row also calls downloadExtendPacks.
     */
    private boolean updateInProgress;

    /**
     * Set by the first onLoadData and never cleared. After that, each later onViewCreated reloads
     * the list.
     */
    private boolean pendingLoad;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createItemAdapter();
    }

    protected CommonItemAdapter createItemAdapter() {
        // The adapter shares dataList, which the load callbacks change in place.
        adapter = new CommonItemAdapter(getActivity(), dataList);
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingLoad) {
            onLoadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onLoadData();
        }
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);

        recyclerView = (RecyclerView) findView(R.id.rvBaseRecycler);
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.px48), 0, 0);
        // Relies on adapter having already been built by createItemAdapter.
        adapter.setCallback(new CommonItemCallback() {

            @Override
            public View createView(int viewType, ViewGroup parent) {
                // Type 2001 inflates the header that contains tv_all_update. Type 2002 is an
                // update row. Any other type gets null.
                switch (viewType) {
                    case 2001:
                        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update_head, null);
                    case 2002:  //下载项/更新项
                        return new DownLoadItemView4(parent.getContext());
                    default:
                        return null;
                }
            }

            @Override
            public void bindView(BaseViewHolder holder, CommonItemType recommendItemData, int position) {
                View view = holder.itemView;
                // Points the tv_all_update click inside the bound view at this fragment's onClick.
                ViewFinder.setClickListener(view,R.id.tv_all_update,UpdateGameFragment.this);
            }

            @Override
            public void onBindType2002(BaseViewHolder holder, CommonItemType recommendItemData, int position) {
                DownLoadItemView4 itemView = (DownLoadItemView4) holder.itemView;
                GameInfoList gameInfoList = (GameInfoList) recommendItemData;
                itemView.setShowUpdate(true);
                // The last flag is true only for the final row of dataList.
                itemView.bind(gameInfoList, "default", true, true, position == dataList.size() - 1);
                if (updateInProgress) {
                    // The all-update action works through this rebind: the notify in onClick
                    // reaches every visible row while the flag is set.
                    itemView.downloadExtendPacks();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        pendingLoad = true;
        MineGameManager.getInstance().queryUpdateGames(true, new MineGameManager.GameListCallback() {
            @Override
            public void onLoaded(List<GameInfoList> result) {
                try {
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    }
                    dataList.clear();

                    // Every result item is marked as type 2002 before it is added, so the adapter
                    // builds update rows for them. No 2001 header item is added here.
                    markAsUpdateItems(result);

                    dataList.addAll(result);
                    // For example, if the previous load had 3 rows, a new load with 3 rows posts
                    // nothing, while a load with 2 rows posts 2.
                    if (lastCount != dataList.size()) {
                        lastCount = dataList.size();
                        BusProvider.post(new RefreshUpdateGameCountEvent(dataList.size()));
                    }

                    adapter.notifyDataSetChanged();
                    stopRefreshIndicator();
                    showContentState();
                } catch (Exception e) {
                    // Any exception is printed, and the refresh indicator and content state are
                    // left as they were.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(BaseResult error) {
                showEmptyState();
            }

            @Override
            public void onEmpty() {
                if (dataList != null) {
                    dataList.clear();
                }
                // An empty result posts a count of 0 if the last posted count was different.
                if (lastCount != dataList.size()) {
                    lastCount = dataList.size();
                    BusProvider.post(new RefreshUpdateGameCountEvent(dataList.size()));
                }
                showEmptyState();
            }

            @Override
            public void onError(int errorCode) {
                showError(errorCode);
            }


        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps during the 1.5 s window are ignored, so the rebind is not repeated.
        if (v.getId() == R.id.tv_all_update && !updateInProgress) {
            updateInProgress = true;
            adapter.notifyDataSetChanged();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateInProgress = false;
                }
            }, 1500);
        }
    }

    @Subscribe
    public void pageChangeEvent(PageChangeEvent1 pageChangeEvent) {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void packageInstall(PackageInstallEvent event) {
        // Events are ignored until the list view and its adapter exist. Clearing the flag stops
        // reloaded rows from starting downloads.
        if (event != null && recyclerView != null && recyclerView.getAdapter() != null) {
            updateInProgress = false;
            onLoadData();
        }
    }

    @Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        if (event != null && recyclerView != null && recyclerView.getAdapter() != null) {
            updateInProgress = false;
            onLoadData();
        }
    }

    /**
     * Changes the item type on the given objects in place. A null list is ignored.
     */
    public void markAsUpdateItems(List<GameInfoList> list) {
        if (list != null) {
            for (GameInfoList updateGame : list) {
                updateGame.setRecItemType(2002);
            }
        }
    }
}
