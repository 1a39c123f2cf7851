/*
 * Shows the post list of one community region, with the region's header data bound as the list's
 * top item and a pinned copy of its three-tab bar that appears once the header's own tab bar
 * scrolls under the head bar. onLoadData requests region details through ApiClient and one page of
 * posts through RequestBuilder. Posts are marked with item type 2002 and handed to applyPageData,
 * while an empty page becomes a single 2003 placeholder. Tab or sort choices set currentTab or
 * listType, reset pageIndex to 1 and reload. Scroll callbacks pause the shared video player when
 * the clicked post leaves the visible range, and slide the region icon partly out of view while
 * scrolling.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommunityClassifyDataBean;
import com.dortabex.center.bean.CommunityClassifyRegionInfo;
import com.dortabex.center.bean.CommunityPageData;
import com.dortabex.center.bean.CommunityRegionTopDataBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PostDelEvent;
import com.dortabex.center.business.otto.RegionTopicNameEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CommunityPushActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.adapter.CommunityPostAdapter;
import com.dortabex.center.ui.fragment.base.PostRecyclerFragment;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.CommunityClassifyTopTabLayout;
import com.dortabex.center.ui.widget.PersonalEmptyItemView;
import com.dortabex.center.ui.widget.PostClassifyItemView;
import com.dortabex.center.ui.widget.dialog.SortDialog;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区分类页面
 */

public class CommunityClassifyFragment extends PostRecyclerFragment {
    /**
     * Pinned tab bar in the fragment layout. The scroll listener switches it between VISIBLE and
     * INVISIBLE, never GONE, and its current visibility also decides whether CommonEvent 9 or 10
     * is posted.
     */
    private View tabLayoutView;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab3Text;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private View tabLine1;
    private View tabLine2;
    private View tabLine3;
    /**
     * The currently highlighted tab's layout, text and underline. selectTab compares against
     * selectedTabLayout to skip reselection, and bindTabViews starts all three at tab 1.
     */
    private View selectedTabLayout;
    private TextView selectedTabText;
    private View selectedTabLine;
    /**
     * Pixel sizes read from the px40 and px52 dimens. selectTab applies them with COMPLEX_UNIT_PX
     * so they are not scaled again.
     */
    private int unselectedTextSize;
    private int selectedTextSize;
    private CommunityPostAdapter adapter;
    private  TextView selectTypeText;
    private View cutOffView;
    /**
     * Header item view captured when the adapter binds the top data. It stays null until that
     * first bind, which is why every pinned-bar click checks it first.
     */
    private CommunityClassifyTopTabLayout topTabBar;
    /**
     * Filled by loadRegionInfo on success. Clicks on the region icon do nothing until it is set.
     */
    private CommunityClassifyRegionInfo regionInfo;
    private ImageView regionIconView;

    /**
     * These are final ints with constant initializers, so they count as compile-time constants and
     * can serve as switch case labels in onTabSelected.
     */
    private final int tabIndexFirst = 0;
    private final int tabIndexSecond = 1;
    private final int tabIndexThird = 2;


    /**
     * Forwarded to every bound post item view through setHomePage.
     */
    private boolean homePage;
    // 分区ID
    private String regionId;

    /**
     * Tab index requested through setInitialTab. The value 1 picks the second tab and 2 the third
     * on the first header bind; any other value leaves the first tab selected.
     */
    private int initialTab;

    /**
     * onBindTopData runs again each time the header is rebound, so this flag keeps the initial tab
     * from overriding a later user choice.
     */
    private boolean initialTabApplied;

    /**
     * Sent as a request parameter in onLoadData; it is changed only by header tab selection.
     */
    private int currentTab = 0;

    /**
     * Adapter position of the post that last reported a classify change. It is compared with the
     * visible range in onScrolled to decide when to pause video, and starts at 0.
     */
    int clickedPosition = 0;
    /**
     * -1 means no animation has run yet, 0 means idle and 1 means moving. Starting at -1
     * guarantees that the first state change animates.
     */
    private int lastScrollState = -1;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPostAdapter();
    }


    /**
     * The listType field has no initializer, so this assignment survives field initialization.
     * Sort type 1 is therefore sent until the user picks another.
     */
    public CommunityClassifyFragment() {
        listType = 1;
    }

    private int listType;

    /**
     * regionId travels in the arguments Bundle and is read back in initTabViews. The framework
     * keeps arguments across fragment recreation.
     */
    public static CommunityClassifyFragment newInstance(String regionId) {
        CommunityClassifyFragment fragment = new CommunityClassifyFragment();
        Bundle args = new Bundle();
        args.putString("regionId", regionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View rootView) {
        initTabViews();
        super.initViews(rootView);

        setupListeners();
    }

    private void initTabViews() {
        tabLayoutView =  findViewById(R.id.tab_layout);
        cutOffView = findViewById( R.id.cut_off );
        unselectedTextSize = getResources().getDimensionPixelSize(R.dimen.px40);
        selectedTextSize = getResources().getDimensionPixelSize(R.dimen.px52);

        bindTabViews();
        Bundle args = getArguments();
        if (args != null) {
            regionId = args.getString("regionId");
        }
    }

    /**
     * Keeps a reference to the adapter so the bind listener, notifyDataSetChanged and setTopData
     * can reach it. The adapter shares the base class's items list.
     */
    protected CommunityPostAdapter createPostAdapter() {

        adapter = new CommunityPostAdapter(getActivity(),items);
        return adapter;
    }

    private void setupListeners() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only the first attached child is checked. The pinned-bar logic runs only
                    // while that child is the header view, so once the header has scrolled away,
                    // visibility stays as last set.
                    View view = recyclerView.getChildAt(0);
                    if (view != null) {
                        if (view instanceof CommunityClassifyTopTabLayout) {
                            View topCategoryView = view.findViewById(R.id.tab_layout);
                            View topLayout = view.findViewById(R.id.top_subject_content_layout);

                            // getLocationInWindow returns window coordinates. A y smaller than
                            // head_bar_height means the element has slid under the head bar.
                            int[] categoryLocation = {0, 0};
                            topCategoryView.getLocationInWindow(categoryLocation);

                            int headBarHeight = getResources().getDimensionPixelSize(
                                    R.dimen.head_bar_height);

                            // If the top-post block is visible, its own position picks event 9 or
                            // 10 on every scroll. Otherwise the tab bar position decides, and an
                            // event is posted only when the pinned bar's visibility still shows
                            // the other state. Example: y=80 with head bar 120 while the pinned
                            // bar is INVISIBLE posts 9, then the block below makes it VISIBLE, so
                            // the next scroll posts nothing.
                            if (topLayout.getVisibility() == View.VISIBLE) {
                                int[] topPostLocation = {0, 0};
                                topLayout.getLocationInWindow(topPostLocation);
                                LogUtils2.logInfo("topPostLocation y:" + topPostLocation[1]);
                                if (topPostLocation[1] < headBarHeight) {
                                    BusProvider.post(new CommonEvent(9));
                                } else {
                                    BusProvider.post(new CommonEvent(10));
                                }
                            } else {
                                if(categoryLocation[1] < headBarHeight) {
                                    if (tabLayoutView.getVisibility() == View.INVISIBLE) {
                                        BusProvider.post(new CommonEvent(9));

                                    }
                                } else {
                                    if (tabLayoutView.getVisibility() == View.VISIBLE) {
                                        BusProvider.post(new CommonEvent(10));
                                    }
                                    }
                            }

                            // This must run after the event checks above, because those checks
                            // read the old visibility to detect the transition. The pinned bar and
                            // the divider change together.
                            if (categoryLocation[1] < headBarHeight) {
                                if (tabLayoutView.getVisibility() == View.INVISIBLE) {
                                    tabLayoutView.setVisibility(View.VISIBLE);
                                    cutOffView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(tabLayoutView.getVisibility() == View.VISIBLE) {
                                    tabLayoutView.setVisibility(View.INVISIBLE);
                                    cutOffView.setVisibility(View.INVISIBLE);
                                }
                            }



                        }
                    }

                    // Example: clickedPosition 3 while scrolling down, with the first visible item
                    // becoming 4, pauses playback. Scrolling up pauses only once the item lies
                    // past the last visible position.
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    if (dy > 0) {
                        if(clickedPosition < firstVisibleItemPosition) { //只有当播放视频的position小于检索范围的first position 时候播放下一条时才需要暂停
                            GSYVideoManager.onPause();
                        }

                    } else if(dy < 0){
                        if(clickedPosition > lastVisibleItemPosition) {//只有当播放视频的position大于检索范围的last position 时候其他地方回顶到该item时才需要暂停
                            GSYVideoManager.onPause();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (regionIconView == null) {
                        return;
                    }
                    int current = newState == RecyclerView.SCROLL_STATE_IDLE ? 0 : 1;
                    if (current == lastScrollState) {
                        return;
                    }
                    int width = regionIconView.getWidth() * 2 / 3;
                    final ValueAnimator animator;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        lastScrollState = 0;
                        animator = ValueAnimator.ofInt(-width, 0).setDuration(250);
                    } else {
                        lastScrollState = 1;
                        animator = ValueAnimator.ofInt(0, -width).setDuration(250);
                    }

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                             int rightMarginValue = (int) animation.getAnimatedValue();
                             // The cast requires the icon's parent to be a RelativeLayout. Setting
                             // the params again makes the new margin take effect.
                             RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) regionIconView.getLayoutParams();
                          param.rightMargin = rightMarginValue;

                          regionIconView.setLayoutParams(param);
                                         }
                     });
                    animator.start();
                }
            });
        }

        if (adapter != null) {
            adapter.setListener(new CommunityPostAdapter.OnItemBindListener() {
                @Override
                public void onBindTopData(ItemViewHolder holder, CommunityRegionTopDataBean data, int i) {
                    // The header item must be a CommunityClassifyTopTabLayout. Its tab and type
                    // callbacks keep the pinned bar in step with the header.
                    topTabBar = (CommunityClassifyTopTabLayout)holder.itemView;
                    topTabBar.bindData(data, new CommunityClassifyTopTabLayout.TabSelectListener() {
                        @Override
                        public void onTabSelected(int position) {
                            // A position outside 0–2 changes neither currentTab nor the pinned
                            // bar, but the list still reloads from page 1.
                            switch (position) {
                                case tabIndexFirst:
                                    currentTab = tabIndexFirst;
                                    selectTab(tab1Layout,tab1Text,tabLine1);
                                    break;
                                case tabIndexSecond:
                                    currentTab = tabIndexSecond;
                                    selectTab(tab2Layout,tab2Text,tabLine2);
                                    break;
                                case tabIndexThird:
                                    currentTab = tabIndexThird;
                                    selectTab(tab3Layout,tab3Text,tabLine3);
                                    break;
                            }
                            // Resetting to 1 makes the reload fetch the first page for the new
                            // tab, and it also enables cache use and setTopData for that load.
                            pageIndex = 1;
                            onLoadData();
                        }

                        @Override
                        public void onTypeSelected( int type, String text) {
                            // A type chosen in the header bar is copied to the pinned sort label,
                            // and then the list reloads from the first page.
                            selectTypeText.setText(text);
                            listType = type;
                            pageIndex = 1;
                            onLoadData();
                        }

                    });
                    // Restyles the pinned bar and tells the header bar to select the same tab,
                    // only on the first bind that sees a nonzero initialTab.
                    if (initialTab == 1 && !initialTabApplied) {
                        selectTab(tab2Layout, tab2Text, tabLine2);
                        topTabBar.selectTab2();
                        initialTabApplied = true;
                    }else if (initialTab == 2 && !initialTabApplied) {
                        selectTab(tab3Layout, tab3Text, tabLine3);
                        topTabBar.selectTab3();
                        initialTabApplied = true;
                    }
                }

                @Override
                public void onBindPost(ItemViewHolder holder, PostItemEntity data, final int position) {
                    PostClassifyItemView classifyItemView = (PostClassifyItemView) holder.itemView;
                    classifyItemView.setHomePage(homePage);
                    classifyItemView.setPage(2);//2分区社区
                    // position is captured at bind time, so a recycled view reports the position
                    // it was last bound to.
                    classifyItemView.bind(data,new PostClassifyItemView.OnClassifyChangeListener() {
                        @Override
                        public void onClassifyChanged() {
                            clickedPosition = position;
                        }
                    });
                }

                @Override
                public void onBindTopTab(ItemViewHolder holder, int i) {
                    // Binds the empty-state view used for the placeholder row and sets its
                    // message.
                    PersonalEmptyItemView v = (PersonalEmptyItemView) holder.itemView;
                    v.setEmptyContent("暂无内容，就等你了");
                }
            });
        }
    }

    private void bindTabViews() {
        tab1Layout = ((LinearLayout) findViewById(R.id.tab1));
        tab2Layout = ((LinearLayout) findViewById(R.id.tab2));
        tab3Layout = ((LinearLayout) findViewById(R.id.tab3));
        tabLine1 = findViewById(R.id.tab_line1);
        tabLine2 = findViewById(R.id.tab_line2);
        tabLine3 = findViewById(R.id.tab_line3);
        tab1Text = ((TextView) findViewById(R.id.tv_subject_type1));
        tab2Text = ((TextView) findViewById(R.id.tv_subject_type2));
        tab3Text = ((TextView) findViewById(R.id.tv_post_type3));

        // Tab 1 starts in the selected color, bold, with its underline shown, matching the
        // selectedTab fields set just below.
        tab1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_252525));
        tab1Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabLine1.setVisibility(View.VISIBLE);

        selectedTabLayout = tab1Layout;
        selectedTabText = tab1Text;
        selectedTabLine = tabLine1;
        // Pinned-bar clicks only restyle the pinned bar and mirror the choice into the header bar
        // when it has been bound. They do not call onLoadData themselves.
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(tab1Layout,tab1Text,tabLine1);
                if (topTabBar != null) {
                    topTabBar.selectTab1();
                }
            }
        });
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(tab2Layout,tab2Text,tabLine2);
                if (topTabBar != null) {
                    topTabBar.selectTab2();
                }
            }
        });
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(tab3Layout,tab3Text,tabLine3);
                if (topTabBar != null) {
                    topTabBar.selectTab3();
                }
            }
        });


        selectTypeText = (TextView) findViewById(R.id.selectX);
        selectTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A choice in the sort dialog updates both the pinned and the header labels,
                // stores the sort type and reloads from page 1.
                SortDialog selectTypeDialog=new SortDialog(new SortDialog.SortSelectListener() {
                    @Override
                    public void onSelect(int select, String text) {
                        selectTypeText.setText(text);
                        if (topTabBar != null) {
                            topTabBar.setTextSetText(text);
                        }
                        listType = select;
                        pageIndex = 1;
                        onLoadData();
                    }
                });
                // getActivity returns null when the fragment is detached, and in that case the
                // dialog is not shown.
                if (getActivity() != null) {
                    selectTypeDialog.show(getActivity().getSupportFragmentManager()
                            , "CommunityListTypeSelectDialog");
                }
            }
        });
    }

    private void selectTab(View selectedTab, TextView selectedText, View tabLine) {
        // Reselecting the current tab changes nothing. Otherwise the old tab gets grey, unselected
        // size and a hidden underline, and the new one gets dark text, selected size and a visible
        // underline.
        if (selectedTab != selectedTabLayout) {
            tabLine.setVisibility(View.VISIBLE);
            selectedTabLine.setVisibility(View.INVISIBLE);
            selectedTabText.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.color_666666));

            selectedTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
            selectedText.setTextColor(ContextCompat
                    .getColor(getContext(), R.color.color_252525));
            selectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            selectedTabLayout = selectedTab;
            selectedTabText = selectedText;
            selectedTabLine = tabLine;
        }
    }


    /**
     * 手动删除帖子或评论后更新数据
     */
    @Subscribe
    public void postDel(PostDelEvent postDelEvent) {
        // A reload from page 1 happens only when the event tag is 1 and the activity below the top
        // of ActivityStack is a CommunitySpecialAreaActivity.
        boolean specialArea = ActivityStack.getInstance().getPreviousActivity() instanceof CommunitySpecialAreaActivity;

        if(postDelEvent.getTag() == 1 && specialArea){
            pageIndex = 1;
            onLoadData();
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadRegionInfo();

        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        account = StringUtils.encode(account);
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(account)
                .addIntParam(pageIndex)
                .addIntParam(10)
                .addParam(regionId)
                .addIntParam(currentTab)
                .addIntParam(listType);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostList", builder);
        // The tag is derived from hashParams so requests for this list share one key. The cache is
        // used only for page 1, and the network is always forced.
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("bbsPostList", "bbs","postlist")))
                .setRequestUrl(url)
                .setUseCache(pageIndex == 1)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<CommunityClassifyDataBean>>() {
                    @Override
                    public void onSuccess(BaseDataResult<CommunityClassifyDataBean> result, boolean fromCache) {
                        // A null result, data or rows leaves the list untouched. An empty rows
                        // list shows the placeholder, and any other list has each entry marked
                        // 2002 before it is applied.
                        if (result != null && result.getData() != null) {
                            List<PostItemEntity> postItemEntities = result.getData().getRows();
                            if (postItemEntities != null) {
                                if (postItemEntities.isEmpty()) {
                                    showEmptyData(result);
                                } else {
                                    for (int i=0;i<postItemEntities.size();i++) {
                                        postItemEntities.get(i).setRecItemType(2002);
                                    }

                                    CommunityPageData data =
                                            new CommunityPageData(result.getData().getCount()
                                                    ,result.getData().getPagenum(),
                                                    result.getData().getPage(),
                                                    result.getData().getTotalpage(),
                                                    postItemEntities);
                                    applyPageData(data, fromCache, 1);
                                    if (adapter!=null) {
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseDataResult<CommunityClassifyDataBean> result) {
                        // A failure is only logged, and the list keeps whatever it showed before.
                        Log.d("Classify-onFailed","postList onFailed");
                    }
                }, "bbsPostList");
    }

    private void loadRegionInfo(){

        // pageIndex is read when the response arrives, not when the request is sent, so a page
        // change made in between decides whether setTopData runs.
        ApiClient.getInstance().getBbsRegionDetail(regionId, new ResponseCallback<BaseDataResult<CommunityRegionTopDataBean>>() {
            @Override
            public void onSuccess(BaseDataResult<CommunityRegionTopDataBean> result, boolean fromCache) {
                 regionInfo = result.getData().getRegionInfo();
                if (pageIndex == 1) {
                    adapter.setTopData(result.getData());
                }

                //顶部帖子滑动的时候获取分区名称

                RegionTopicNameEvent  regionTopicNameEvent = new RegionTopicNameEvent();
                // The region name is posted on the bus each time region details load, whatever the
                // current page.
                regionTopicNameEvent.setRegionName(result.getData().getRegionInfo().getRegionName());
                BusProvider.post(regionTopicNameEvent);

            }

            @Override
            public void onFailed(BaseDataResult<CommunityRegionTopDataBean> result) {
                Log.d("Classify-onFailed","getRegionTopInfo onFailed");
            }
        });
    }

    private void showEmptyData(BaseDataResult<CommunityClassifyDataBean> result) {
        // Clears items, then applies a page holding a single entity of type 2003, using the
        // response's count and paging values, fromCache false and the extra true flag.
        items.clear();
        List<PostItemEntity> postItemEntities  = new ArrayList<>();

            PostItemEntity entity = new PostItemEntity();
            entity.setRecItemType(2003);
            postItemEntities.add(entity);

        CommunityPageData data =
                new CommunityPageData(result.getData().getCount()
                        ,result.getData().getPagenum(),
                        result.getData().getPage(),
                        result.getData().getTotalpage(),
                        postItemEntities,true);

        applyPageData(data, false, 1);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            GSYVideoManager.onPause();
        }
    }

    /**
     * Returns this for chaining. Until this is called, onScrollStateChanged returns early and no
     * icon animation runs. The click opens the post composer for this region only after region
     * info has loaded.
     */
    public CommunityClassifyFragment setRegionIcon(ImageView view) {
        regionIconView = view;
        // 设置点击事件进行帖子发布
        regionIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (regionInfo == null) {
                    return;
                }
                CommunityPushActivity.openRegionTopic(getActivity(), regionId,
                        regionInfo.getRegionIcon(), regionInfo.getRegionName(), "", "", true);
            }
        });
        return this;
    }

    /**
     * Returns this for chaining. It takes effect only if set before the header item is first
     * bound.
     */
    public CommunityClassifyFragment setInitialTab(int tab) {
        initialTab = tab;
        return this;
    }

    @Override
    public void onDestroyView() {
        // GSYVideoManager.releaseAllVideos() is called before super.onDestroyView, while the views still exist.
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_community_classify;
    }
}
