/*
 * Shows one topic's post feed in a RecyclerView whose first item is a header holding the topic
 * details, a two-tab bar and a sort label, while the fragment layout holds a pinned copy of that
 * tab bar. The pinned copy is shown once the header's bar scrolls under the head bar. onLoadData
 * requests the topic detail and a page of posts; loadPosts sends pageIndex, tabIndex and sortType
 * and passes the rows to applyPageData, or a single placeholder item when the first page is empty.
 * Tab and sort choices made in the header, the pinned bar or the sort dialog update these shared
 * fields and mirror the highlight or text onto the other bar, resetting pageIndex to 1. Scrolling
 * posts CommonEvent 9 or 10 on the bus, pauses video once the recorded post leaves view, and
 * slides the push button aside.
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
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommunityClassifyDataBean;
import com.dortabex.center.bean.CommunityPageData;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.SubjectTalkParamBean;
import com.dortabex.center.bean.SubjectTalkTopDataBean;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PostDelEvent;
import com.dortabex.center.business.otto.RegionTopicNameEvent;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CommunityPushActivity;
import com.dortabex.center.ui.activity.SubjectTalkActivity;
import com.dortabex.center.ui.adapter.SubjectAdapter;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.PostRecyclerFragment;
import com.dortabex.center.ui.widget.PersonalEmptyItemView;
import com.dortabex.center.ui.widget.PostClassifyItemView;
import com.dortabex.center.ui.widget.SubjecyTalkTopTabLayout;
import com.dortabex.center.ui.widget.dialog.SortDialog;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class SubjectTalkFragment extends PostRecyclerFragment{
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private View tabLine1, tabLine2;
    private TextView subjectType1Text, subjectType2Text, sortButton,selectedText;
    /**
     * The two tab index values; tabIndex holds one of them and is sent as-is with the post list
     * request.
     */
    private final int firstTabIndex = 0;
    private final int secondTabIndex = 1;
    private int tabIndex = firstTabIndex;
    /**
     * Sent with each post request; replaced by the position picked in SortDialog or in the
     * header's sort text.
     */
    private int sortType = 1;
    /**
     * selectedTab, selectedLine and selectedText track the currently highlighted pinned tab, so
     * switchTab knows what to unhighlight.
     */
    private View tabLayout, selectedTab,selectedLine,cutOffView;
    private int unselectedTextSize, selectedTextSize;
    private SubjectAdapter subjectAdapter;
    private SubjecyTalkTopTabLayout topTabLayout;
    private ImageView pushImage;
    /**
     * Adapter position of the last post whose classify listener fired; it stays 0 until then, and
     * onScrolled compares it with the visible range to decide when to pause video.
     */
    int classifyPosition;
    /**
     * Starts at -1 so the first scroll-state change always animates; afterwards 0 means idle and 1
     * means moving.
     */
    private int lastScrollState = -1;
    private String topicId;//话题id
    private boolean isHomePage;

    private String topicTitle;//话题名字
    /**
     * 初始选中的一级tab
     */
    private int initialTab = 0;
    /**
     * Keeps the initial second-tab selection to the first header bind, so later rebinds of the
     * header do not reapply it.
     */
    private boolean initialTabHandled;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Delegating here means the subjectAdapter field is set, and setupListeners needs it to be
        // non-null.
        return createSubjectAdapter();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_subject_talk;
    }

    public static SubjectTalkFragment newInstance(SubjectTalkParamBean paramBean) {
        SubjectTalkFragment subjectTalkFragment = new SubjectTalkFragment();
        Bundle bundle = new Bundle();
        // bindViews reads the bean back under this same key, so the two must match.
        bundle.putSerializable("subjectTalkParamBean", paramBean);
        subjectTalkFragment.setArguments(bundle);
        return subjectTalkFragment;
    }


    @Override
    public void initViews(View root) {
        bindViews();
        super.initViews(root);
        // setupListeners attaches nothing when recyclerView or subjectAdapter is still null, so it
        // runs last, after the base setup.
        setupListeners();
    }

    private void bindViews() {
        tabLayout = findViewById(R.id.tab_layout);
        cutOffView = findViewById(R.id.cut_off);
        // These pixel sizes are applied by switchTab as raw px through TypedValue.COMPLEX_UNIT_PX.
        unselectedTextSize = getResources().getDimensionPixelSize(R.dimen.px40);
        selectedTextSize = getResources().getDimensionPixelSize(R.dimen.px52);
        initTabs();
        Bundle bundle = getArguments();
        // Without arguments, topicId stays null and isHomePage stays false, and requests are sent
        // with a null topic id.
        if (bundle == null) return;
        SubjectTalkParamBean subjectTalkParamBean = (SubjectTalkParamBean) bundle.getSerializable("subjectTalkParamBean");
        if (subjectTalkParamBean != null) {
            this.topicId = subjectTalkParamBean.getTopicId();
            this.isHomePage = subjectTalkParamBean.isHomePage();
        }
    }

    @Subscribe
    public void postDel(PostDelEvent event) {
        // The feed reloads from page 1 only for tag 1, and only when the activity below the top of
        // the stack is a SubjectTalkActivity.
        boolean isSubjectActivityTop = ActivityStack.getInstance().getPreviousActivity() instanceof SubjectTalkActivity;
        if (event.getTag() == 1 && isSubjectActivityTop) {
            pageIndex = 1;
            onLoadData();
        }
    }

    protected SubjectAdapter createSubjectAdapter() {
        subjectAdapter = new SubjectAdapter(getActivity(), items);
        return subjectAdapter;
    }

    private void setupListeners() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Child 0 is the header only while the header is still laid out; once it
                    // scrolls away this block is skipped and the pinned bar keeps its last
                    // visibility.
                    View headAndTabLayout = recyclerView.getChildAt(0);
                    if (headAndTabLayout != null && headAndTabLayout instanceof SubjecyTalkTopTabLayout) {
                        int[] shadowLocation = new int[2];
                        View tabSmallLayout = headAndTabLayout.findViewById(R.id.tab_layout);
                        View topPost = headAndTabLayout.findViewById(R.id.view);
                        // The window y of the header's tab bar is compared with the head bar
                        // height both here and in the pinned-bar toggle below.
                        tabSmallLayout.getLocationInWindow(shadowLocation);
                        final int headBarHeight = getResources().getDimensionPixelSize(R.dimen.head_bar_height);
                        // When the top post view is visible, its own y decides the event: for
                        // example y 80 with a head bar of 120 posts 9, and y 200 posts 10.
                        // Otherwise the tab bar's y decides, and an event is posted only when the
                        // pinned bar is about to change visibility.
                        if (topPost.getVisibility() == View.VISIBLE) {
                            int[] topPostLocation = new int[2];
                            topPost.getLocationInWindow(topPostLocation);
                            LogUtils2.logInfo("topPostLocation y:" + topPostLocation[1]);
                            if (topPostLocation[1] < headBarHeight) {
                                BusProvider.post(new CommonEvent(9));
                            } else {
                                BusProvider.post(new CommonEvent(10));
                            }
                        }else {
                            if(shadowLocation[1] < headBarHeight){
                                if(tabLayout.getVisibility() == View.INVISIBLE){
                                    BusProvider.post(new CommonEvent(9));
                                }
                            }else {
                                if(tabLayout.getVisibility() == View.VISIBLE){
                                    BusProvider.post(new CommonEvent(10));
                                }
                            }
                        }


                        // The pinned bar and its divider appear once the header's bar passes under
                        // the head bar and hide again when it comes back; the visibility checks
                        // skip calls that would change nothing.
                        if (shadowLocation[1] < headBarHeight) {
                            if (tabLayout.getVisibility() == View.INVISIBLE) {
                                tabLayout.setVisibility(View.VISIBLE);
                                cutOffView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (tabLayout.getVisibility() == View.VISIBLE) {
                                tabLayout.setVisibility(View.INVISIBLE);
                                cutOffView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Video pauses only when classifyPosition leaves the side the content is
                    // moving toward: above the first visible item while scrolling up (dy > 0), or
                    // below the last visible item while scrolling down.
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if(dy > 0){
                        //往上滚动
                        if(classifyPosition < firstVisibleItemPosition){// 记录的条目已滑出可见区域
                            GSYVideoManager.onPause();
                        }
                    }else if(dy < 0){// 小于0 往下滚动
                        if(classifyPosition > lastVisibleItemPosition){// 记录的条目已滑出可见区域
                            GSYVideoManager.onPause();
                        }
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (pushImage != null) {
                        // Dragging and settling both count as moving, so a drag that turns into a
                        // fling does not restart the animation.
                        int scrollingState = newState == RecyclerView.SCROLL_STATE_IDLE ? 0 : 1;
                        if (scrollingState == lastScrollState) {
                            return;
                        }
                        int width = pushImage.getWidth();
                        // The button slides two thirds of its width off the edge: with a width of
                        // 90, the right margin runs from 0 to -60 over 250 ms when scrolling
                        // starts, and back to 0 when scrolling stops.
                        int marginEnd = width * 2 / 3;
                        ValueAnimator valueAnimator;
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            lastScrollState = 0;
                            valueAnimator = ValueAnimator.ofInt(-marginEnd, 0).setDuration(250);
                        } else {
                            lastScrollState = 1;
                            valueAnimator = ValueAnimator.ofInt(0, -marginEnd).setDuration(250);
                        }
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                // The cast requires pushImage to sit directly in a RelativeLayout.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pushImage.getLayoutParams();
                                layoutParams.rightMargin = value;
                                pushImage.setLayoutParams(layoutParams);
                            }
                        });
                        valueAnimator.start();
                    }
                }
            });
        }
        if (subjectAdapter != null) {
            subjectAdapter.setListener(new SubjectAdapter.SubjectListener() {
                @Override
                public void onBindTalkTop(ItemViewHolder viewHolder, SubjectTalkTopDataBean data, int position) {
                    // The header view is kept so that taps on the pinned tabs can ask it to select
                    // the matching tab.
                    topTabLayout = (SubjecyTalkTopTabLayout) viewHolder.itemView;
                    topTabLayout.bindData(data, topicId, new SubjecyTalkTopTabLayout.TabSelectListener() {
                        @Override
                        public void onTabSelected(int position) {
                            // A header tab change moves the pinned highlight and sets tabIndex;
                            // any position other than 0 or 1 leaves both unchanged but still
                            // reloads page 1.
                            switch (position) {
                                case 0:
                                    tabIndex = firstTabIndex;
                                    switchTab(tab1Layout, subjectType1Text, tabLine1);
                                    break;
                                case 1:
                                    tabIndex = secondTabIndex;
                                    switchTab(tab2Layout, subjectType2Text, tabLine2);
                                    break;
                            }
                            pageIndex = 1;
                            loadPosts();
                        }

                        @Override
                        public void onTextSelected(int position, String tabText) {
                            // The header's sort text is copied onto the pinned sort button so that
                            // both bars show the same label.
                            sortButton.setText(tabText);
                            // The sort changes, so posts are reloaded from page 1.
                            sortType = position;
                            pageIndex = 1;
                            loadPosts();
                        }
                    });

                    // With initialTab 1, the first header bind highlights the second tab on both
                    // the pinned bar and the header; any other value leaves the first tab
                    // selected.
                    if (initialTab == 1 && !initialTabHandled) {
                        switchTab(tab2Layout, subjectType2Text, tabLine2);
                        topTabLayout.selectSecondTab();
                        initialTabHandled = true;
                    }

                }

                @Override
                public void onBindPost(ItemViewHolder viewHolder, PostItemEntity data, int position) {
                    PostClassifyItemView postItemView = (PostClassifyItemView) viewHolder.itemView;
                    // Each post view is told whether the feed is on the home page, from the
                    // isHomePage value read out of the arguments.
                    postItemView.setHomePage(isHomePage);
                    postItemView.setPage(1);
                    postItemView.bind(data, new PostClassifyItemView.OnClassifyChangeListener() {
                        @Override
                        public void onClassifyChanged() {
                            // The adapter position of the post whose classify changed is recorded
                            // so onScrolled can pause its video once it scrolls off screen.
                            classifyPosition = position;
                        }
                    });
                }

                @Override
                public void onBindFooter(ItemViewHolder viewHolder, int position) {
                    PersonalEmptyItemView gamePersonalItemView = (PersonalEmptyItemView) viewHolder.itemView;
                    gamePersonalItemView.setEmptyContent("暂无内容，就等你了");
                }
            });
        }

    }

    private void initTabs() {
        tab1Layout = (LinearLayout) findViewById(R.id.tab1);
        tab2Layout = (LinearLayout) findViewById(R.id.tab2);
        tabLine1 = (View) findViewById(R.id.tab_line1);
        tabLine2 = (View) findViewById(R.id.tab_line2);
        subjectType1Text = (TextView) findViewById(R.id.tv_subject_type1);
        subjectType2Text = (TextView) findViewById(R.id.tv_subject_type2);
        //第一个tab默认选中
        subjectType1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_252525));
        subjectType1Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabLine1.setVisibility(View.VISIBLE);

        selectedTab = tab1Layout;
        selectedText = subjectType1Text;
        selectedLine = tabLine1;

        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pinned tap only moves its own highlight and asks the header bar to select; it
                // does not set tabIndex or reload here.
                switchTab(tab1Layout, subjectType1Text, tabLine1);
                if (topTabLayout != null) {
                    topTabLayout.selectFirstTab();
                }
            }
        });
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(tab2Layout, subjectType2Text, tabLine2);
                if (topTabLayout != null) {
                    topTabLayout.selectSecondTab();
                }
            }
        });
        sortButton = (TextView) findViewById(R.id.selectX);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog mirrors its choice onto the header text, stores the position as
                // sortType and reloads from page 1 through onLoadData, which also fetches the
                // topic detail again, unlike the header path, which only calls loadPosts.
                SortDialog sortDialog = new SortDialog(new SortDialog.SortSelectListener() {
                    @Override
                    public void onSelect(int positon, String data) {
                        sortButton.setText(data);
                        if(topTabLayout != null){
                            topTabLayout.setTextSetText(data);
                        }
                        sortType = positon;
                        pageIndex = 1;
                        onLoadData();
                    }
                });
                // The dialog is shown only while the fragment has an activity; otherwise the tap
                // does nothing.
                if(getActivity() != null){
                    sortDialog.show(getActivity().getSupportFragmentManager(), "CommunityListTypeSelectDialog");
                }
            }
        });
    }


    private void switchTab(View selected, TextView selectedText, View selectedLine) {
        // Reselecting the current tab returns early. Otherwise the old tab goes grey and small
        // with its line hidden, and the new tab goes dark and large with its line shown.
        if (selected == selectedTab) return;
        selectedLine.setVisibility(View.VISIBLE);
        //旧的tab取消选中
        this.selectedLine.setVisibility(View.INVISIBLE);
        this.selectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
        this.selectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
        //新的tab选中
        selectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_252525));
        selectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        selectedTab = selected;
        this.selectedText = selectedText;
        this.selectedLine = selectedLine;
    }

    @Override
    protected void onLoadData() {
        // Both requests are sent one after the other without waiting, so their callbacks can
        // arrive in either order.
        super.onLoadData();
        loadTopicInfo();
        loadPosts();
    }

    private void loadPosts(){
        // Pages hold 10 posts; pageIndex, tabIndex and sortType are read at call time, so callers
        // set them before calling.
        ApiClient.getInstance().getBbsTopicPostList(pageIndex, 10, topicId, tabIndex, sortType, new ResponseCallback<BaseDataResult<CommunityClassifyDataBean>>() {
            @Override
            public void onSuccess(BaseDataResult<CommunityClassifyDataBean> result, boolean isCache) {
                if(result != null && result.getData() != null) {
                    List<PostItemEntity> dataList = result.getData().getRows();
                    if(dataList != null){
                        // A null result, null data or null row list leaves the list unchanged.
                        // Only an empty first page switches to the placeholder.
                        if(!dataList.isEmpty() || pageIndex > 1){
                            // Each row is tagged with item type 2002 before the page is applied;
                            // for example, an empty page 2 is still applied, while an empty page 1
                            // goes to showEmptyPage.
                            for (int i = 0; i < dataList.size();i++){
                                (dataList.get(i)).setRecItemType(2002);
                            }
                            CommunityPageData pageData = new CommunityPageData(result.getData().getCount(), result.getData().getPagenum(), result.getData().getPage(), result.getData().getTotalpage(), dataList);
                            // The cache flag from the callback is passed through, with 1 as the
                            // last argument.
                            applyPageData(pageData, isCache, 1);
                            if (subjectAdapter != null) {
                                subjectAdapter.notifyDataSetChanged();
                            }
                        }else {
                            //若为空则显示图标
                            showEmptyPage(result);
                        }
                    }
                }
            }

            @Override
            public void onResponse(final String response, int id) {
                super.onResponse(response, id);
                // The raw response text is also passed to StringUtils.checkResponse, on top of the
                // base handling.
                StringUtils.checkResponse(response);
            }

            @Override
            public void onFailed(BaseDataResult<CommunityClassifyDataBean> result) {
            }
        });
    }

    private void loadTopicInfo(){
        ApiClient.getInstance().getBbsTopicDetail(topicId, new ResponseCallback<BaseDataResult<SubjectTalkTopDataBean>>() {
            @Override
            public void onSuccess(BaseDataResult<SubjectTalkTopDataBean> result, boolean isCache) {
                if (result == null || result.getData() == null) {
                    return;
                }
                // The header data is replaced only while pageIndex is 1, so loading later pages
                // does not reset the header.
                if(pageIndex == 1){
                    subjectAdapter.setTalkTopData(result.getData());
                }
                // The title is kept for the push button and broadcast on the bus in a
                // RegionTopicNameEvent; until this first succeeds, topicTitle is null.
                topicTitle = result.getData().getTitle();
                RegionTopicNameEvent event = new RegionTopicNameEvent();
                event.setTopicsName(topicTitle);
                BusProvider.post(event);
            }

            @Override
            public void onFailed(BaseDataResult<SubjectTalkTopDataBean> result) {
                Log.d("Classify-onFailed", "getRegionTopInfo onFailed");
            }

            @Override
            public void onResponse(final String response, int id) {
                super.onResponse(response, id);
                StringUtils.checkResponse(response);
            }
        });
    }

    private void showEmptyPage(BaseDataResult<CommunityClassifyDataBean> result){
        // Items are cleared first, so the placeholder becomes the only row, whatever the earlier
        // pages held.
        items.clear();
        List<PostItemEntity> dataList = new ArrayList<>();
        PostItemEntity itemEntity = new PostItemEntity();
        itemEntity.setRecItemType(2003);
        dataList.add(itemEntity);
        // Unlike a normal page, this one carries the extra true flag and is applied as not cached.
        CommunityPageData pageData = new CommunityPageData(result.getData().getCount(), result.getData().getPagenum(), result.getData().getPage(), result.getData().getTotalpage(), dataList, true);
        applyPageData(pageData, false, 1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Video is paused whenever the fragment stops being visible to the user.
        if(!isVisibleToUser) {
            GSYVideoManager.onPause();
        }
    }

    /**
     * Must be given a non-null view, since the listener is set on it at once; it returns this so
     * it can be chained after newInstance.
     */
    public SubjectTalkFragment setPushImage(ImageView pushImage) {
        this.pushImage = pushImage;
        this.pushImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post editor for this topic with the current topicId and topicTitle;
                // topicTitle is null if the topic detail has not loaded yet.
                CommunityPushActivity.openRegionTopic(getActivity(),"", "", "", topicId, topicTitle, true);
            }
        });
        return this;
    }

    public SubjectTalkFragment setInitialTab(int initialTab) {
        // Read only in onBindTalkTop, so it has to be set before the header item is first bound.
        this.initialTab = initialTab;
        return this;
    }

    @Override
    public void onDestroyView() {
        // All videos are released before the base class tears down the view.
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }
}
