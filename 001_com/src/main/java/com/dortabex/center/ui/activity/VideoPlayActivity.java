/*
 * Shows the detail page for one video, plays it, and posts comments on it. bindViews reads the
 * video id from the intent, reports a play record, wires the views and tabs, and then starts the
 * detail request. When that request succeeds, the player is configured and auto-started. If it
 * fails, only the back button and tabs are made usable. A two-page ViewPager switches the header
 * scrolling target and shows or hides the comment bar. A posted comment reloads the detail in
 * comment mode, so that only the comment count is refreshed and the player is not set up again.
 */
package com.dortabex.center.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.VideoDetailBean;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.VideoCommentChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.VideoCommentFragment;
import com.dortabex.center.ui.fragment.VideoRelatedFragment;
import com.dortabex.center.ui.fragment.base.RecyclerPageFragment;
import com.dortabex.center.ui.video.ListVideoPlayer;
import com.dortabex.center.ui.video.VideoPlayBaseActivityDetail;
import com.dortabex.center.ui.widget.CountTabLayout;
import com.dortabex.center.ui.widget.HeaderViewPager;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayActivity extends VideoPlayBaseActivityDetail {
    //视频数据的请求key键
    private Map<String, String> requestKeys = new HashMap<>();

    private String videoId;                             //视频id
    private VideoDetailBean videoDetail;                //视频信息
    /**
     * Set to true for any non-zero like flag from the detail, while loveImage is selected only
     * when the flag equals 1.
     */
    private boolean isLiked;                            //是否点赞过
    private ListVideoPlayer videoPlayer;                //视频播放器
    private TextView titleText;                          //视频标题
    private TextView authorNameText;                    //作者昵称
    private TextView likeNumText;                       //视频的播放数
    private TextView commentsNumText;                   //评论列表的评论数
    private ImageView authorAvatar;               //作者头像
    private TextView detailsTab;                        //详情选项卡
    private RelativeLayout commentsTab;                 //评论选项卡
    private TextView timeSortTab;                       //时间字样
    private TextView hotSortTab;                        //热门字样
    private ImageView sortIcon;                   //排序按钮
    private RelativeLayout likeLayout;                  //点赞ImageView的布局
    private RelativeLayout commentEditContainer;        //评论输入布局
    private View commentListContainer;                  //评论列表布局
    private EditText commentEditText;                   //评论输入框
    private TextView sendCommentText;                   //发送评论控件
    private AnimatorSet loveAnimator;                   //点赞动画集合
    private ImageView loveImage;                  //点赞图标
    private VideoCommentFragment commentListFragment;   //评论列表的碎片
    private VideoPagerAdapter pagerAdapter;             //分页适配器
    private ViewPager viewPager;                        //分页器
    /**
     * Used as the width of one tab step in updateIndicator.
     */
    private int indicatorWidth;                         //指示器的宽度
    private HeaderViewPager headerViewPager;            //上下滑动的自定义控件
    private RelativeLayout progressLayout;              //进度控件
    private String accountName;                         //账号名
    /**
     * 1 means time order and 2 means hot order, and the sort icon's click handler reads this value
     * to decide which tab to click.
     */
    private int sortTypeValue = 1;                      //排序类型
    /**
     * Moved horizontally by updateIndicator while the pages scroll.
     */
    private View tabIndicatorLine;
    private CountTabLayout countTabLayout;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // If the intent has no "videoData" bundle, videoId stays null and every request below is
        // sent without a real id.
        Bundle bundle = getIntent().getBundleExtra("videoData");
        if(null!=bundle){
            videoId = bundle.getString("vid");
        }

        KeyboardHeightHelper.assistActivity(this);

        // Must run after videoId is read, because the play record request adds videoId as a
        // parameter.
        reportVideoRecord();

        //找到控件
        headerViewPager = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        progressLayout = findView(R.id.progress_layout);
        loveImage = findView(R.id.video_love_img);
        commentEditContainer = findView(R.id.video_edit_container);
        commentEditText = findView(R.id.video_common_editText);
        sendCommentText = findViewAttachOnclick(R.id.video_tv_send_common);

        titleText = findView(R.id.video_play_tv);
        authorNameText = findView(R.id.video_play_anchor_tv);
        likeNumText = findView(R.id.video_play_like_num);
        authorAvatar = findView(R.id.video_play_anchor_img);
        viewPager = findView(R.id.video_viewpager);
        videoPlayer = findView(R.id.detail_player);
        commentsNumText = findView(R.id.video_comments_num);
        detailsTab = findViewAttachOnclick(R.id.video_details);
        commentsTab = findViewAttachOnclick(R.id.video_comments);
        likeLayout = findViewAttachOnclick(R.id.video_play_like_layout);
        tabIndicatorLine = findView(R.id.tab_indicator_line2);

        commentListContainer = findView(R.id.re_common_list);
        sortIcon = findView(R.id.imageView);
        // The icon toggles the order by clicking the opposite tab, so the fonts, the icon and the
        // fragment switch are all handled in one place.
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortTypeValue == 1) {
                    hotSortTab.performClick();
                } else {
                    timeSortTab.performClick();
                }
            }
        });
        timeSortTab = findView(R.id.tv_common_time);
        timeSortTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commentListFragment is created in setupTabs, so a click before the tabs are set
                // up changes nothing.
                if (commentListFragment != null) {
                    sortTypeValue = 1;
                    timeSortTab.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    hotSortTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    sortIcon.setBackgroundResource(R.mipmap.ic_common_sort);
                    commentListFragment.switchToTimeSort();
                }
            }
        });
        hotSortTab = findView(R.id.tv_common_hot);
        hotSortTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListFragment != null) {
                    sortTypeValue = 2;
                    hotSortTab.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    timeSortTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    sortIcon.setBackgroundResource(R.mipmap.ic_common_inverted_sort);
                    commentListFragment.switchToHotSort();
                }
            }
        });

        initOrientationUtils();

        //点赞动画
        initLoveAnimator();

        //绑定内容
        bindPagerAdapter(this.viewPager);
        //设置内容
        setupTabs();

        // false selects a full bind of the player and header rather than only a comment-count
        // refresh.
        loadVideoDetail(false);
    }

    //初始化点赞动画
    private void initLoveAnimator() {
        // All three animations run together for 400 ms: alpha goes 1 to 0 to 1 and both scales go
        // 1 to 1.5 to 1, so the icon ends at its starting look.
        loveAnimator = new AnimatorSet();
        loveAnimator.setDuration(400);
        loveAnimator.playTogether(
                ObjectAnimator.ofFloat(loveImage, "alpha", new float[]{1.0f, 0f, 1.0f}),
                ObjectAnimator.ofFloat(loveImage, "scaleX", new float[]{1.0f, 1.5f, 1.0f}),
                ObjectAnimator.ofFloat(loveImage, "scaleY", new float[]{1.0f, 1.5f, 1.0f})
        );
    }

    //绑定内容
    public void bindPagerAdapter(ViewPager paramViewPager) {
        //新建分页适配器
        this.pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        //绑定适配器
        paramViewPager.setAdapter(this.pagerAdapter);
        //添加监听
        addPageListener(paramViewPager);
    }

    /**
     * Shows the comment input bar for true and removes it from layout (GONE) for false.
     */
    private void setCommentBarVisible(boolean paramBoolean) {
        if (paramBoolean)
            this.commentEditContainer.setVisibility(View.VISIBLE);
        else
            this.commentEditContainer.setVisibility(View.GONE);
    }

    /**
     * fragments and titles are parallel lists, so entry i of each list is page i and its tab
     * title.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {
        public final List<RecyclerPageFragment> fragments = new ArrayList<>();
        public final List<CharSequence> titles = new ArrayList<>();

        public VideoPagerAdapter(FragmentManager paramFragmentManager) {
            super(paramFragmentManager);
        }

        public void addFragment(RecyclerPageFragment paramRecyclerPageFragment, CharSequence paramCharSequence) {
            this.fragments.add(paramRecyclerPageFragment);
            this.titles.add(paramCharSequence);
        }

        @Override
        public Fragment getItem(int paramInt) {
            // Positions must be below the size of fragments, which is also the value getCount
            // reports.
            return (Fragment) this.fragments.get(paramInt);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int paramInt) {
            return (CharSequence) this.titles.get(paramInt);
        }

        //清空碎片
        public void clearFragments() {
            this.fragments.clear();
            notifyDataSetChanged();
        }
    }

    //添加页面切换监听
    private void addPageListener(ViewPager paramViewPager) {
        paramViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int paramInt) {
            }

            @Override
            public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
                // The page index and the fractional scroll offset move the indicator line during a
                // swipe.
                VideoPlayActivity.this.updateIndicator(paramInt1, paramFloat);
            }

            @Override
            public void onPageSelected(int paramInt) {
                // Page 0 is the info page, which hides the comment bar and list; any other page,
                // which here is only the comment page, shows them.
                if (paramInt == 0) {
                    VideoPlayActivity.this.setCommentBarVisible(false);
                    VideoPlayActivity.this.commentListContainer.setVisibility(View.GONE);
                } else {
                    VideoPlayActivity.this.setCommentBarVisible(true);
                    VideoPlayActivity.this.commentListContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //更新指示器
    private void updateIndicator(int paramInt, float paramFloat) {
        // Offset is width times page plus the fraction; with width 200, page 0 and fraction 0.5 it
        // gives 100 pixels.
        int i = (int) (this.indicatorWidth * paramInt + paramFloat * this.indicatorWidth);
        this.tabIndicatorLine.setTranslationX(i);
    }

    //设置页面标签
    private void setupTabs() {
        // Emptied first so that the adapter holds exactly the two pages added below.
        this.pagerAdapter.clearFragments();
        VideoRelatedFragment localRecommendVideoFragment = new VideoRelatedFragment();
        // The related page gets the same "vid" argument that the comment page gets through its own
        // bundle.
        localRecommendVideoFragment.setArguments(createVideoArgs(this.videoId));
        this.pagerAdapter.addFragment(localRecommendVideoFragment, StringHelper.getStringRes(R.string.video_info));
        this.commentListFragment = new VideoCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("vid", videoId);
        this.commentListFragment.setArguments(bundle);
        this.pagerAdapter.addFragment(this.commentListFragment, StringHelper.getStringRes(R.string.video_comment));
        this.pagerAdapter.notifyDataSetChanged();
        // The header scrolls along with page 0 from the start, before any page is selected.
        this.headerViewPager.setCurrentScrollableContainer(this.pagerAdapter.fragments.get(0));

        this.headerViewPager.setHasOffset(true);
        this.headerViewPager.setFirstItemPosition(0);
        // The starting offset uses px109, while returning to page 0 through selection uses px36,
        // so the two values differ.
        this.headerViewPager.setOffsetTop(getResources().getDimensionPixelSize(R.dimen.px109));
        // This is a second page listener on viewPager, added next to the one from addPageListener,
        // and each call to setupTabs adds another one.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtils2.logInfo("VideoPlayActivity position=" + position);
                VideoPlayActivity.this.headerViewPager.setCurrentScrollableContainer(pagerAdapter.fragments.get(position));
                // Page 0 uses first item position 0 with a top offset, and the comment page uses
                // position 1 with no offset.
                if (position == 0) {
                    VideoPlayActivity.this.headerViewPager.setHasOffset(true);
                    VideoPlayActivity.this.headerViewPager.setFirstItemPosition(0);
                    VideoPlayActivity.this.headerViewPager.setOffsetTop(VideoPlayActivity.this.getResources().getDimensionPixelSize(R.dimen.px36));
                } else {
                    VideoPlayActivity.this.headerViewPager.setHasOffset(true);
                    VideoPlayActivity.this.headerViewPager.setFirstItemPosition(1);
                    VideoPlayActivity.this.headerViewPager.setOffsetTop(0);
                }
            }
        });

        //设置标签
        countTabLayout = findView(R.id.countTabLayout);
        countTabLayout.setTabTextColor(R.color.black);
        countTabLayout.setHadBold(true);
        // The tab layout is bound after both pages are added, so it reads the final page count and
        // titles.
        countTabLayout.setViewPager(viewPager);

    }

    /**
     * Wraps the id under "vid", the same key the comment fragment's bundle uses.
     */
    private Bundle createVideoArgs(String paramString) {
        Bundle localBundle = new Bundle();
        localBundle.putString("vid", paramString);
        return localBundle;
    }

    private void switchPage(int paramInt) {
        // Skips setCurrentItem when the page is already shown, so a tab click on the current page
        // does nothing.
        if (this.viewPager.getCurrentItem() != paramInt) {
            this.viewPager.setCurrentItem(paramInt);
        }
    }

    @Override
    public GSYBaseVideoPlayer initTheme() {
        // The player returned here is the one from the layout, which the base detail activity
        // works with.
        return videoPlayer;
    }

    @Override
    public void onStartPrepared(String url, Object... objects) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_video_play;
    }

    @Override
    public void setNavigationBarBgColor() {
    }

    @Override
    public boolean isOrientationEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // While GSYVideoManager.backFromWindowFull(this) returns true, back only sets screen type 1 and clicks the fullscreen
        // button, and the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            orientationUtils.setScreenType(1);
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        // The player callback is cleared and GSYVideoManager.releaseAllVideos() runs before leaving. finish is deferred by
        // 200 ms.
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoManager.releaseAllVideos();
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
        super.onEnterFullscreen(url, objects);
        // Replaces the full-window back button so that it leaves fullscreen and does not finish
        // the activity.
        videoPlayer.getFullWindowPlayer().getBackButton().setImageResource(R.drawable.sl_back_btn);
        videoPlayer.getFullWindowPlayer().getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先返回正常状态
                orientationUtils.setScreenType(1);
                // Screen type 1 is set before leaving fullscreen, in the same way that
                // onBackPressed does it.
                GSYVideoManager.backFromWindowFull(VideoPlayActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.video_play_like_layout:
                break;

            case R.id.video_tv_send_common: //评论按钮
                // Posting requires an account name; without one, a login hint is shown and a
                // fragment is started with code 4098.
                if (hasLoggedIn()) {
                    String comment = commentEditText.getText().toString().trim();
                    // The text is trimmed first, so a comment made only of spaces counts as empty
                    // and nothing is sent.
                    if (TextUtils.isEmpty(comment)) {
                        ToastUtils.showReplacingToast(getString(R.string.common_content_empty_hint));
                    } else {
                        // The progress dialog is dismissed in each sendComment callback except
                        // onErrorCode, which also dismisses it.
                        ProgressDialogUtil.show(VideoPlayActivity.this, "");
                        sendComment(1, comment);
                    }
                } else {
                    ToastUtils.showReplacingToastRes(R.string.common_login_hint);
                    FragmentLauncher.startFragment(VideoPlayActivity.this, 4098);
                }

                break;

            case R.id.video_details:
                this.switchPage(0);
                break;

            case R.id.video_comments:
                this.switchPage(1);
                break;

        }
    }

    //是否已登录
    public boolean hasLoggedIn() {
        // A non-empty name is cached, so preferences are read again only while no account name is
        // known.
        if (TextUtils.isEmpty(accountName)) {
            accountName = StringUtils.getSafeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }
        return !TextUtils.isEmpty(accountName);
    }

    //发送评论
    public void sendComment(int f, String comment) {
        // Parameters are added in this order: device id, account name, the integer f, the comment
        // text, and then videoId.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addIntParam(f)
                .addParam(comment)
                .addParam(videoId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoComment", paramBuilder);
        // Tag and cache key both come from the signature of the full URL, so two different
        // comments give different keys.
        String tag = buildRequestKey(new String[]{ApiUrlBuilder.buildSignature("videoComment", url)});
        HttpRequester request = new HttpRequester.RequestBuilder()
                .setForceNetwork(true)
                .setTag(tag)
                .setCacheKey(ApiUrlBuilder.buildSignature("videoComment", url))
                .setUseCache(false)
                .setRequestUrl(url)
                .build();
        request.executeWithTag(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult paramT, boolean paramBoolean) {
                ProgressDialogUtil.dismiss();
                // Clears the input and toggles the soft keyboard after a post succeeds.
                commentEditText.setText("");
                commentEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                ToastUtils.showReplacingToast(getString(R.string.send_common_succeed));
                // true refreshes only the comment count from the new detail and leaves the player
                // untouched.
                loadVideoDetail(true);
                //通知评论已变化
                BusProvider.post(new VideoCommentChangeEvent(2, null));
            }

            @Override
            public void onFailed(BaseResult paramT) {
                ProgressDialogUtil.dismiss();
                // The failure code is passed on as a string to choose which toast to show.
                handleCommentError(paramT.getCode());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                ProgressDialogUtil.dismiss();
                ToastUtils.showReplacingToast(getString(R.string.send_common_failure));

            }

            @Override
            public void onErrorCode(int paramInt) {
                super.onErrorCode(paramInt);
                ProgressDialogUtil.dismiss();
                // Only code -9996 shows a network toast; any other code just closes the dialog.
                if (paramInt == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.net_error_text);
                }

            }
        }, "videoComment");
    }

    //处理评论错误信息
    private void handleCommentError(String str) {
        // A missing network connection takes priority over the server code; code "1009" shows the
        // deleted hint, and any other code shows nothing.
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showReplacingToast(getResources().getString(R.string.net_error_text));
        } else if ("1009".equals(str)) {
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.common_deleted_hint));
        }

    }

    //更新评论数量
    private void updateCommentCount() {
        //更新评论数
        this.commentsNumText.setText("(" + this.videoDetail.getCommentNum() + ")");
    }

    //绑定视频详情
    private void bindVideoDetail() {
        try {
            if (loveAnimator != null) {
                loveAnimator.cancel();
            }
            // Stopping the like animation first keeps it from running over the newly bound
            // selected state.
            loveImage.setSelected(videoDetail.getIsLike() == 1);
            titleText.setText(videoDetail.getTitle());
            authorNameText.setText(videoDetail.getAuthorName());
            likeNumText.setText(SystemUtils.formatCount(videoDetail.getPlayNum()));
            commentsNumText.setText("(" + videoDetail.getCommentNum() + ")");

            // Any non-zero flag counts as liked here, while the selected icon above needs exactly
            // 1.
            isLiked = videoDetail.getIsLike() != 0;
            GlideUtils.loadImageTransformed(authorAvatar, videoDetail.getAuthorAvatar(), R.mipmap.photo_user);

            setupBackButton();

            //设置视频地址
            List<GSYVideoModel> list = new ArrayList<>();
            list.add(new GSYVideoModel(this.videoDetail.getSourceUrl(), ""));
            // The player gets a single source with an empty title, starting at index 0.
            videoPlayer.setUp(list, true, 0);

            ImageView coverImg = new ImageView(this);
            coverImg.setScaleType(ImageView.ScaleType.FIT_XY);
            GlideUtils.loadImageWithResId(coverImg, videoDetail.getCoverImg(), R.mipmap.category_default);
            videoPlayer.setThumbImageView(coverImg);
            videoPlayer.setIsTouchWiget(true);
            //设置旋转
            videoPlayer.setRotateViewAuto(true);
            videoPlayer.setLockLand(false);
            videoPlayer.setShowFullAnimation(false);
            videoPlayer.setNeedLockFull(true);
            videoPlayer.setVideoAllCallBack(this);
            // While the screen is locked, orientation changes from orientationUtils are turned
            // off, and unlocking turns them back on.
            videoPlayer.setLockClickListener(new LockClickListener() {
                @Override
                public void onClick(View view, boolean lock) {
                    if (orientationUtils != null) {
                        orientationUtils.setEnable(!lock);
                    }
                }
            });
            //自动播放
            videoPlayer.onClick(videoPlayer.getStartButton());

        } catch (Exception e) {
            // Any exception during binding is printed and swallowed, so the steps after the
            // failing line, such as auto-play, are skipped.
            e.printStackTrace();
        }
    }

    //设置返回按钮
    private void setupBackButton() {
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // Unlike the system back key, this button finishes the activity at once, without releasing
        // the videos or waiting 200 ms.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayActivity.this.finish();
            }
        });
    }

    //加载视频详情
    private void loadVideoDetail(final boolean isComment) {
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(videoId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoDetail", paramBuilder);
        // Tag and cache key come from the video id rather than the URL, so repeated detail loads
        // for one video share the same key.
        String tag = buildRequestKey(new String[]{ApiUrlBuilder.buildSignature("videoDetail", videoId)});
        HttpRequester request = new HttpRequester.RequestBuilder()
                .setTag(tag)
                .setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildSignature("videoDetail", videoId))
                .setUseCache(false)
                .build();
        request.executeWithTag(new ResponseCallback<PageItem<VideoDetailBean>>() {
            @Override
            public void onSuccess(PageItem<VideoDetailBean> paramT, boolean paramBoolean) {
                // Only the first row of the page data is used as the current video.
                VideoDetailBean currentVideo = (VideoDetailBean) paramT.getData().getRows().get(0);
                videoDetail = currentVideo;
                // isComment is true only for the reload after a posted comment, and false for the
                // first load from bindViews.
                if (isComment) {
                    updateCommentCount();
                } else {
                    bindVideoDetail();
                }
                hideProgress();
            }

            @Override
            public void onFailed(PageItem<VideoDetailBean> paramT) {
                // All three failure callbacks fall back to showLoadFailed and differ only in their
                // toast.
                showLoadFailed();
                ToastUtils.showReplacingToastRes(R.string.network_error);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showLoadFailed();
                ToastUtils.showReplacingToastRes(R.string.empty_title);
            }

            @Override
            public void onErrorCode(int paramInt) {
                super.onErrorCode(paramInt);
                showLoadFailed();
                ToastUtils.showReplacingToastRes(R.string.network_error);
            }
        }, "videoDetail");
    }

    /**
     * On any load failure the back button and tabs are still set up, so the page can be used and
     * left. setupTabs runs only while the adapter is still empty, because each call registers one
     * more page listener on viewPager.
     */
    private void showLoadFailed() {
        setupBackButton();
        if (this.pagerAdapter.getCount() == 0) {
            setupTabs();
        }
        hideProgress();
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    protected String buildRequestKey(String... args) {
        // The key is this activity's toString() followed by ",arg" for each argument; for example,
        // args {"s"} gives toString() plus ",s", and null args give toString() alone.
        final StringBuilder sb = new StringBuilder(toString());
        if (args != null)
            for (String arg : args) {
                sb.append(",");
                sb.append(arg);
            }
        String key = sb.toString();
        // A duplicate key overwrites the same map entry, so the map holds each distinct key once.
        requestKeys.put(key, null);
        return key;
    }

    //视频播放记录
    private void reportVideoRecord() {
        // The play record request sends device id, version code, app info, the integer 1 and
        // videoId, and ignores every response.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addVersionCode()
                .addAppInfo()
                .addIntParam(1)
                .addParam(videoId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoRecord", paramBuilder);
        String tag = buildRequestKey(new String[]{ApiUrlBuilder.buildSignature("videoRecord", videoId)});
        HttpRequester request = new HttpRequester.RequestBuilder()
                .setTag(tag)
                .setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildSignature("videoRecord", videoId))
                .setUseCache(false)
                .build();
        request.executeWithTag(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult paramT, boolean paramBoolean) {

            }

            @Override
            public void onFailed(BaseResult paramT) {

            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();

            }

            @Override
            public void onErrorCode(int paramInt) {
                super.onErrorCode(paramInt);

            }
        }, "videoRecord");
    }
}
