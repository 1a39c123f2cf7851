package com.dortabex.center.ui.fragment.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.NetworkHelper;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;
import com.dortabex.center.ui.widget.HeaderScrollHelper;
import com.dortabex.center.ui.widget.PullFreshHeader;
import com.dortabex.center.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 分页加载列表的 fragment
 *
 * @param <T> 数据类型
 * @param <A> 适配器类型
 * @see RefreshHelper
 * @see OnRecyclerViewScrollImpl
 */
public abstract class PageListFragment<T, A extends RecyclerView.Adapter>
        extends BaseListFragment implements OnRecyclerViewScrollImpl.ScrollCallback, RefreshHelper.RefreshListener, HeaderScrollHelper.HeaderViewProvider {

    /**
     * Set true by showContent and again at the end of handleResult; nothing in this class resets
     * it to false.
     */
    protected boolean dataLoaded;

    /**
     * 正在加载数据标记
     */
    protected boolean loading;
    /**
     * Page numbers are 1-based. isFirstPage compares against 1, a refresh resets to 1, and
     * scrolling increments it inside a delayed task.
     */
    protected int page = 1;
    /**
     * Recomputed from every page result as totalpage > page. While false, scrolling never
     * schedules another page.
     */
    private boolean hasMore = true;
    /**
     * 是否处于滑动空闲状态
     */
    protected boolean scrollIdle = true;

    protected RefreshHelper refreshHelper;
    private OnRecyclerViewScrollImpl scrollListener;

    /**
     * Pull-refresh wiring runs before loadData so the refresh header exists when the first result
     * arrives. The null check keeps a repeated initView from registering the scroll listener
     * twice.
     */
    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        if (usePullRefresh()) {
            refreshHelper = new RefreshHelper(this.rootView);
            refreshHelper.setRefreshListener(this);
            // An exception while wiring the header listener is only printed, so the rest of
            // initView still runs.
            try {
                if (refreshHelper.pullFreshHeader != null) {
                    refreshHelper.pullFreshHeader.setOnPullFreshListener(new PullFreshHeader.OnPullFreshListener() {
                        @Override
                        public void onRefreshPrepared() {
                            PageListFragment.this.onRefresh();
                        }

                        @Override
                        public void onRefreshBegin() {
                            PageListFragment.this.onPullCanceled();
                        }

                        @Override
                        public void onRefreshFinished() {
                            PageListFragment.this.onLoadMore();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stateView = (MultiStateView) findView(R.id.stateView);
        if (stateView != null) {
            stateView.setLoadingViewOverlay(true);
        }
        if (scrollListener == null) {
            scrollListener = new OnRecyclerViewScrollImpl();
            scrollListener.setCallback(this);
            recyclerView.addOnScrollListener(scrollListener);
        }
        loadData();
    }

    /**
     * 触发加载任务
     */
    @Override
    protected void onDelayedLoad() {
        // loading is raised after the base trigger. Only handleResult and handleLoadFailed clear
        // it.
        super.onDelayedLoad();
        loading = true;
    }

    public void onRefresh() {
    }

    public void onLoadMore() {
    }

    public void loadData() {
    }

    /**
     * This toggles whether pull refresh is enabled, not the refreshing animation. It does nothing
     * when usePullRefresh returns false.
     */
    public void setPullRefreshEnabled(boolean isEnabled) {
        if (refreshHelper == null) {
            return;
        }
        refreshHelper.setRefreshEnabled(isEnabled);
    }

    @Override
    protected int getLayoutRes() {
        if (usePullRefresh()) {
            return R.layout.page_recyler_pull_refresh;
        }
        return R.layout.page_recyler_load_more;
    }

    protected boolean usePullRefresh() {
        return true;
    }

    /**
     * Rows beyond the header count mean content is already on screen, so only a toast and a failed
     * footer are shown. Otherwise the whole page switches to the error state. A detached fragment
     * returns early and leaves loading unchanged.
     */
    protected void handleLoadFailed() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        boolean baseAdapter = recyclerView.getAdapter() instanceof BaseMultiTypeAdapter;
        int headerCount = baseAdapter ? ((BaseMultiTypeAdapter) recyclerView.getAdapter()).getHeaderCount() : 0;
        if (getDataList().size() > headerCount) {
            ToastUtils.showToastResourceReplacing(R.string.network_error);
            if (baseAdapter) {
                BaseMultiTypeAdapter baseMultiTypeAdapter = (BaseMultiTypeAdapter) recyclerView.getAdapter();
                if (baseMultiTypeAdapter.isLoadMoreEnabled()) {
                    baseMultiTypeAdapter.setLoadState(34947); // 加载失败
                }
            }
        } else {
            if (refreshHelper != null) {
                refreshHelper.stopRefresh();
            }
            showErrorState(-9996); // 网络错误
        }
        loading = false;
    }

    @Override
    protected void showContent() {
        super.showContent();
        dataLoaded = true;
    }

    /**
     * A refresh goes through showPage. A non-refresh first page replaces the list, and later pages
     * are appended through the adapter. The result is ignored when there is no activity, and
     * loading then stays true.
     */
    protected void handleResult(PageItem<T> pageItem, boolean refresh) {
        if (getActivity() == null) {
            return;
        }

        if (refresh) {
            showPage(pageItem);
            if (refreshHelper != null) {
                refreshHelper.stopRefresh();
            }
        } else {
            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
            if (isFirstPage()) {
                if (refreshHelper != null) {
                    refreshHelper.stopRefresh();
                }
                showContent();
                dataList.clear();
                // The adapter's own data is cleared after dataList is emptied and before the new
                // rows are added.
                clearAdapterData();
                dataList.addAll(pageItem.getData().getRows());
                listAdapter.notifyDataSetChanged();
                // For example, totalpage 3 and page 3 give hasMore false.
                hasMore = pageItem.getData().getTotalpage() > pageItem.getData().getPage();
                if (listAdapter instanceof BaseMultiTypeAdapter && hasMore) {
                    BaseMultiTypeAdapter baseMultiTypeAdapter = (BaseMultiTypeAdapter) listAdapter;
                    baseMultiTypeAdapter.setLoadMoreState(34945); // 加载中
                }
            } else {
                showContent();
                if (listAdapter instanceof BaseMultiTypeAdapter) {
                    BaseMultiTypeAdapter baseMultiTypeAdapter = (BaseMultiTypeAdapter) listAdapter;
                    // When offline, the returned rows are dropped, hasMore keeps its previous
                    // value and the page counter steps back so that page is requested again.
                    if (!NetworkHelper.isNetworkAvailable()) {
                        baseMultiTypeAdapter.showNoNetwork();
                        page--;
                    } else {
                        hasMore = pageItem.getData().getTotalpage() > pageItem.getData().getPage();
                        baseMultiTypeAdapter.appendData(pageItem.getData().getRows(), hasMore);
                    }
                }
            }
        }
        dataLoaded = true;
        loading = false;
    }

    private void clearAdapterData() {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (null == adapter || !(adapter instanceof BaseMultiTypeAdapter)) {
            return;
        }

        ((BaseMultiTypeAdapter) adapter).clearData();
    }

    protected boolean isFirstPage() {
        return page == 1;
    }

    @Override
    protected void retryLoad() {
        super.retryLoad();
        loadData();
    }

    /**
     * Both branches do the same thing: go back to page 1, assume more pages exist and trigger a
     * load.
     */
    @Override
    public void onRefresh(PtrFrameLayout frame) {
        if (!hasMore) { //已经到尾页, 重新请求首页
            page = 1;
            hasMore = true;
            onDelayedLoad();
            return;
        }
        page = 1;
        hasMore = true;
        onDelayedLoad();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // The click on llRoot is taken to come from a BaseMultiTypeAdapter footer, and the cast
        // depends on that. A retry happens only while the footer shows the failed state.
        if (id == R.id.llRoot) {
            BaseMultiTypeAdapter baseMultiTypeAdapter = (BaseMultiTypeAdapter) adapter;
            if (baseMultiTypeAdapter.getLoadState() == 34947) {
                if (!NetworkHelper.isNetworkAvailable()) {
                    baseMultiTypeAdapter.setLoadState(34947);
                    handleLoadFailed();
                } else {
                    baseMultiTypeAdapter.setLoadState(34945);
                    onDelayedLoad(); //加载下一页
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() + 1);
                }
            }
        }
    }

    /**
     * loading is raised before the delayed task is posted, so further scroll events in the 500 ms
     * gap cannot schedule a second page increment.
     */
    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        if (!loading && hasMore) {
            loading = true;
            if (recyclerView.getAdapter() instanceof BaseMultiTypeAdapter) {
                BaseMultiTypeAdapter listAdapter = (BaseMultiTypeAdapter) recyclerView.getAdapter();
                if (listAdapter.isLoadMoreEnabled()) {
                    if (!NetworkHelper.isNetworkAvailable()) {
                        listAdapter.setLoadState(34947);
                        handleLoadFailed();
                    } else {
                        listAdapter.setLoadState(34945);
                        //延迟500毫秒后加载下一页
                        ZApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The page advances only when the delayed task runs, so page holds
                                // the page being requested when onDelayedLoad fires.
                                page++;
                                onDelayedLoad();
                            }
                        }, 500L);
                    }
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {

    }

    @Override
    public void onScrollIdleChanged(RecyclerView rv, int newState) {
        // The result of canLoadMore is discarded, and the base version always returns false.
        canLoadMore();
        scrollIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
    }

    public boolean canLoadMore() {
        return false;
    }

    /**
     * This relies on stateView being present, because it is dereferenced without a null check.
     */
    protected void showPage(PageItem<T> pageItem) {
        showContent();

        stateView.setLoadingViewOverlay(true);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        dataList.clear();
        clearAdapterData();
        dataList.addAll(pageItem.getData().getRows());
        adapter.notifyDataSetChanged();
        hasMore = pageItem.getData().getTotalpage() > pageItem.getData().getPage();
        if (hasMore && adapter instanceof BaseMultiTypeAdapter) {
            BaseMultiTypeAdapter baseMultiTypeAdapter = (BaseMultiTypeAdapter) adapter;
            baseMultiTypeAdapter.setLoadMoreState(34945);
            baseMultiTypeAdapter.setLoadMoreListener(this);
        }
    }

    /**
     * Helpers are released before super.onDestroy, and the scroll listener is detached from the
     * RecyclerView.
     */
    @Override
    public void onDestroy() {
        if (refreshHelper != null) {
            refreshHelper.release();
            refreshHelper = null;
        }
        if (scrollListener != null) {
            scrollListener.setCallback(null);
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroy();
    }

    @Override
    protected abstract A createAdapter();


    public void onPullCanceled() {

    }
}
