/*
 * Base fragment for a paged list of community posts in a RecyclerView, with optional
 * pull-to-refresh and a load-more footer. initViews wires the refresh controller and a scroll
 * listener, then calls the onViewReady hook. Loads start through onLoadData, with pageIndex
 * choosing the page. Results arrive through applyPageData and failures through handleLoadError,
 * and both clear the shared loading flag. onRefresh resets to page 1, while onLoadMore advances
 * pageIndex after a 500 ms delay, but only when no load is pending and hasMore is true.
 */
package com.dortabex.center.ui.fragment.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CommunityPageData;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.PullFreshHeader;
import com.dortabex.center.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 使用RecyclerView的社区帖子列表Fragment的基类
 */
public abstract class PostRecyclerFragment<T, A extends RecyclerView.Adapter> extends BaseListFragment
        implements OnRecyclerViewScrollImpl.ScrollCallback, PullRefreshController.RefreshListener {
    /**
     * Page requested by the next onLoadData call. It is reset to 1 by onRefresh and incremented
     * only inside the delayed load-more task; isFirstPage compares it with 1.
     */
    protected int pageIndex = 1;
    /**
     * Set by onLoadData and cleared by applyPageData or handleLoadError. onLoadMore returns early
     * while it is true, so scrolling does not queue a second page load.
     */
    protected boolean loading;
    protected boolean dataLoaded;
    protected PullRefreshController refreshHelper;
    /**
     * Computed as totalpage > page from each page result. For example, totalpage 3 and page 3 give
     * false, which makes onLoadMore ignore further scroll callbacks until onRefresh restores it.
     */
    private boolean hasMore = true;
    /**
     * True only while the last scroll state reported was SCROLL_STATE_IDLE.
     */
    protected boolean listIdle = true;
    /**
     * Created once in initViews so a repeated initViews does not attach a second listener;
     * onDestroy clears its callback and detaches it.
     */
    private OnRecyclerViewScrollImpl scrollListener;

    /**
     * Exposes the inherited items list typed as posts; handleLoadError compares its size with the
     * adapter's header flag.
     */
    @Override
    public List<PostItemEntity> getItems() {
        return items;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // Pull refresh is wired only when usePullRefresh is true, the same condition getLayoutRes
        // uses to pick the pull-refresh layout. When it is false, refreshHelper stays null and
        // every use of it is null-checked.
        if (usePullRefresh()) {
            /**
             * Setup pull refresh [optional]
             */
            refreshHelper = new PullRefreshController(contentView);
            refreshHelper.setRefreshListener(this);
            // Header callbacks are forwarded: prepare calls onFooterPulled, begin calls
            // onHeaderPulled, and finish calls cancelRequests. Any exception while wiring them is
            // printed and otherwise ignored.
            try {
                if (refreshHelper.header != null) {
                    refreshHelper.header.setOnPullFreshListener(new PullFreshHeader.OnPullFreshListener() {
                        @Override
                        public void onRefreshPrepared() {
                            onFooterPulled();
                        }

                        @Override
                        public void onRefreshBegin() {
                            onHeaderPulled();
                        }

                        @Override
                        public void onRefreshFinished() {
                            cancelRequests();
                        }

                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The state view is optional in the layout; it is only configured when found, but
        // applyFirstPage later uses it without a check.
        stateView = (MultiStateView) findViewById(R.id.stateView);
        if (null != stateView) {
            stateView.setLoadingViewOverlay(true);
        }
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        if (null == scrollListener) {
            scrollListener = new OnRecyclerViewScrollImpl();
            scrollListener.setCallback(this);
            recyclerView.addOnScrollListener(scrollListener);
        }

        // Called last so that the views, the refresh controller and the scroll listener all exist
        // before subclass code runs.
        onViewReady();
    }

    /**
     * Starts an automatic refresh on the controller; does nothing without pull refresh.
     */
    protected void startAutoRefresh() {
        if (refreshHelper != null) {
            refreshHelper.autoRefresh();
        }
    }

    @Override
    protected void onLoadData() {
        // Runs the inherited load first, then marks loading so onLoadMore stays idle until the
        // result is applied.
        super.onLoadData();
        loading = true;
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

    /**
     * Empty hook, also rerun by retryLoad after an error.
     */
    public void onViewReady() {

    }

    /**
     * Failure path for a load. If the list holds more entries than the adapter's header flag, the
     * rows stay, a toast is shown and the footer goes to 34947, the state onClick retries on.
     * Otherwise the refresh indicator stops and error -9996 replaces the list. For example, a
     * header flag of 1 with one item means no post arrived, so the error state is shown.
     */
    protected void handleLoadError() {
        // When detached it returns before clearing loading, so loading stays set.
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

    @Override
    protected void showContentState() {
        super.showContentState();
        dataLoaded = true;
    }

    protected void applyPageData(CommunityPageData pData, boolean isLoadFirstPage, int headerCount) {
        // Results arriving after the fragment lost its activity or list are dropped, and loading
        // is left unchanged.
        if (getActivity() == null || recyclerView == null) {
            return;
        }

        // isLoadFirstPage forces a full replace with no header rows. Otherwise pageIndex decides
        // between rebuilding page 1 and appending a later page.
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
                // Page 1 rebuild: items and the adapter's own data are cleared, then headerCount
                // placeholder posts go in front. The first gets type 2001, the second 2002, and
                // any further ones keep the default type.
                items.clear();
                resetAdapterState();
                if (headerCount > 0) {
                    for (int i = 0; i < headerCount; i++) {
                        PostItemEntity headerItemBean = new PostItemEntity();
                        if (i == 0) {
                            headerItemBean.setRecItemType(2001);
                        } else if (i == 1) {
                            headerItemBean.setRecItemType(2002);
                        }
                        items.add(i, headerItemBean);
                    }
                }
                items.addAll(pData.getPostLists());
                adapter.notifyDataSetChanged();
                // Example: totalpage 5 and page 1 give hasMore true and footer 34945. On the last
                // page, footer 34946 is enabled only if more than one item exists and the page
                // data is not empty.
                hasMore = pData.getTotalpage() > pData.getPage();
                if (adapter instanceof LoadMoreAdapter) {
                    if (hasMore) {
                        ((LoadMoreAdapter) adapter).enableHeader(34945);
                    } else if (items.size() > 1 && !pData.isEmpty()) {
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
                        hasMore = pData.getTotalpage() > pData.getPage();
                        ((LoadMoreAdapter) adapter).appendData(pData.getPostLists(), hasMore);
                    }
                }
            }
        }

        // Reached on every path past the early return, so each applied result re-enables
        // load-more.
        dataLoaded = true;
        loading = false;
    }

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

        // Both paths perform the same reset: back to page 1, hasMore restored, then a fresh load.
        if (!hasMore) {
            pageIndex = 1;
            hasMore = true;
            onLoadData();
            return;
        }


        pageIndex = 1;
        hasMore = true;
        onLoadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only taps on R.id.llRoot while the footer is in state 34947 act. Offline keeps 34947 and
        // reruns handleLoadError; online switches to 34945, reloads the current pageIndex and
        // scrolls toward the end.
        int id = v.getId();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (id == R.id.llRoot) {
            LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) adapter;
            if (loadMoreAdapter.getLoadState() == 34947) {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    loadMoreAdapter.setLoadState(34947);
                    handleLoadError();
                } else {
                    loadMoreAdapter.setLoadState(34945);
                    onLoadData();
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() + 1);
                }
            }
        }
    }

    /**
     * After the inherited retry, onViewReady runs again so the subclass can restart its load.
     */
    @Override
    protected void retryLoad() {
        super.retryLoad();
        onViewReady();
    }


    @Override
    public void onLoadMore(RecyclerView view, int newState) {
        if (loading || !hasMore) {
            return;
        }

        // Set before the delay so scroll callbacks during the 500 ms are ignored. It stays set if
        // the adapter is not a LoadMoreAdapter or has no footer.
        loading = true;

        if (recyclerView.getAdapter() instanceof LoadMoreAdapter) {
            final LoadMoreAdapter adapter = (LoadMoreAdapter) recyclerView.getAdapter();
            if (adapter.hasFooter()) {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    adapter.setLoadState(34947);
                    handleLoadError();
                } else {
                    adapter.setLoadState(34945);
                    // After 500 ms the page index advances and the next page is requested.
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageIndex++;
                            onLoadData();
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
     * LoadMoreAdapter get footer 34945 and this fragment as footer click listener, which is what
     * routes footer taps to onClick.
     */
    protected void applyFirstPage(CommunityPageData pData) {
        showContentState();
        stateView.setLoadingViewOverlay(true);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        items.clear();
        resetAdapterState();
        items.addAll(pData.getPostLists());
        adapter.notifyDataSetChanged();
        hasMore = pData.getTotalpage() > pData.getPage();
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
        // the inherited destroy runs.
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
}
