/*
 * Shows videos for one tag in a two-column grid, with the tag name as the header title. Tag id and
 * name come from the arguments. onLoadData requests videoTagList for that tag, page pageIndex and
 * 20 rows, with the network forced and the cache off, then applies the page. Failure shows the
 * empty state, and empty data calls checkEmptyStateDefault.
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
import com.dortabex.center.ui.fragment.base.RecyclerFragment;

/**
 * 视频标签列表
 */
public class VideoTagFragment extends RecyclerFragment {
    private int tagId;
    private String tagName;
    private VideoAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter15();
    }


    public static VideoTagFragment newInstance() {
        return new VideoTagFragment();
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "tagId" is absent, so the request then goes out with
            // tag 0.
            tagId = bundle.getInt("tagId");
            tagName = bundle.getString("tagName");
        }

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, getResources().getDimensionPixelSize(R.dimen.px36), true, true));
        headerRight();
        // Without arguments, tagName is null here.
        headerTitle(tagName);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(tagId)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoTagList", builder);
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.buildSign("videoTagList", "" + tagId, "" + pageIndex, "20")))
                .setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildSign("videoTagList", "" + tagId, "" + pageIndex, "20"))
                .setUseCache(false)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<VideoDetailBean>>() {
                                    @Override
                                    public void onSuccess(PageItem<VideoDetailBean> response, boolean fromCache) {
                                        applyPageData(response, fromCache);
                                    }

                                    @Override
                                    public void onFailed(PageItem<VideoDetailBean> response) {
                                        // Unlike the related-videos list, a failure here shows the
                                        // empty state rather than the content state.
                                        showEmptyState();
                                    }

                                    @Override
                                    public void onEmptyData() {
                                        super.onEmptyData();
                                        checkEmptyStateDefault();

                                    }

                                    @Override
                                    public void onErrorCode(int errorCode) {
                                        super.onErrorCode(errorCode);
                                        showError(errorCode);
                                    }
                                },
                        "videoTagList");
    }

    /**
     * Keeps the adapter in a field and shares the base class's items list with it.
     */
    protected VideoAdapter createAdapter15() {
        adapter = new VideoAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

}
