/*
 * Shows the community recommend feed. A header with a banner and top posts comes from one
 * endpoint, and paged posts come from another; both feed CommunityRecommendAdapter, whose listener
 * binds the three item kinds. onLoadData fetches the header only on page 1 and always fetches
 * posts. Reload, deletion, common-event and login messages on the bus, and the footer pull, all
 * start another load. Becoming visible rebinds a double-tap listener on the MainActivity bottom
 * tab and turns on banner autoplay, and becoming hidden undoes both. As in the follow feed,
 * scrolling pauses video once the item in selectedPosition leaves the visible range.
 */
package com.dortabex.center.ui.fragment;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.bean.CommunityPageData;
import com.dortabex.center.bean.CommunityRecommendBannerTopBean;
import com.dortabex.center.bean.CommunityRecommendBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommReloadEvent;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.CommunityHomeFloatEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.MainTabChangeEvent;
import com.dortabex.center.business.otto.PageChangeEvent;
import com.dortabex.center.business.otto.PostDelEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.adapter.CommunityRecommendAdapter;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.PostRecyclerFragment;
import com.dortabex.center.ui.widget.BannerItemView;
import com.dortabex.center.ui.widget.BottomTabView;
import com.dortabex.center.ui.widget.CommunityRecommendPostRankItemView;
import com.dortabex.center.ui.widget.PostClassifyItemView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.common.util.StringUtils;

import java.util.List;

/**
 * 社区推荐页
 */
public class CommunityRecommendFragment extends PostRecyclerFragment {

    /**
     * Assigned in createRecommendAdapter. initViews then calls setupAdapterCallbacks, which uses
     * it without a null check.
     */
    private CommunityRecommendAdapter adapter;

    /**
     * Holds the banner view from the last bindBanner call. It stays null until the header binds,
     * and the visibility toggles skip it until then.
     */
    private BannerItemView<UnifyBannerBean> bannerView;
    /**
     * The adapter position of the post that last reported a classify change, set by onBindPost and
     * read by the scroll listener.
     */
    int selectedPosition = 0;
    /**
     * Created with the default constructor, so it posts to the looper of the thread that built the
     * fragment. It only carries the delayed tab rebind, which is dropped when the fragment is
     * hidden.
     */
    private Handler handler = new Handler();

    public static CommunityRecommendFragment newInstance() {
        return new CommunityRecommendFragment();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setupScrollListener();
        setupAdapterCallbacks();
        setupTabReselect();
    }

    @Subscribe
    public void pageChangeEvent(PageChangeEvent event) {
        // Page 1 of the bus's page change re-installs the double-tap listener; every other page is
        // ignored.
        if (event.getPage() == 1) {
            setupTabReselect();
        }
    }

    public void setupTabReselect() {
        // Returns quietly when there is no activity or no bottom tab view, so this can be called
        // from delayed or bus callbacks.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        BottomTabView bottomTabView = activity.getBottomTabView();
        if (bottomTabView == null) {
            return;
        }

        // Double-tapping the bottom tab scrolls the list back to the top. clearTabReselect clears
        // the listener using the same second argument, 3.
        bottomTabView.bindGestureListener(new BottomTabView.OnDoubleTapListener() {
            @Override
            public void onDoubleTap2(MotionEvent event) {
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }, 3);
    }

    /**
     * Passing null with the same index 3 removes the double-tap behaviour that setupTabReselect
     * installed.
     */
    private void clearTabReselect() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        BottomTabView bottomTabView = activity.getBottomTabView();
        if (bottomTabView == null) {
            return;
        }
        bottomTabView.bindGestureListener(null, 3);
    }

    /**
     * Posts the scroll state for the floating element, and pauses video when selectedPosition is
     * above the first visible item while scrolling down (dy > 0) or below the last visible item
     * while scrolling up (dy < 0).
     */
    private void setupScrollListener() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    BusProvider.post(new CommunityHomeFloatEvent(newState));
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (dy > 0) {
                        if (selectedPosition < firstCompletelyVisibleItemPosition) {
                            //向下滑动 播放的item已完全滑出屏幕顶部
                            GSYVideoManager.onPause();
                        }
                    } else if (dy < 0) {
                        //向上滑动 播放的item已完全滑出屏幕底部
                        if (selectedPosition > findLastVisibleItemPosition) {
                            GSYVideoManager.onPause();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            // The rebind runs 2000 ms later unless the fragment is hidden again in between.
            // setupTabReselect checks for a null activity, so a detached fragment is skipped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupTabReselect();
                }
            },2000);
            if (bannerView != null) {
                bannerView.setAutoPlay(true);
                bannerView.trackCurrentItem();
            }
        } else {
            GSYVideoManager.onPause();
            // The null token removes every pending message on this handler, including a rebind
            // posted less than 2000 ms earlier.
            handler.removeCallbacksAndMessages(null);
            // Order on hide: the tab listener is cleared, then banner autoplay stops.
            clearTabReselect();
            if (bannerView != null) {
                bannerView.setAutoPlay(false);
            }
        }
    }

    @Subscribe
    public void mainTabChangeEvent(MainTabChangeEvent event) {
        event.getTab();
    }

    @Subscribe
    public void communityReload(CommReloadEvent event) {
        startAutoRefresh();
    }

    @Override
    public void onFooterPulled() {
        // The base handling runs first, then loading restarts from page 1, which also makes
        // loadBanner fetch the header again.
        super.onFooterPulled();
        pageIndex = 1;
        onLoadData();
    }

    @Override
    public void onHeaderPulled() {
        super.onHeaderPulled();
    }

    @Subscribe
    public void postDel(PostDelEvent postDelEvent) {
        // Reloads only for deletion events tagged 1 while MainActivity is the top activity. The
        // follow fragment handles tag 2.
        boolean topActivity = ActivityStack.getInstance().getTopActivity() instanceof MainActivity;
        if (postDelEvent.getTag() == 1 && topActivity) {
            pageIndex = 1;
            onLoadData();
        }
    }

    @Subscribe
    public void commonEvent(CommonEvent commonEvent) {
        // Event types 1 and 2 both restart from page 1, and any other type is ignored.
        if (commonEvent.getEventType() == 1) {
            pageIndex = 1;
            onLoadData();
        } else if (commonEvent.getEventType() == 2) {
            pageIndex = 1;
            onLoadData();
        }
    }

    @Subscribe
    public void login(LoginEvent loginEvent) {
        // Reloads without resetting pageIndex. The banner and header are fetched again only if the
        // current page is already 1.
        onLoadData();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createRecommendAdapter();
    }

    private void setupAdapterCallbacks() {
        // The adapter calls back for the three item kinds: the banner list, the top-post list and
        // single posts.
        adapter.setListener(new CommunityRecommendAdapter.OnRecommendBindListener() {
            @Override
            public void onBindBanner(ItemViewHolder holder, List<UnifyBannerBean> data, int position) {
                // The cast assumes the adapter built this holder's view as a BannerItemView.
                bindBanner((BannerItemView<UnifyBannerBean>) holder.itemView, data);
            }

            @Override
            public void onBindTopPosts(ItemViewHolder holder, List<PostItemEntity> data, int position) {
                CommunityRecommendPostRankItemView itemView = (CommunityRecommendPostRankItemView) holder.itemView;
                itemView.setData(data);
            }

            @Override
            public void onBindPost(ItemViewHolder holder, PostItemEntity data, int position) {
                PostClassifyItemView view = (PostClassifyItemView) holder.itemView;
                view.bind(data, new PostClassifyItemView.OnClassifyChangeListener() {
                    @Override
                    public void onClassifyChanged() {
                        //记录这条视频的位置
                        selectedPosition = position;
                    }
                });
            }
        });
    }

    @Override
    protected void onLoadData() {
        // The base loading step runs first, then the header request starts, and then the post
        // request.
        super.onLoadData();
        loadBanner();

        String accountId = StringUtils.toSafeString(DefaultPrefs.getInstance().getString("key_account_name", ""));

        // Sends the device id, the account name, 10, pageIndex, an empty string and
        // AppState.pageSize, in that order.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(accountId)
                .addIntParam(10)
                .addIntParam(pageIndex)
                .addParam("")
                .addIntParam(AppState.pageSize);
        String pubUrl = AppUrls.getPubUrl();
        String url = ApiUrlBuilder.buildUrl(pubUrl, "bbsIndex", builder);

        new RequestBuilder()
                .setCacheKey(ApiUrlBuilder.buildSign("bbsIndex", "0", pageIndex + "", "20"))
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("bbsIndex", "bbs", "list")))
                .setRequestUrl(url)
                .setUseCache(pageIndex == 1)
                .setForceNetwork(true)
                .build().executeWithTag(new ResponseCallback<CommunityRecommendBean>() {
            @Override
            public void onSuccess(CommunityRecommendBean data, boolean fromCache) {
                // A missing body, missing data or empty rows returns without touching the list.
                if (data == null || data.getData() == null) {
                    return;
                }

                List<PostItemEntity> rows = data.getData().getRows();
                if (rows == null || rows.isEmpty()) {
                    return;
                }
                for (PostItemEntity entity : rows) {
                    // Posts get view type 2003. Banner items are given 2001 and top posts 2002 in
                    // loadBanner.
                    entity.setRecItemType(2003);
                }

                // Builds the page object from the response's count, pagenum, page, totalpage and
                // rows. applyPageData is always passed fromCache false and 2, even for a cached
                // answer.
                CommunityPageData pageItem = new CommunityPageData(data.getData().getCount(), data.getData().getPagenum(), data.getData().getPage(),
                        data.getData().getTotalpage(), rows);
                applyPageData(pageItem, false, 2);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(CommunityRecommendBean data) {
                Log.d("Recommend-onFailed", "onFailed");
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                Log.d("Recommend-onEmpty", "onEmpty");
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                Log.d("Recommend-onError", "onError"+code);
            }

            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                Log.d("Recommend-response", ""+response);
                LogUtils2.logDebug("response-XXXXXXX-log", StringUtils.toSafeString(response));
            }
        }, "bbsIndex");
        // The request above has already been built with the old value. Example: if pageSize is 0,
        // this request sends 0 and every later one sends 1.
        if (AppState.pageSize == 0) {
            AppState.pageSize = 1;
        }
    }

    private void loadBanner() {
        // Only page 1 loads the header, so paging further down never resets the banner or top
        // posts.
        if (pageIndex != 1) {
            return;
        }
        String accountId = StringUtils.toSafeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(accountId)
                .addParam("2");
        String pubUrl = AppUrls.getPubUrl();
        String url = ApiUrlBuilder.buildUrl(pubUrl, "bbsIndexBanner", builder);

        // Always allows the cache. The key reuses "0" and "20" along with the current page, which
        // is 1 here.
        new RequestBuilder()
                .setCacheKey(ApiUrlBuilder.buildSign("bbsIndexBanner", "0", pageIndex + "", "20"))
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("bbsIndexBanner", "bbs", "indexBanner")))
                .setRequestUrl(url)
                .setUseCache(true)
                .setForceNetwork(true)
                .build().executeWithTag(new ResponseCallback<CommunityRecommendBannerTopBean>() {
            @Override
            public void onSuccess(CommunityRecommendBannerTopBean data, boolean fromCache) {
                // Reads the banner and top-post lists from the rows object and marks their view
                // types before handing the data to the adapter.
                List<UnifyBannerBean> bannerList = data.getData().getRows().getBanner();
                List<PostItemEntity> topPostList = data.getData().getRows().getTopPostList();
                if (bannerList != null) {
                    for (int i = 0; i < bannerList.size(); i++) {
                        bannerList.get(i).setRecItemType(2001);
                    }
                }
                if (topPostList != null) {
                    for (int i = 0; i < topPostList.size(); i++) {
                        topPostList.get(i).setRecItemType(2002);
                    }
                }

                // pageIndex is checked again here because the list may have paged on while this
                // response was in flight.
                if (pageIndex == 1 && adapter != null) {
                    adapter.setTopData(data.getData());
                }
            }

            @Override
            public void onFailed(CommunityRecommendBannerTopBean data) {
                Log.d("indexBanner", "onFailed");
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                Log.d("indexBanner", "onEmpty");
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                Log.d("indexBanner", "onError"+code);
            }

            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                Log.d("indexBanner", ""+response);
                StringUtils.toSafeString(response);
            }
        }, "bbsIndexBanner");
    }

    private void bindBanner(BannerItemView<UnifyBannerBean> bannerView, List<UnifyBannerBean> data) {
        // Keeps the bound view so setUserVisibleHint can switch its autoplay.
        this.bannerView = bannerView;
        int px40 = getResources().getDimensionPixelSize(R.dimen.px40);
        this.bannerView.setImageRadius(px40);
        this.bannerView.setIndicatorGravity(17);
        // A null or empty list shrinks the banner to height 1 and leaves it without new data.
        if (data == null || data.size() == 0) {
            this.bannerView.setViewHeight(1);
            return;
        }
        // The height 460 is passed directly; it is not read from a dimension resource, unlike the
        // corner radius above.
        this.bannerView.setViewHeight(460);
        this.bannerView.setData(data, new BannerBinder() {
            @Override
            public <T> void bind(View itemView, int position, T item) {
                final UnifyBannerBean banner = (UnifyBannerBean) item;
                String bannerUrl = banner.getImagePath();
                RoundImageView roundImageView = (RoundImageView) itemView.findViewById(R.id.iv_index_banner);
                GlideUtils.loadImageWithResId(roundImageView,bannerUrl, R.mipmap.index_banner_default);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the banner's target through BannerJumper with the fixed
                        // value 1, the same call the follow feed uses.
                        BannerJumper.jumpPage(getActivity(),banner,1);
                    }
                });
            }
        });
    }

    protected CommunityRecommendAdapter createRecommendAdapter() {
        // The adapter is built over the base class's items list, so posts added through
        // applyPageData appear in it.
        adapter = new CommunityRecommendAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_community_recommend;
    }

    @Override
    public void onDestroyView() {
        // Video resources are released before the base class tears down the views.
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }
}
