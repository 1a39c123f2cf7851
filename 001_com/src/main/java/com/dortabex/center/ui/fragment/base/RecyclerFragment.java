/*
 * Generic base fragment for a paged RecyclerView list of any item type, with optional
 * pull-to-refresh and a load-more footer. initViews wires the refresh controller and a scroll
 * listener, then calls onViewReady. Loads start through onLoadData for pageIndex, and results come
 * in through applyPageData (paged wrapper) or applyListData (plain list plus counters). Failures
 * and empty results go through handleLoadMoreFailure, handleLoadError, handleEmptyLoad,
 * handleLoadedCount or checkEmptyState. The shared pageIndex, loading and hasMore fields gate
 * onLoadMore: it pages forward after a 500 ms delay only when idle and more pages remain, while
 * onRefresh returns to page 1.
 */
package com.dortabex.center.ui.fragment.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.HeaderItemBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.PullFreshHeader;
import com.dortabex.center.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 使用RecyclerView的列表Fragment的基类
 */
public abstract class RecyclerFragment<T, A extends RecyclerView.Adapter> extends BaseListFragment<T, A>
        implements OnRecyclerViewScrollImpl.ScrollCallback, PullRefreshController.RefreshListener {
    /**
     * Page requested by onLoadData; set to 1 by onRefresh and incremented only in the delayed
     * load-more task.
     */
    protected int pageIndex = 1;
    /**
     * Blocks onLoadMore while a request is pending. It is set by onLoadData and the
     * flagLoadingStart hooks, and cleared by applyPageData, applyListData, handleLoadMoreFailure
     * and handleLoadError.
     */
    protected boolean loading;
    protected boolean dataLoaded;
    protected PullRefreshController refreshHelper;
    /**
     * Whether another page exists, from the hasNext flag or from totalpage > page depending on
     * useHasNextFlag. When false, onLoadMore does nothing until onRefresh resets it.
     */
    private boolean hasMore = true;
    /**
     * Number of placeholder header rows put ahead of page-1 data by applyPageData and
     * applyListData, but not by applyFirstPage or applyFirstList; default 0. handleLoadMoreFailure
     * uses a local of the same name read from the adapter instead.
     */
    private int headerCount;
    protected boolean listIdle = true;
    /**
     * When true, hasMore comes from the page's isHasNext flag rather than comparing totalpage with
     * page. This applies to applyPageData and applyFirstPage only.
     */
    private boolean useHasNextFlag;
    /**
     * Created once so a repeated initViews adds no second listener; detached in onDestroy.
     */
    private OnRecyclerViewScrollImpl scrollListener;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // Pull refresh is wired only when usePullRefresh is true, matching the layout getLayoutRes
        // chooses. Header prepare cancels requests, begin calls onHeaderPulled and finish calls
        // onFooterPulled; any exception while wiring is printed and ignored.
        if (usePullRefresh()) {
            /**
             * Setup pull refresh [optional]
             */
            refreshHelper = new PullRefreshController(contentView);
            refreshHelper.setRefreshListener(this);
            try {
                if (refreshHelper.header != null) {
                    refreshHelper.header.setOnPullFreshListener(new PullFreshHeader.OnPullFreshListener() {
                        @Override
                        public void onRefreshPrepared() {
                            cancelRequests();
                        }

                        @Override
                        public void onRefreshBegin() {
                            onHeaderPulled();
                        }

                        @Override
                        public void onRefreshFinished() {
                            onFooterPulled();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The state view is optional here, but applyFirstPage and applyFirstList dereference it
        // without a check.
        stateView = (MultiStateView) findViewById(R.id.stateView);
        if (null != stateView) {
            stateView.setLoadingViewOverlay(true);
        }
        if (null == scrollListener) {
            scrollListener = new OnRecyclerViewScrollImpl();
            scrollListener.setCallback(this);
            recyclerView.addOnScrollListener(scrollListener);
        }

        // Called last so subclass code sees the views, controller and listener in place.
        onViewReady();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Marks loading after the inherited load so scroll callbacks stop requesting more.
        loading = true;
    }

    /**
     * Overridable hook run right after onLoadData by onRefresh; by default it only sets loading
     * again.
     */
    protected void flagLoadingStart() {
        loading = true;
    }

    /**
     * Overridable hook run after onLoadData in the delayed load-more task; by default it only sets
     * loading.
     */
    protected void flagLoadingStartForMore() {
        loading = true;
    }

    /**
     * No effect when pull refresh is off, since refreshHelper is then null.
     */
    public void setPullRefreshEnabled(boolean isEnabled) {
        if (refreshHelper == null) {
            return;
        }
        refreshHelper.setRefreshEnabled(isEnabled);
    }

    protected void startAutoRefresh() {
        if (refreshHelper != null) {
            refreshHelper.autoRefresh();
        }
    }

    @Override
    protected int getLayoutRes() {
        if (usePullRefresh()) {
            return R.layout.page_recyler_pull_refresh;
        } else {
            return R.layout.page_recyler_load_more;
        }
    }

    protected boolean usePullRefresh() {
        return true;
    }

    public void onViewReady() {

    }

    /**
     * Failure path for load-more and footer retry. If the list holds more entries than the
     * adapter's header flag, the rows stay, a toast is shown and the footer goes to 34947, the
     * state onClick retries on. Otherwise the refresh indicator stops and error -9996 replaces the
     * list. When detached, it returns early and loading stays set.
     */
    protected void handleLoadMoreFailure() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        boolean isHeaderNeedToAdd = adapter instanceof LoadMoreAdapter;
        int headerCount = isHeaderNeedToAdd ? ((LoadMoreAdapter) recyclerView.getAdapter()).getHeaderFlag() : 0;
        if (getItems().size() > headerCount) {
            ToastUtils.showReplacingToastRes(R.string.network_error);

            if (isHeaderNeedToAdd) {
                LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) adapter;
                if (loadMoreAdapter.hasFooter()) {
                    loadMoreAdapter.setLoadState(34947);
                }
            }
        } else {
            if (refreshHelper != null) {
                refreshHelper.refreshComplete();
            }
            showError(-9996);
        }
        loading = false;
    }

    /**
     * Handle error logic here [optional]
     */
    protected void handleLoadError(int errorCode) {
        // Acts only on a first-page load with pull refresh. If data was shown before, only the
        // spinner stops and the list stays; otherwise errorCode replaces the list, and -9996 also
        // gets a toast. Any other case only clears loading.
        if (pageIndex == 1 && usePullRefresh()) {
            if (dataLoaded) {
                stopRefreshIndicator();
            } else {
                showError(errorCode);
                if (errorCode == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.net_error_text);
                }
            }
        }
        loading = false;
    }

    protected void stopRefreshIndicator() {
        if (refreshHelper != null) {
            refreshHelper.refreshComplete();
        }
    }

    @Override
    protected void showContentState() {
        super.showContentState();
        dataLoaded = true;
    }

    /**
     * For a load that returned nothing. On later pages the adapter, assumed to be a
     * LoadMoreAdapter, gets setLoadMore; an error is shown only when the list has no entries at
     * all. loading is not cleared here.
     */
    protected void handleEmptyLoad(int errorCode) {
        if (!isFirstPage()) {
            RecyclerView.Adapter adpater = recyclerView.getAdapter();
            if (adpater != null) {
                ((LoadMoreAdapter) adpater).setLoadMore();
            }
        }

        if (items != null && items.size() == 0) {
            showError(errorCode);
        }
    }

    /**
     * Like handleEmptyLoad, but the list counts as empty when its size equals count. For example,
     * count 1 with only one header row shows the error.
     */
    protected void handleLoadedCount(int errorCode, int count) {
        if (!isFirstPage()) {
            RecyclerView.Adapter adpater = recyclerView.getAdapter();
            if (adpater != null) {
                ((LoadMoreAdapter) adpater).setLoadMore();
            }
        }

        if (items != null && items.size() == count) {
            showError(errorCode);
        }
    }

    /**
     * Shows the empty state rather than an error when items.size() equals count;
     * checkEmptyStateDefault passes 0.
     */
    protected void checkEmptyState(int count) {
        if (items != null && items.size() == count) {
            showEmptyState();
        }
    }

    protected void checkEmptyStateDefault() {
        checkEmptyState(0);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Rows and paging come from pData.getData(). isLoadFirstPage replaces the list without
     * headers, page 1 rebuilds it with headers, and later pages append.
     */
    protected void applyPageData(PageItem<T> pData, boolean isLoadFirstPage) {
        if (getActivity() == null || recyclerView == null) {
            return;
        }

        if (isLoadFirstPage) {
            applyFirstPage(pData);
            if (refreshHelper != null) {
                refreshHelper.refreshComplete();
            }
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (isFirstPage()) {
                if (refreshHelper != null) {
                    refreshHelper.refreshComplete();
                }
                showContentState();
                items.clear();
                resetAdapterState();
                // Every header placeholder gets type 2001 and is cast to T without a runtime
                // check, so the adapter must handle HeaderItemBean entries.
                if (headerCount > 0) {
                    for (int i = 0; i < headerCount; i++) {
                        HeaderItemBean headerItemBean = new HeaderItemBean();
                        headerItemBean.setRecItemType(2001);
                        items.add(i, (T) headerItemBean);
                    }
                }
                items.addAll(pData.getData().getRows());
                adapter.notifyDataSetChanged();
                if (useHasNextFlag) {
                    hasMore = pData.getData().isHasNext();
                } else {
                    hasMore = pData.getData().getTotalpage() > pData.getData().getPage();
                }
                // With the hasNext flag, footer 34946 is enabled whenever no more pages remain.
                // With counters it is enabled only when more than one entry exists and totalpage >
                // 1, so a single-page result shows no end footer.
                if (adapter instanceof LoadMoreAdapter) {
                    if (hasMore) {
                        ((LoadMoreAdapter) adapter).enableHeader(34945);
                    } else if (useHasNextFlag) {
                        ((LoadMoreAdapter) adapter).enableHeader(34946);
                    } else if (items.size() > 1 && pData.getData().getTotalpage() > 1) {
                        ((LoadMoreAdapter) adapter).enableHeader(34946);
                    }
                }
            } else {
                showContentState();
                if (adapter instanceof LoadMoreAdapter) {
                    // Later page while offline: setLoadMore is called, and neither the rows nor
                    // hasMore change.
                    if (!NetworkUtils2.isNetworkAvailable()) {
                        ((LoadMoreAdapter) adapter).setLoadMore();
                    } else {
                        if (useHasNextFlag) {
                            hasMore = pData.getData().isHasNext();
                        } else {
                            hasMore = pData.getData().getTotalpage() > pData.getData().getPage();
                        }
                        ((LoadMoreAdapter) adapter).appendData(pData.getData().getRows(), hasMore);
                    }
                }
            }
        }

        // Reached on every path past the early return, which lets onLoadMore run again.
        dataLoaded = true;
        loading = false;
    }

    /**
     * Variant for callers holding a plain list and page counters, with the same three-way flow as
     * applyPageData. hasMore is totalPage > page, e.g. 4 > 2 is true, so footer 34945 is shown.
     */
    protected void applyListData(int totalPage, int page, List<T> dataList, boolean isLoadFirstPage) {
        if (getActivity() == null || recyclerView == null) {
            return;
        }
        if (isLoadFirstPage) {
            applyFirstList(totalPage, page, dataList);
            if (refreshHelper != null) {
                refreshHelper.refreshComplete();
            }
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (isFirstPage()) {
                if (refreshHelper != null) {
                    refreshHelper.refreshComplete();
                }
                showContentState();
                items.clear();
                resetAdapterState();
                if (headerCount > 0) {
                    for (int i = 0; i < headerCount; i++) {
                        HeaderItemBean headerItemBean = new HeaderItemBean();
                        headerItemBean.setRecItemType(2001);
                        items.add(i, (T) headerItemBean);
                    }
                }
                items.addAll(dataList);
                adapter.notifyDataSetChanged();
                hasMore = totalPage > page;
                if (adapter instanceof LoadMoreAdapter) {
                    // When no more pages remain, the end footer needs more than one entry, header
                    // rows included.
                    if (hasMore) {
                        ((LoadMoreAdapter) adapter).enableHeader(34945);
                    } else if (items.size() > 1) {
                        ((LoadMoreAdapter) adapter).enableHeader(34946);
                    }
                }
            } else {
                showContentState();
                if (adapter instanceof LoadMoreAdapter) {
                    if (!NetworkUtils2.isNetworkAvailable()) {
                        ((LoadMoreAdapter) adapter).setLoadMore();
                    } else {
                        hasMore = totalPage > page;
                        ((LoadMoreAdapter) adapter).appendData(dataList, hasMore);
                    }
                }
            }
        }
        dataLoaded = true;
        loading = false;
    }

    /**
     * Clears the data held inside a LoadMoreAdapter alongside items, so both start empty before a
     * rebuild.
     */
    private void resetAdapterState() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) adapter).clearData();
        }
    }

    protected boolean isFirstPage() {
        return pageIndex == 1;
    }

    @Override
    public void onRefresh(PtrFrameLayout frame) {
        // Back to page 1 with hasMore restored; flagLoadingStart runs after onLoadData, so an
        // override sees the request already started.
        pageIndex = 1;
        hasMore = true;
        onLoadData();
        flagLoadingStart();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only taps on R.id.llRoot while the footer is in state 34947 act. Offline keeps 34947 and
        // reruns handleLoadMoreFailure; online switches to 34945, reloads the current page and
        // scrolls toward the end.
        if (id == R.id.llRoot) {
            LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) adapter;
            if (loadMoreAdapter.getLoadState() == 34947) {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    loadMoreAdapter.setLoadState(34947);
                    handleLoadMoreFailure();
                } else {
                    loadMoreAdapter.setLoadState(34945);
                    onLoadData();
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() + 1);
                }
            }
        }
    }

    @Override
    protected void retryLoad() {
        // After the inherited retry, onViewReady runs again so the subclass can restart its load.
        super.retryLoad();
        onViewReady();
    }

    @Override
    public void onLoadMore(RecyclerView view, int newState) {
        // Called by the scroll listener; skipped while a load is pending or no pages remain.
        if (loading || !hasMore) {
            return;
        }

        // Set before the delay so scroll callbacks within the 500 ms are ignored. It stays set if
        // the adapter is not a LoadMoreAdapter or has no footer.
        loading = true;

        if (recyclerView.getAdapter() instanceof LoadMoreAdapter) {
            final LoadMoreAdapter adapter = (LoadMoreAdapter) recyclerView.getAdapter();
            if (adapter.hasFooter()) {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    adapter.setLoadState(34947);
                    handleLoadMoreFailure();
                } else {
                    adapter.setLoadState(34945);
                    // After 500 ms the page index advances, the next page is requested, and
                    // flagLoadingStartForMore runs.
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageIndex++;
                            onLoadData();
                            flagLoadingStartForMore();
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
        isScrollEnabled();

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            listIdle = true;
        } else {
            listIdle = false;
        }
    }

    @Override
    protected abstract A createAdapter();

    public boolean isScrollEnabled() {
        return false;
    }

    public void cancelRequests() {
    }

    /**
     * Replaces the list with the first page without header rows. Only when more pages exist does a
     * LoadMoreAdapter get footer 34945 and this fragment as footer click listener, which routes
     * footer taps to onClick.
     */
    protected void applyFirstPage(PageItem<T> pData) {
        showContentState();
        stateView.setLoadingViewOverlay(true);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        items.clear();
        resetAdapterState();
        items.addAll(pData.getData().getRows());
        adapter.notifyDataSetChanged();
        if (useHasNextFlag) {
            hasMore = pData.getData().isHasNext();
        } else {
            hasMore = pData.getData().getTotalpage() > pData.getData().getPage();
        }

        if (hasMore) {
            if (adapter instanceof LoadMoreAdapter) {
                final LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) adapter;
                loadMoreAdapter.enableHeader(34945);
                loadMoreAdapter.setFooterClickListener(this);
            }
        }
    }

    /**
     * Same as applyFirstPage for a plain list, with hasMore always taken from totalPage > page.
     */
    protected void applyFirstList(int totalPage, int page, List<T> dataList) {
        showContentState();
        stateView.setLoadingViewOverlay(true);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        items.clear();
        resetAdapterState();
        items.addAll(dataList);
        adapter.notifyDataSetChanged();
        hasMore = totalPage > page;
        if (hasMore) {
            if (adapter instanceof LoadMoreAdapter) {
                final LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) adapter;
                loadMoreAdapter.enableHeader(34945);
                loadMoreAdapter.setFooterClickListener(this);
            }
        }
    }

    public void onHeaderPulled() {
    }

    public void onFooterPulled() {
    }

    @Override
    public void onDestroy() {
        // Releases the controller, drops the scroll callback, then detaches the listener before
        // the inherited destroy.
        if (refreshHelper != null) {
            refreshHelper.release();
            refreshHelper = null;
        }

        if (null != scrollListener) {
            scrollListener.clearCallback();
        }

        if (null != recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroy();
    }

    /**
     * Needs to be called before page data arrives, since hasMore is computed as each page is
     * applied.
     */
    public void setUseHasNext(boolean useHasNext) {
        this.useHasNextFlag = useHasNext;
    }
}
