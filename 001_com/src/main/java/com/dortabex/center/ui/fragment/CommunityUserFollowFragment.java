/*
 * Shows the community list of followed users' posts, with a row of recommended users to follow
 * pinned at index 0 of the shared dataList. onLoadData, a LoginEvent, and a CommonEvent of type 2
 * for a logged-in user each start two independent requests. The recommend request builds
 * followEntity, and the post request puts that same entity back at index 0 after each page is
 * applied. A floating overlay image slides two thirds off screen while the list scrolls and comes
 * back when it stops; tapping it opens the post editor or the login page. GSYVideoManager playback
 * is paused when a finished video row scrolls away, and it follows the fragment's resume, pause
 * and view teardown.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityUserFollowEntity;
import com.dortabex.center.bean.CommunityUserRecommendFollowEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.util.UrlBuilder;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.ui.activity.CommunityPublishPostActivity;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.CommunityRecommendFollowItemView;
import com.dortabex.center.ui.widget.CommunityUserFollowItemView;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/* 社区 - 最新关注 */
public class CommunityUserFollowFragment extends BaseListFragment2 {

    /**
     * Floating publish icon set through setOverlayView; while it is null, initScrollAnimation
     * attaches nothing.
     */
    private ImageView overlayView;
    /**
     * Built by createFollowAdapter over dataList. initFollowAdapter calls setCallback on it
     * without a null check, so createAdapter must run before initViews.
     */
    private CommonItemAdapter followAdapter;
    private List<CommunityUserRecommendFollowEntity> recommendList;
    /**
     * Sent as the second request parameter of the post list. It starts at 0, and commonEvent sets
     * it to 1; no shown code sets it back.
     */
    private int followType;
    /**
     * Adapter position of the last follow row whose video finished. The scroll listener compares
     * it with the visible range.
     */
    int lastVisiblePosition = 0;

    /**
     * The overlay's animation states. scrollState starts at -1, which matches neither, so the
     * first scroll state change always animates.
     */
    private final static int SHOW = 0;
    private final static int HIDDEN = 1;
    private int scrollState = -1;

    /**
     * Header entity of type 2001 that holds the recommend list. It is null before the first
     * recommend success and after an empty recommend response, and while it is null the post
     * callbacks insert no header.
     */
    private CommunityUserFollowEntity followEntity;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Goes through createFollowAdapter so the followAdapter field is set as well as returned.
        return createFollowAdapter();
    }

    public static CommunityUserFollowFragment newInstance() {
        return new CommunityUserFollowFragment();
    }

    @Override
    public void initViews(View rootView) {
        // Runs first because both helpers use the inherited recyclerView, and initFollowAdapter
        // also uses layoutManager.
        super.initViews(rootView);
        setMessageTipVisible(true);
        initScrollAnimation();
        initFollowAdapter();
    }

    private void initScrollAnimation() {
        // Called from both initViews and setOverlayView. Only a call that finds both the overlay
        // and the list present attaches the listeners.
        if (overlayView == null || recyclerView == null)    return;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle maps to SHOW; dragging and settling both map to HIDDEN. Settling right
                // after a drag therefore returns early instead of animating again.
                int state = (newState == RecyclerView.SCROLL_STATE_IDLE) ? SHOW : HIDDEN;
                if (state == scrollState)    return;

                // Integer math, for example a width of 150 gives 150*2/3 = 100. Hiding then
                // animates the right margin from 0 to -100 over 250 ms, and showing animates it
                // back from -100 to 0.
                int distance = overlayView.getWidth() * 2 / 3;
                ValueAnimator anim;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollState = SHOW;
                    anim = ValueAnimator.ofInt(-distance, 0).setDuration(250);
                } else {
                    scrollState = HIDDEN;
                    anim = ValueAnimator.ofInt(0, -distance).setDuration(250);
                }
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int right = (int) animation.getAnimatedValue();
                        // Assumes the overlay's parent is a RelativeLayout, because the margin is
                        // set through RelativeLayout.LayoutParams.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                        params.rightMargin = right;
                        overlayView.setLayoutParams(params);
                    }
                });
                anim.start();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //右下角图标点击监听 - 发布帖子
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account name is stored encoded in preferences. After decoding, an empty
                // value means nobody is logged in.
                String accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
                if (!TextUtils.isEmpty(accountName)) {  //已登录
                    CommunityPublishPostActivity.start(getContext());
                } else {  //未登录
                    ToastUtils.showToastResource(R.string.please_login);
                    // Opens the login page for a result, passing request code 8209.
                    SubPageLauncher.openPageForResult(getActivity(), 8209);
                }
            }
        });

    }

    private void initFollowAdapter() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // When scrolling down, the finished row has left the screen once it is above
                    // the first visible row. When scrolling up, it has left once it is below the
                    // last visible row. Example: lastVisiblePosition 4 and a first visible row of
                    // 5 after scrolling down calls GSYVideoManager.onPause(). With the initial 0, scrolling down
                    // past row 0 triggers the call too.
                    final int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    final int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (dy > 0) {
                        if (lastVisiblePosition < firstPosition) {
                            GSYVideoManager.onPause();
                        }
                    } else if (dy < 0) {
                        if (lastVisiblePosition > lastPosition) {
                            GSYVideoManager.onPause();
                        }
                    }
                }
            });
        }

        // Maps view types to row views: 2001 is the recommend header and 2002 is a post row. Any
        // other type gets null.
        followAdapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int type, ViewGroup parent) {
                switch (type) {
                    case 2001:
                        return new CommunityRecommendFollowItemView(getContext());
                    case 2002:
                        return new CommunityUserFollowItemView(getActivity());
                    default:
                        break;
                }
                return null;
            }

            @Override
            public void bindView(BaseViewHolder holder, CommonItemType item, int pos) {
                ((CommunityRecommendFollowItemView) holder.itemView).setData(((CommunityUserFollowEntity) item).getCommunityUserRecommendFollowList());
            }

            @Override
            public void onBindType2002(BaseViewHolder holder, CommonItemType item, int pos) {
                ((CommunityUserFollowItemView) holder.itemView).bindData((CommunityUserFollowEntity) item,
                        new CommunityUserFollowItemView.OnVideoCompleteListener() {
                            @Override
                            public void onComplete() {
                                // Stores the position captured when the row was bound, not where
                                // the row is at the moment playback completes.
                                lastVisiblePosition = pos;
                            }
                        });
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void commonEvent(CommonEvent event) {
        // Only event type 2 matters, and only when the list exists and a user is logged in. It
        // switches followType to 1 and reloads both lists.
        if (event.getEventType() == 2) {
            if (null != recyclerView) {
                String accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
                if (!TextUtils.isEmpty(accountName)) {  //已登录
                    followType = 1;
                    onLoadData();
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void login(LoginEvent event) {
        // Reloads both lists and leaves followType as it is.
        loadRecommendFollows();
        loadFollowPosts();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The two requests complete in any order. If posts arrive first, they insert whatever
        // followEntity holds at that moment, and a later recommend success replaces the header
        // itself through showRecommendFollow.
        loadRecommendFollows();
        loadFollowPosts();
    }

    private void loadRecommendFollows() {
        String accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));

        final RequestBuilder builder = new RequestBuilder()
                .setBaseParams()
                .addParam(accountName);

        String url = UrlBuilder.build(AppContext.getAppContext(), "bbsRecommendFollow", builder);
        // Caching is on, so onSuccess can also be called with fromCache true from stored data.
        new RequestExecutor()
                .setKey(createRequestKey(new String[]{UrlBuilder.buildKey("bbsRecommendFollow", "bbsRecommendFollow", "bbsRecommendFollow")}))
                .setUrl(url)
                .setShowLoading(false)
                .setCache(true)
                .build().execute(new ResponseCallback<PageItem<CommunityUserRecommendFollowEntity>>() {
            @Override
            public void onSuccess(PageItem<CommunityUserRecommendFollowEntity> response, boolean fromCache) {
                // A success replaces recommendList and rebuilds the header from it.
                recommendList = response.getData().getRows();
                showRecommendFollow(recommendList);
            }

            @Override
            public void onFailed(PageItem<CommunityUserRecommendFollowEntity> response) {
                ToastUtils.showToastReplacing(response.getMsg());
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                // Clears only the field: later post loads stop adding a header, but a header
                // already in dataList stays there.
                followEntity = null;
            }

            @Override
            public void onError(int code) {
                super.onError(code);
            }

            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                LogUtils.log("XXXXXXXXX", StringUtils.decode(response));
            }
        }, "bbsRecommendFollow");
    }

    private void showRecommendFollow(List<CommunityUserRecommendFollowEntity> recommendList) {
        //添加用于横向滚动显示的推荐关注数据
        followEntity = buildRecommendEntity(recommendList);

        if (dataList != null) {
            //移除已添加的
            if (hasRecommendHeader()) {
                dataList.remove(0);
            }

            dataList.add(0, followEntity);

            if (null != followAdapter) {
                followAdapter.notifyDataSetChanged();
            }
        }
    }

    private CommunityUserFollowEntity buildRecommendEntity(List<CommunityUserRecommendFollowEntity> recommendList) {
        CommunityUserFollowEntity entity = new CommunityUserFollowEntity();
        entity.setCommunityUserRecommendFollowList(recommendList);
        // Type 2001 is what createView and hasRecommendHeader use to recognise the header row.
        entity.setRecItemType(2001);
        return entity;
    }

    //判断是否已经添加用于横向滚动显示的推荐关注数据
    private boolean hasRecommendHeader() {
        // Casts the first item, so dataList must hold CommunityUserFollowEntity objects. An empty
        // or null list gives false.
        return dataList != null && dataList.size() > 0
                && ((CommunityUserFollowEntity) dataList.get(0)).getItemType() == 2001;
    }

    private void loadFollowPosts() {
        String accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));

        // Parameters go in a fixed order: the decoded account name (possibly empty), followType,
        // then a fixed 10.
        final RequestBuilder builder = new RequestBuilder()
                .setBaseParams()
                .addParam(accountName)
                .addParam(followType)
                .addParam(10);

        String url = UrlBuilder.build(AppContext.getAppContext(), "bbsFollowPostList", builder);
        new RequestExecutor()
                .setKey(createRequestKey(new String[]{UrlBuilder.buildKey("bbsFollowPostList", "bbsFollowPostList", "bbsFollowPostList")}))
                .setUrl(url)
                .setShowLoading(false)
                .setCache(true)
                .build().execute(new ResponseCallback<PageItem<CommunityUserFollowEntity>>() {
            @Override
            public void onSuccess(PageItem<CommunityUserFollowEntity> response, boolean fromCache) {
                List<CommunityUserFollowEntity> followPostList = response.getData().getRows();

                // Marks the rows as type 2002 before they reach the list, so the adapter builds
                // post views for them.
                markFollowItems(followPostList);
                applyPageData(response, fromCache);

                // Runs after applyPageData so the header is put back at index 0, removing any
                // previous one first so it is never duplicated.
                if (dataList != null && null != followEntity) {
                    //移除已添加的
                    if (hasRecommendHeader())
                        dataList.remove(0);
                    //添加用于横向滚动显示的推荐关注数据
                    dataList.add(0, followEntity);

                    if (null != followAdapter)
                        followAdapter.notifyDataSetChanged();
                }
                showContentState();
            }

            @Override
            public void onFailed(PageItem<CommunityUserFollowEntity> response) {
                ToastUtils.showToastReplacing(response.getMsg());
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                // An empty post page adds the header only when it is missing and one exists, so
                // the recommend row still shows with no posts.
                if (!hasRecommendHeader() && null != followEntity && null != dataList) {
                    //添加用于横向滚动显示的推荐关注数据
                    dataList.add(0, followEntity);
                    if (null != followAdapter)
                        followAdapter.notifyDataSetChanged();
                }
                showContentState();
            }

            @Override
            public void onError(int code) {
                super.onError(code);
                // Hands the code to the base class so the state view can show an error.
                showError(code);
            }

            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                LogUtils.log("XXXXXXXXX1", StringUtils.decode(response));
            }
        }, "bbsFollowPostList");
    }


    //标记 - 最新关注样式
    private void markFollowItems(List<CommunityUserFollowEntity> followPostList) {
        try {
            // A null or empty list is left alone; every other row becomes type 2002.
            if (null != followPostList && followPostList.size() > 0) {
                for (int i = 0; i < followPostList.size(); i++) {
                    followPostList.get(i).setRecItemType(2002);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    protected CommonItemAdapter createFollowAdapter() {
        // The adapter uses the same dataList the fragment edits, so inserts and removals show
        // after notifyDataSetChanged.
        followAdapter = new CommonItemAdapter(getContext(), dataList);
        return followAdapter;
    }

    /**
     * Returns this so the caller can chain calls. It retries listener setup in case the list was
     * created before the overlay arrived.
     */
    public CommunityUserFollowFragment setOverlayView(ImageView overlayview) {
        this.overlayView = overlayview;
        initScrollAnimation();
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases every player before the base class tears the view down.
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }

    @Override
    protected boolean useStateView() {
        // Turns on the base class state view, which showContentState and showError drive.
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_community_user_follow;
    }

}
