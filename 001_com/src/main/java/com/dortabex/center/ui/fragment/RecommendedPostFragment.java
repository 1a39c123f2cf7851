/*
 * Shows the current user's hot posts in one unpaged list and auto-plays a video among the visible
 * rows. onLoadData sends AppState.userIdText. On success it replaces every item with the returned
 * rows tagged 2001, the type the item factory turns into KeyPositionPostItemView. One second later
 * it tries to start the first visible video on Wi-Fi. The list reloads on Otto DeviceChangeEvent
 * and PostDelEvent, scrolling hands the visible range to VideoScrollCalculator in portrait, and
 * the lifecycle callbacks pause, resume and release GSYVideoManager playback.
 */
package com.dortabex.center.ui.fragment;

import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.KeyHotPostBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.PostDelEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.util.MessageUtils;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.ui.video.VideoScrollCalculator;
import com.dortabex.center.ui.widget.KeyPositionPostItemView;
import com.dortabex.center.ui.widget.PlatformSelectView;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

/**
 * <推荐帖子之热门>
 */

public class RecommendedPostFragment extends RecyclerFragment {

    /**
     * Decides playback while scrolling, within the screen band set up in initViews.
     */
    private VideoScrollCalculator videoHelper;

    private LinearLayoutManager layoutManager3;
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    /**
     * Updated in onConfigurationChanged; while true the scroll listener stops passing ranges to
     * videoHelper.
     */
    boolean isLandscape = false;

    /**
     * Wraps the base class's items list; kept so initViews can set the item factory and onSuccess
     * can refresh it.
     */
    private CommonAdapter adapter;

    public static RecommendedPostFragment newInstance() {
        return new RecommendedPostFragment();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPostAdapter();
    }

    protected CommonAdapter createPostAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Subscribe
    public void deviceChange(DeviceChangeEvent deviceChangeEvent){
        onLoadData();
    }

    @Subscribe
    public void postDel(PostDelEvent postDelEvent){
        // Reloads the whole list after a post deletion event.
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The user id is read on each call, so a reload after it changes sends the new value.
        String userId = AppState.userIdText;
        ApiClient.getInstance ().getBbsKeyHotPostList (userId, new ResponseCallback<BaseDataResult<KeyHotPostBean>> () {
            @Override
            public void onSuccess(BaseDataResult<KeyHotPostBean> data, boolean isCache) {
                // Clearing first makes each response replace the list rather than append; an empty
                // rows list leaves it empty but still in content state.
                items.clear ();
                List<PostItemEntity> listData = data.getData ().getRows ();
                showContentState ();
                for (PostItemEntity postItemEntity : listData) {
                    // 2001 is the type createView turns into a KeyPositionPostItemView.
                    postItemEntity.setRecItemType (2001);
                    items.add (postItemEntity);
                }
                adapter.notifyDataSetChanged();
                // The 1000 ms delay gives the refreshed list time to lay out before child views
                // are inspected.
                ZApplication.runDelayed (new Runnable () {
                    @Override
                    public void run() {
                        autoPlayVisibleVideo();
                    }
                }, 1000);
            }

            @Override
            public void onResponse(String msg, int code) {
                super.onResponse (msg, code);
                MessageUtils.showMessage (msg);
            }

            @Override
            public void onFailed(BaseDataResult<KeyHotPostBean> baseDataResult) {

            }
        });
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        View imageView = findViewById(R.id.ivBack);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        PlatformSelectView tabView = (PlatformSelectView)findViewById(R.id.platformSelectView);
        tabView.setIPlatformTabChangeListener(new PlatformSelectView.IPlatformTabChangeListener() {
            @Override
            public void onTabChanged(int oldPosition, int newPosition) {

            }
        });
        // Needs the adapter from createAdapter; any type other than 2001 gets a null view.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                View view = null;
                switch (type) {
                    case 2001:
                        view = new KeyPositionPostItemView(getActivity());
                        break;
                }
                return view;
            }

            @Override
            public void bindView(ItemViewHolder itemViewHolder, CommonItemType items, int position) {
                ((KeyPositionPostItemView) itemViewHolder.itemView).bindData ((PostItemEntity) items, "", null);
            }
        });

        layoutManager3 = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Playback area: 180dp above and below the vertical center of the screen
        int minTop = CommonUtil.getScreenHeight(getContext()) / 2 - CommonUtil.dip2px(getContext(), 180);
        // Example: a 1920 px screen at density 3 gives 180dp = 540 px, so the playback zone spans
        // 420 px to 1500 px.
        int maxBottom = CommonUtil.getScreenHeight(getContext()) / 2
                + CommonUtil.dip2px(getContext(), 180);
        videoHelper = new VideoScrollCalculator(0, minTop, maxBottom);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = layoutManager3.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager3.findLastVisibleItemPosition();
                LogUtils2.logDebug("firstVisibleItem : " + firstVisiblePosition + "----------lastVisibleItem : " + lastVisiblePosition + " visibleItemCount : " + (lastVisiblePosition - firstVisiblePosition));
                if (!isLandscape) {
                    // The count is inclusive: positions 3 to 6 give 4.
                    videoHelper.updateVisibleRange(recyclerView, firstVisiblePosition, lastVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1);
                }
            }

        });
    }

    private void autoPlayVisibleVideo() {
        firstVisiblePosition = layoutManager3.findFirstVisibleItemPosition();
        int firstPosition = firstVisiblePosition;
        int lastPosition = layoutManager3.findLastVisibleItemPosition();
        // Empty list: both positions are -1 and the count stays 0; first 2 and last 5 give 4, and
        // equal non-negative positions give 1.
        int visibleItemCount = lastPosition - firstPosition;
        if ((lastPosition > firstPosition)) {
            visibleItemCount = visibleItemCount + 1;
        } else if ((lastPosition == firstPosition) && firstPosition != -1) {
            visibleItemCount = 1;
        }
        // getChildAt counts attached child views from the top of the layout rather than adapter
        // positions, so index 0 is the topmost attached row.
        View firstView = layoutManager3.getChildAt(0);
        tryAutoPlayVideo(firstView, 1, visibleItemCount);
    }

    // Walks the visible items and starts the first video found (only on Wi-Fi)
    private void tryAutoPlayVideo(View firstView, int index, int visibleItemCount) {
        // On a miss, takes the child at index and recurses with index + 1 while index is at most
        // visibleItemCount. The walk stops at a null view, a view of another class, or the first
        // row with a player and a video, which starts only on Wi-Fi.
        try {
            if (firstView != null && firstView instanceof KeyPositionPostItemView) {
                FragmentListVideo videoPlayer = ((KeyPositionPostItemView) firstView).getVideoPlayer();
                boolean hasVideo = ((KeyPositionPostItemView) firstView).hasVideo();
                if (null != videoPlayer && hasVideo) {
                    if (CommonUtil.isWifiConnected(getContext())) {
                        videoPlayer.startPlayLogic();
                    }
                } else {
                    View tmpView = layoutManager3.getChildAt(index);
                    if (index <= visibleItemCount) {
                        tryAutoPlayVideo(tmpView, index + 1, visibleItemCount);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared GSYVideoManager player follows this fragment's pause, resume and destroy.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_key_position_hottest_sharing;
    }

    @Override
    protected boolean useStateView() {
        return false;
    }
}
