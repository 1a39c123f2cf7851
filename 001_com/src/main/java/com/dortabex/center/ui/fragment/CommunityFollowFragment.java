/*
 * Shows the community follow feed. Posts come from a paged endpoint and fill a recycler list. When
 * a page comes back with no rows, an empty layout with up to four recommended users is shown
 * instead. onLoadData starts loading, and login, follow and post-deletion events on the bus
 * restart it from page 1. Two scroll listeners pause the shared GSYVideoManager player once the
 * item saved in selectedPosition leaves the visible range, and the lifecycle callbacks resume,
 * pause and release that player.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.bean.CommunityUserEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommunityHomeFloatEvent;
import com.dortabex.center.business.otto.FollowUserEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.PostDelEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.CommunityUserItemView;
import com.dortabex.center.ui.widget.PostClassifyItemView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.common.util.StringUtils;

import java.util.List;

/**
 * 社区关注页
 */
public class CommunityFollowFragment extends RecyclerFragment {
    /**
     * Assigned only in createFollowAdapter, which must run before initViews calls
     * setupScrollAndItemViews.
     */
    private CommonAdapter adapter;

    /**
     * emptyView doubles as a marker that initViews has run; login and followUser check it before loading.
     */
    private View emptyView;
    /**
     * Shown when a page has rows and hidden while the empty layout is up. Every use checks it for
     * null, because the layout may not contain the view.
     */
    private View stateView3;
    /**
     * The four fixed slots for recommended users. They are filled by list index 0 to 3, and any
     * user past the fourth is not shown.
     */
    private CommunityUserItemView userItemView1;
    private CommunityUserItemView userItemView2;
    private CommunityUserItemView userItemView3;
    private CommunityUserItemView userItemView4;

    /**
     * The adapter position of the post that last reported a classify change. It starts at 0, and
     * both scroll listeners compare it with the visible range to decide when to pause video.
     */
    int selectedPosition = 0;

    /**
     * Holds no arguments or state; all setup happens in initViews and the base class.
     */
    public static CommunityFollowFragment newInstance() {
        return new CommunityFollowFragment();
    }

    @Override
    public void initViews(View view) {
        // The base setup runs first; the listeners added below then read recyclerView and
        // layoutManager from the base class.
        super.initViews(view);
        stateView3 = (View) findViewById(R.id.stateView);
        emptyView = (View) findViewById(R.id.empty_layout);
        userItemView1 = (CommunityUserItemView) findViewById(R.id.user_item1);
        userItemView2 = (CommunityUserItemView) findViewById(R.id.user_item2);
        userItemView3 = (CommunityUserItemView) findViewById(R.id.user_item3);
        userItemView4 = (CommunityUserItemView) findViewById(R.id.user_item4);
        // Both this listener and the one from setupScrollAndItemViews go on the same RecyclerView.
        // Each scroll runs both onScrolled checks, so GSYVideoManager.onPause can be called twice,
        // but only this listener posts the float event.
        setupScrollListener();
        // Pull-to-refresh is enabled before the view factory is installed below.
        setPullRefreshEnabled(true);
        setupScrollAndItemViews();
    }

    /**
     * Adds a scroll listener with the same checks as setupScrollListener and installs the item
     * view factory. It dereferences adapter without a null check.
     */
    private void setupScrollAndItemViews() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both positions come from the layout manager at the moment of this scroll
                    // callback, so they describe the range after the move.
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Example: selectedPosition 3, dy 12 and first visible 5 gives 3 < 5, so
                    // playback pauses; if the first visible position were 3, nothing would happen.
                    // A dy of 0 is never checked.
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
        // The adapter asks this factory for each view. Type 2001 inflates the banner layout and
        // type 2002 builds a PostClassifyItemView; any other type gets null. setRecItemTypes marks
        // every post as 2002.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup viewGroup) {
                switch (viewType) {
                    case 2001:
                        // With a null parent the inflated root gets no layout params from the
                        // RecyclerView.
                        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.community_follow_baner, null);
                    case 2002:
                        return new PostClassifyItemView(getActivity());
                    default:
                        return null;
                }
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType data, int position) {
                // Casts every item bound here to PostItemEntity and reads its banner list. The
                // views looked up below must exist in the 2001 layout.
                PostItemEntity postItemEntity = (PostItemEntity) data;
                final List<UnifyBannerBean> bannerList = postItemEntity.getCommunityFollowUserBannerData();
                LinearLayout linearLayout = (LinearLayout) holder.itemView.findViewById(R.id.adLayout);
                BannerView bannerView = (BannerView) holder.itemView.findViewById(R.id.index_banner_view);
                View px20View = holder.itemView.findViewById(R.id.padding_view);
                bannerView.setNestParent(linearLayout);
                // The px20 dimension sets the image corner radius, and px308 becomes the banner
                // height once there is data.
                int px50 = getResources().getDimensionPixelSize(R.dimen.px20);
                bannerView.setImageRadius(px50);
                int px308 = getResources().getDimensionPixelSize(R.dimen.px308);
                // A null or empty banner list hides both the ad layout and the padding view, so
                // the item takes no space. Any non-empty list shows both and sets the height.
                if (bannerList == null || bannerList.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                    px20View.setVisibility(View.GONE);
                } else {
                    bannerView.setViewHeight(px308);
                    linearLayout.setVisibility(View.VISIBLE);
                    px20View.setVisibility(View.VISIBLE);
                    bannerView.setIndicatorGravity(17);
                    // Reads the banner list from the entity again; it is the same getter as
                    // bannerList above.
                    bannerView.setData(postItemEntity.getCommunityFollowUserBannerData(), new BannerBinder() {
                        @Override
                        public <T> void bind(View itemView, int position, T item) {
                            final UnifyBannerBean banner = (UnifyBannerBean) item;
                            String bannerUrl = banner.getImagePath();
                            RoundImageView roundImageView = (RoundImageView) itemView.findViewById(R.id.iv_index_banner);
                            GlideUtils.loadImageWithResId(roundImageView,bannerUrl,R.mipmap.index_banner_default);
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap opens the banner's target through BannerJumper,
                                    // passing the fixed value 1. The captured banner is the item
                                    // bound at this page.
                                    BannerJumper.jumpPage(getActivity(),banner,1);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onBindType2002(ItemViewHolder holder, CommonItemType data, int position) {
                PostClassifyItemView view = (PostClassifyItemView) holder.itemView;
                // position is captured per bind, so selectedPosition only records the item whose
                // view last reported a change.
                view.bind((PostItemEntity) data, new PostClassifyItemView.OnClassifyChangeListener() {
                    @Override
                    public void onClassifyChanged() {
                        //记录这条视频的位置
                        selectedPosition = position;
                    }
                });
            }

        });
    }

    /**
     * Besides the video check, it posts a CommunityHomeFloatEvent with every scroll-state change.
     * Listeners elsewhere on the bus can react to scrolling starting and stopping.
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

    @Subscribe
    public void login(LoginEvent loginEvent) {
        if (emptyView == null) {
            return;
        }
        // Resetting to page 1 makes the request use the cache and lets the empty-result path show
        // the empty layout.
        pageIndex = 1;
        loadFollowPosts();
    }

    @Subscribe
    public void postDel(PostDelEvent postDelEvent) {
        // Reloads only for deletion events tagged 2 while MainActivity is the top activity. The
        // recommend fragment handles tag 1.
        boolean topActivity = ActivityStack.getInstance().getTopActivity() instanceof MainActivity;
        if (postDelEvent.getTag() == 2 && topActivity) {
            pageIndex = 1;
            loadFollowPosts();
        }
    }

    @Override
    protected void onLoadData() {
        // The base loading step runs before the request. followUser goes through here, while login
        // and postDel call loadFollowPosts directly and skip it.
        super.onLoadData();
        loadFollowPosts();
    }

    @Subscribe
    public void followUser(FollowUserEvent followUserEvent) {
        // Reloads from page 1; as in login, not before initViews has run.
        if (emptyView == null) {
            return;
        }
        pageIndex = 1;
        onLoadData();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFollowAdapter();
    }

    /**
     * Sends the device id, the stored account name, pageIndex and a page size of 10. The results
     * arrive in a callback that either fills the list or shows the empty layout.
     */
    private void loadFollowPosts() {
        // A missing account name is read as "" and passed through toSafeString before it goes into
        // both the URL and the cache key.
        String accountId = StringUtils.toSafeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(accountId)
                .addIntParam(pageIndex)
                .addIntParam(10);
        String pubUrl = AppUrls.getPubUrl();
        String url = ApiUrlBuilder.buildUrl(pubUrl, "bbsFollowPostList", builder);

        new RequestBuilder()
                .setCacheKey(ApiUrlBuilder.buildSign("bbsFollowPostList", accountId, pageIndex + "", "10"))
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("bbsFollowPostList", "bbsFollowPostList", "bbsFollowPostList")))
                .setRequestUrl(url)
                .setUseCache(pageIndex == 1)
                .setForceNetwork(true)
                .build().executeWithTag(new ResponseCallback<PageItem<PostItemEntity>>() {
            @Override
            public void onSuccess(PageItem<PostItemEntity> data, boolean fromCache) {
                PageItemData<PostItemEntity> pageItemData =  data.getData();
                List<PostItemEntity> rows = data.getData().getRows();
                // Null or empty rows show the empty layout, fill the user slots and return before
                // applyPageData, so the list keeps what it already held. With six recommended
                // users only the first four are bound; with two, slots three and four keep their
                // earlier content.
                if (rows == null || rows.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (stateView3 != null) {
                        stateView3.setVisibility(View.GONE);
                    }
                    List<CommunityUserEntity> userList = pageItemData.getRecommendUserList();
                    for (int i = 0; i < userList.size(); i++) {
                        CommunityUserEntity userEntity = userList.get(i);
                        if (i == 0) {
                            userItemView1.bind(userEntity, "");
                        } else if (i == 1) {
                            userItemView2.bind(userEntity, "");
                        } else if (i == 2) {
                            userItemView3.bind(userEntity, "");
                        } else if (i == 3) {
                            userItemView4.bind(userEntity, "");
                        }
                    }
                    return;
                }
                // Types are set before applyPageData hands the rows to the list, so the factory
                // and onBindType2002 see 2002 for every post.
                setRecItemTypes(rows);
                applyPageData(data,fromCache);
                showContentState();
                emptyView.setVisibility(View.GONE);
                if (stateView3 != null) {
                    stateView3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(PageItem<PostItemEntity> data) {
                // The toast shows the message from the failed response, and the list is left as it
                // was.
                String msg = data.getMsg();
                ToastUtils.showReplacingToast(msg);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            // Returns early when rows are present. A later page with no rows ends the list it
            // follows. On page 1 it shows the content state, then the empty layout with the same
            // four user slots as onSuccess.
            @Override
            public void onEmptyResult(PageItem<PostItemEntity> data) {
                super.onEmptyResult(data);
                PageItemData<PostItemEntity> pageItemData =  data.getData();
                if (!data.getData().getRows().isEmpty()) {
                    return;
                }
                // Example: if page 3 comes back empty, applyPageData runs with fromCache false and
                // the method returns. Only an empty page 1 reaches the empty-layout code below.
                if (pageIndex > 1) {
                    applyPageData(data, false);
                    return;
                }
                showContentState();
                emptyView.setVisibility(View.VISIBLE);
                if (stateView3 != null) {
                    stateView3.setVisibility(View.GONE);
                }
                List<CommunityUserEntity> userList = pageItemData.getRecommendUserList();
                for (int i = 0; i < userList.size(); i++) {
                    CommunityUserEntity userEntity = userList.get(i);
                    if (i == 0) {
                        userItemView1.bind(userEntity, "");
                    } else if (i == 1) {
                        userItemView2.bind(userEntity, "");
                    } else if (i == 2) {
                        userItemView3.bind(userEntity, "");
                    } else if (i == 3) {
                        userItemView4.bind(userEntity, "");
                    }
                }
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }

            @Override
            public void onResponse(String response, int errorCod) {
                super.onResponse(response, errorCod);
                // Logs the raw response body for debugging; toSafeString guards a null body.
                LogUtils2.logDebug("XXXXXXXXX1", StringUtils.toSafeString(response));
            }
        }, "bbsFollowPostList");
    }

    /**
     * Marks every post in place as view type 2002. A null or empty list does nothing, and an
     * IndexOutOfBoundsException is only printed.
     */
    private void setRecItemTypes(List<PostItemEntity> list) {
        try {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setRecItemType(2002);
                }
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    protected CommonAdapter createFollowAdapter() {
        // Builds the adapter over the base class's items list, so items that the base class adds
        // appear in this adapter.
        adapter = new CommonAdapter(getContext(),items);
        return adapter;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_community_user_follow;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback state follows the fragment: the player resumes here and pauses in onPause.
        GSYVideoManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onDestroyView() {
        // Video resources are released before the base class tears down the views.
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }
}
