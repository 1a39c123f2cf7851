/*
 * Shows videos related to one video in a two-column grid, 20 per page, with pull-to-refresh turned
 * off. onLoadData sends the video id and pageIndex to videoAbout with the network forced and
 * passes the page to applyPageData. Failure and empty data both fall back to the content state,
 * while error codes go to showError.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.VideoDetailBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.adapter.GridSpacingDecoration;
import com.dortabex.center.ui.adapter.VideoAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerPageFragment;

/**
 * 视频列表
 */
public class VideoRelatedFragment extends RecyclerPageFragment {
    private String videoId;
    private VideoAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createVideoAdapter();
    }

    /**
     * Returning false tells the base page fragment not to clear its cache for this list.
     */
    @Override
    protected boolean shouldClearCache() {
        return false;
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoId = bundle.getString("vid");
        }

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setPullRefreshEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // While items is null or empty, every position spans both columns. Once one or
                // more items exist, each position takes one of the two columns.
                return items == null || items.size() < 1 ? 2 : 1;
            }
        });
        // Spacing uses the px36 dimension for a 2-column grid, matching the span count above.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, getResources().getDimensionPixelSize(R.dimen.px36), true, true));
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(videoId)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoAbout", builder);
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.buildSign("videoAbout", "" + videoId, "" + pageIndex, "20")))
                .setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildSign("videoAbout", "" + videoId, "" + pageIndex, "20"))
                .build()
                .executeWithTag(new ResponseCallback<PageItem<VideoDetailBean>>() {
                                    @Override
                                    public void onSuccess(PageItem<VideoDetailBean> response, boolean fromCache) {
                                        applyPageData(response, fromCache);
                                    }

                                    @Override
                                    public void onFailed(PageItem<VideoDetailBean> response) {
                                        showContentState();
                                    }

                                    @Override
                                    public void onEmptyData() {
                                        super.onEmptyData();
                                        showContentState();
                                    }

                                    @Override
                                    public void onErrorCode(int errorCode) {
                                        super.onErrorCode(errorCode);
                                        showError(errorCode);
                                    }
                                },
                        "videoAbout");

    }



    /**
     * Keeps the adapter in a field and shares the base class's items list with it.
     */
    protected VideoAdapter createVideoAdapter() {
        adapter = new VideoAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    public View getRecyclerView() {
        return recyclerView;
    }
}
