/*
 * Lists the comments of one video, 20 per page, and keeps separate paging for two sort types.
 * onLoadData requests videoCommentList with the current sortType and pageIndex and stamps each row
 * with videoId. It appends the rows to hotItems when sortType is 2, or to timeItems when it is 1,
 * before passing the page to applyPageData. The switch methods swap page counters and either reuse
 * a cached list or load. Result code 8198, or a VideoCommentChangeEvent with status 2, clears both
 * caches and counters and reloads. Tapping a row opens the reply screen with the comment, video
 * and user ids.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.VideoCommonItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.VideoCommentChangeEvent;
import com.dortabex.center.ui.adapter.VideoCommonAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerPageFragment;

import java.util.List;

public class VideoCommentFragment extends RecyclerPageFragment {
    private String videoId;
    /**
     * Arguments are kept whole because onActivityResult passes them on when it opens the next
     * screen.
     */
    private Bundle bundle;
    private VideoCommonAdapter adapter;
    private int sortType = 1;
    /**
     * Rows loaded under sortType 1 collect here, and rows loaded under 2 collect in hotItems. Null
     * means that sort has not loaded yet in the current cycle.
     */
    private List<VideoCommonItem> timeItems;
    private List<VideoCommonItem> hotItems;
    /**
     * Saved pageIndex for each sort while the other sort is active. Both start at 1 and are reset
     * to 1 on reload.
     */
    private int timePage = 1;
    private int hotPage = 1;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter14();
    }

    protected VideoCommonAdapter createAdapter14() {
        adapter = new VideoCommonAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        bundle = getArguments();
        if (bundle != null) {
            videoId = bundle.getString("vid");
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setupItemClick();

    }

    private void setupItemClick() {

        // Packs the three ids under the keys CommentReplyFragment reads in onPreCreate before
        // opening it.
        adapter.setItemClickListener(new VideoCommonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, String commonId, String vid, String userId) {
                Bundle b = new Bundle();
                b.putString("commonid", commonId);
                b.putString("vid", vid);
                b.putString("userId", userId);
                FragmentLauncher.openFragment4167(getContext(), b);
            }
        });
    }

    /**
     * Saves the current page as hotPage, restores timePage and sets sortType to 2. If hotItems is
     * null, it loads; otherwise it shows the cached rows without a request. For example, on page 3
     * of sort 1 with timePage 1, hotPage becomes 3 and pageIndex becomes 1.
     */
    public void switchToTimeSort() {
        hotPage = pageIndex;
        pageIndex = timePage;
        sortType = 2;
        if (hotItems == null) {
            onLoadData();
        } else {
            items = hotItems;
            adapter.setItems(items);
        }
    }

    /**
     * Switches to sort type 1, the mirror of switchToTimeSort. The current page goes to timePage and
     * paging resumes from hotPage.
     */
    public void switchToHotSort() {
        timePage = pageIndex;
        pageIndex = hotPage;
        sortType = 1;
        if (timeItems == null) {
            onLoadData();

        } else {
            items = timeItems;
            adapter.setItems(timeItems);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(videoId)
                .addIntParam(sortType)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoCommentList", builder);
        new RequestBuilder()
                .setForceNetwork(true)
                .setTag(createRequestKey(ApiUrlBuilder.buildSignature("videoCommentList", url)))
                .setCacheKey(ApiUrlBuilder.buildSignature("videoCommentList", url))
                .setUseCache(false)
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<VideoCommonItem>>() {
                                    @Override
                                    public void onSuccess(PageItem<VideoCommonItem> response, boolean fromCache) {
                                        // Each row gets this fragment's video id before it is
                                        // cached and shown.
                                        List<VideoCommonItem> list = response.getData().getRows();
                                        for (VideoCommonItem item : list) {
                                            item.setVid(videoId);
                                        }
                                        if (sortType == 2) {
                                            if (hotItems == null) {
                                                // The first page's list becomes the cache itself,
                                                // and later pages under the same sort are appended
                                                // to it.
                                                hotItems = list;
                                            } else {
                                                hotItems.addAll(list);
                                            }
                                        }
                                        if (sortType == 1) {
                                            if (timeItems == null) {
                                                timeItems = list;
                                            } else {
                                                timeItems.addAll(list);
                                            }
                                        }
                                        applyPageData(response, fromCache);

                                    }

                                    @Override
                                    public void onFailed(PageItem<VideoCommonItem> response) {
                                        // Failure and empty data both fall back to the content
                                        // state instead of an error view.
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
                        "videoCommentList");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 8193 opens another screen for result 4103 with the same arguments. Result 8198
        // resets both caches and all page counters, then reloads the current sort from page 1.
        if (resultCode == 8193) {
            FragmentLauncher.openFragment4133ForResult(getActivity(), bundle, 4103);
        }
        if (resultCode == 8198) {
            pageIndex = 1;
            timePage = 1;
            hotPage = 1;
            timeItems = null;
            hotItems = null;
            onLoadData();
        }

    }

    @Subscribe
    public void refreshVideoItemStatus(VideoCommentChangeEvent statusChangeEvent) {
        int status = statusChangeEvent.getRefreshStatus();
        // Only status 2, posted after a reply is sent, reloads. Page counters are reset.
        if (status == 2) {
            pageIndex = 1;
            timePage = 1;
            hotPage = 1;
            timeItems = null;
            hotItems = null;
            onLoadData();
        } else {
            return;
        }
    }

    @Override
    public View getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_common;
    }
}
