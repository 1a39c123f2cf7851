/*
 * Lists the user's games, loaded through MineGameManager.queryMineGames and ordered by most recent
 * launch, then by install time. A non-empty result is stored in GameCache under "MineAllGame". A
 * null or empty result, a failure or an error then falls back to that cache. When the list ends up
 * empty, it is hidden, an empty layout is shown, and recommended games are fetched from the
 * "recommendGame" endpoint into a second RecyclerView. Otto install and uninstall events trigger a
 * full reload. A refresh event only re-sorts the current items after one second. The items list
 * from the base class is changed only in place.
 */
package com.dortabex.center.ui.fragment;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.Row;
import com.dortabex.center.business.manager.GameCache;
import com.dortabex.center.business.manager.LaunchTimeStore;
import com.dortabex.center.business.manager.MineGameManager;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.business.otto.PageChangeEvent1;
import com.dortabex.center.business.otto.RefreshAllGameListEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.adapter.MineGameAdapter;
import com.dortabex.center.ui.adapter.RecommendGameAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 所有游戏页面
 */
public class MineAllGameFragment extends BaseListFragment<GameInfoList, MineGameAdapter> {

    /**
     * Holds whichever adapter createAdapter built last. Every adapter built here wraps the same
     * items, so notifying this one shows changes made to items.
     */
    private MineGameAdapter adapter;

    private Handler handler = new Handler();

    private RecyclerView recommendRecycler;

    private RecommendGameAdapter recommendAdapter;

    private List<GameInfoList> recommendGames;

    /**
     * Passed to queryMineGames on every load. This class only ever sets it to true.
     */
    private boolean needRefresh = true;

    private boolean dataLoaded; // 是否已加载数据

    private View emptyLayout;

    /**
     * Each call builds a new adapter and so also replaces the adapter field.
     */
    protected RecyclerView.Adapter getListAdapter() {
        return createAdapter();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // Reassigns the base-class recyclerView from this layout and throws at once if the layout
        // lacks rvBaseRecycler.
        recyclerView = (RecyclerView) findView(R.id.rvBaseRecycler);
        if (recyclerView == null) {
            throw new IllegalArgumentException(getString(R.string.recyclerview_exception));
        }
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.px8), 0, getResources().getDimensionPixelSize(R.dimen.px3));
        // The adapter built here becomes the one that showGames and refreshList notify.
        recyclerView.setAdapter(createAdapter());

        recommendRecycler = (RecyclerView) findView(R.id.recommend_recyclerView);
        emptyLayout = (View) findView(R.id.empty_layout);

        setupRecommendList();
        // An empty public hook that runs after both lists are configured. A subclass may override
        // it.
        onLayoutReady();

    }

    private void setupRecommendList() {
        recommendRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recommendRecycler.setHasFixedSize(true);
        // Starts as an empty list so RecommendGameAdapter has non-null data before any
        // recommendation arrives.
        recommendGames = new ArrayList<>();
        recommendAdapter = new RecommendGameAdapter(getContext(), recommendGames);
        recommendRecycler.setAdapter(recommendAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        Log.i("loadData#$#$#","1");

        MineGameManager.getInstance().queryMineGames(needRefresh, new MineGameManager.GameListCallback() {
            @Override
            public void onLoaded(List<GameInfoList> result) {
                // Only non-empty results are cached, so an empty or null result never overwrites a
                // previously cached list.
                if (result != null && result.size() > 0) {
                    GameCache.getInstance().put("MineAllGame", result);
                }
                dataLoaded = true;

                showGames(result);
                Log.i("loadData#$#$#","2");

            }

            @Override
            public void onFailure(BaseResult error) {
                // A failure shows the cached list, if there is one, through the null-result path
                // of showGames.
                showGames(null);
            }

            @Override
            public void onEmpty() {
                // An empty result hides the list without touching items or the cache, then
                // loads recommended games into the empty layout.
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadRecommendGames();
            }

            @Override
            public void onError(int errorCode) {
                // Handled the same way as onFailure: the cached list is used if present.
                showGames(null);
            }
        });
    }

    /**
     * Shows result if it is non-empty, otherwise the cached list. It returns with nothing changed
     * when both are missing or items is null.
     */
    private void showGames(List<GameInfoList> result) {
        List<GameInfoList> cachedGames = result;
        // For example, an empty result list falls through to the cache. If the cache also has
        // nothing, the method returns below and the screen keeps its current state.
        if (cachedGames == null || cachedGames.size() <= 0) {
            cachedGames = GameCache.getInstance().get("MineAllGame");
        }

        if (cachedGames == null) {
            return;
        }

        if (items == null) {
            return;
        }
        // The contents are replaced in place rather than items being reassigned, because the
        // adapter holds this same list.
        items.clear();
        items.addAll(cachedGames);

        // Reached when the cache holds an empty list. The screen then switches to the
        // recommendation view, as onEmpty does.
        if (items.size() < 1) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            loadRecommendGames();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        Log.i("loadData#$#$#11",items.size()+"");
        // Sorting happens after items are filled and before the notify, so the adapter draws the
        // sorted order.
        sortByLaunchTime();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadRecommendGames() {
        RequestBuilder apiBuilder = new RequestBuilder().withCommonParams();    //传入公共信息
        // The common parameters added by withCommonParams go into the URL built for the
        // "recommendGame" key.
        String url = UrlBuilder.build(AppContext.get(), "recommendGame", apiBuilder);
        RequestExecutor executor = new RequestExecutor();
        executor.setTag("recommendGame").setUrl(url).build()
                .execute(new ResponseCallback<BaseDataResult<Row<GameInfoList>>>() {
                    @Override
                    public void onSuccess(BaseDataResult<Row<GameInfoList>> result, boolean fromCache) {
                        // This replaces the list created in setupRecommendList, so recommendAdapter
                        // only sees it through setGames.
                        recommendGames = result.getData().getRows();
                        if (recommendGames != null) {
                            // A blank GameInfoList is placed ahead of the received rows at
                            // position 0. A null rows list is passed to setGames as is.
                            recommendGames.add(0, new GameInfoList());
                        }
                        Log.d("MineGameAllFragment###", new Gson().toJson(result.getData().getRows()));
                        recommendAdapter.setGames(recommendGames);
                    }

                    @Override
                    public void onError(int httpStatusCode) {
                    }

                    @Override
                    public void onFailure(BaseDataResult<Row<GameInfoList>> result) {
                        Log.d("MineGameAllFragment###", new Gson().toJson(result));
                    }
                });
    }

    /**
     * Copies each stored launch time onto every item with the same package name, then sorts items.
     * Records are walked from last to first, so if two records share a package, the one earlier in
     * the loaded list is applied last and wins. Items with no matching record keep whatever launch
     * time they already carried.
     */
    private void sortByLaunchTime() {
        if (items != null) {
            List<LaunchTimeStore.LaunchRecord> arrayList = LaunchTimeStore.getInstance().loadLaunches();
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                for (int j = items.size() - 1; j >= 0; j--) {
                    LaunchTimeStore.LaunchRecord launchRecord = arrayList.get(i);
                    GameInfoList gameInfoList = items.get(j);
                    if (gameInfoList != null && launchRecord != null) {
                        if (launchRecord.getPackageName() != null && gameInfoList.getPackname() != null) {
                            if (gameInfoList.getPackname().equals(launchRecord.getPackageName())) {
                                gameInfoList.setLaunchTime(launchRecord.getLaunchTime());
                            }
                        }
                    }
                }
            }

            // Sorts by launch time, newest first, then by install time, newest first. For example,
            // launch times 500 and 300 order as 500, 300. Two items both at launch time 0 with
            // install times 10 and 20 order as 20, 10.
            Collections.sort(items, new Comparator<GameInfoList>() {
                @Override
                public int compare(GameInfoList o1, GameInfoList o2) {
                    if (o2.getLaunchTime() > o1.getLaunchTime()) {
                        return 1;
                    } else if (o2.getLaunchTime() == o1.getLaunchTime()) {
                        if (o2.getInstanllTime() < o1.getInstanllTime()) {
                            return -1;
                        } else if (o2.getInstanllTime() > o1.getInstanllTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return -1;
                    }

                }
            });
        }
    }

    protected MineGameAdapter createAdapter() {
        // The adapter gets the items reference as it stands at this moment, which may be null if
        // the base class has not created it yet.
        adapter = new MineGameAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_all_game;
    }

    @Subscribe
    public void packageInstall(PackageInstallEvent event) {
        needRefresh = true;
        // Install and uninstall both rerun the whole query, which can replace items and refresh
        // the cache.
        onLoadData();
    }

    @Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        needRefresh = true;
        onLoadData();
    }

    @Subscribe
    public void refreshList(RefreshAllGameListEvent event) {
        // Waits one second, then only reorders items using the launch times stored at that point.
        // It does not query MineGameManager again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sortByLaunchTime();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Subscribe
    public void pageChangeEvent(PageChangeEvent1 pageChangeEvent) {
    }

    public void onLayoutReady() {
    }
}
