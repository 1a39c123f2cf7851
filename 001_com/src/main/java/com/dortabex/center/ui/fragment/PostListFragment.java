/*
 * Shows a paged list of forum posts for one region and pauses video playback when playing content
 * leaves view. newInstance puts the region id in the arguments, and initViews reads it back and
 * installs a scroll listener and an item view factory. onLoadData fetches a page of posts for the
 * stored account and that region, tags each row as type 2001 and hands the page to applyPageData.
 * currentPosition is set by the classify-change callback of bound rows and read by the scroll
 * listener to decide when to call GSYVideoManager.onPause(). Hiding the fragment also pauses
 * playback, and destroying its view releases all videos.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.PostClassifyItemView;

import java.util.List;

public class PostListFragment extends RecyclerFragment {
    /**
     * Region id from the "regionId" argument, sent with every page request; it is null when the
     * fragment has no arguments.
     */
    private String regionId;
    private CommonAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPostAdapter();
    }

    /**
     * The region id travels through the arguments, so it survives re-creation and is read back in
     * initViews.
     */
    public static PostListFragment newInstance(String regionId) {
        PostListFragment fragment = new PostListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("regionId", regionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            regionId = arguments.getString("regionId");
        }
        // This uses recyclerView, layoutManager and the adapter field, so all three must exist by
        // this point.
        setupScrollAndItemViews();
    }

    /**
     * Installs the scroll listener and the adapter's
     * view factory.
     */
    private void setupScrollAndItemViews() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Adapter positions of the first and last rows currently on screen.
                int headerTop = layoutManager.findFirstVisibleItemPosition();
                int footerTop = layoutManager.findLastVisibleItemPosition();
                // currentPosition is the row whose classify changed last. Scrolling down until
                // that row is above the first visible row, or scrolling up until it is below the
                // last visible one, calls GSYVideoManager.onPause(). For example, with currentPosition 3 and rows
                // 5..9 visible on a downward scroll, the call is made.
                if (dy > 0) {
                    if (currentPosition < headerTop) {
                        GSYVideoManager.onPause();
                    }
                } else if (dy < 0) {
                    if (currentPosition > footerTop) {
                        GSYVideoManager.onPause();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }
        });
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup viewGroup) {
                switch (type) {
                    // Only type 2001 yields a view; any other type returns null.
                    case 2001:
                        return new PostClassifyItemView(getActivity());
                }
                return null;
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType model, int position) {
                PostClassifyItemView itemView = (PostClassifyItemView) holder.itemView;
                // Every row is set to non-home mode and page 2 before its data is bound.
                itemView.setHomePage(false);
                itemView.setPage(2);
                itemView.bind((PostItemEntity) model, new PostClassifyItemView.OnClassifyChangeListener() {
                    @Override
                    public void onClassifyChanged() {
                        // Stores the position passed to this bind call, captured when the listener
                        // was created.
                        currentPosition = position;
                    }
                });
            }
        });
    }

    protected CommonAdapter createPostAdapter() {
        // The adapter is kept in a field so setupScrollAndItemViews can install the view factory
        // on it.
        adapter = new CommonAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The stored account name passes through StringUtils.normalize before it is sent.
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        account = StringUtils.normalize(account);
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder();
        // Parameters are the device id, account, page index, page size 10, region id, then the
        // fixed values 0 and 1.
        paramBuilder.addDeviceId().addParam(account).addIntParam(pageIndex).addIntParam(10).addParam(regionId).addIntParam(0).addIntParam(1);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostList", paramBuilder);
        HttpRequester postRequester = new HttpRequester.RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("bbsPostList", "bbs", "postlist")}))
                .setRequestUrl(url)
                .setUseCache(pageIndex == 1)
                .setForceNetwork(true)
                .build();
        postRequester.executeWithTag(new ResponseCallback<PageItem<PostItemEntity>>() {
            @Override
            public void onSuccess(PageItem<PostItemEntity> object, boolean fromCache) {
                // A null response or null data skips applyPageData entirely. Null rows only skip
                // the tagging.
                if (object != null && object.getData() != null) {
                    List<PostItemEntity> postItemEntities = object.getData().getRows();
                    if (postItemEntities != null) {
                        for (int i = 0; i < postItemEntities.size(); i++) {
                            postItemEntities.get(i).setRecItemType(2001);
                        }
                    }
                    applyPageData(object, fromCache);
                }
            }

            @Override
            public void onFailed(PageItem<PostItemEntity> object) {
                // A failure is only logged; no toast is shown.
                Log.d("Classify-onFailed", "postList onFailed");
            }

            @Override
            public void onResponse(String response, int objectId) {
                super.onResponse(response, objectId);
                response = StringUtils.normalize(response);
            }
        }, "bbsPostList");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whenever the fragment is hidden, GSYVideoManager.onPause() is called, just as when the tracked row scrolls
        // off screen.
        if (!isVisibleToUser) {
            GSYVideoManager.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // All players are released when the view goes away, not just paused.
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.comm_fragment;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    /**
     * Index of the row whose classify changed last; it stays 0 until some row reports a change.
     */
    int currentPosition = 0;
}
