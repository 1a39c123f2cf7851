package com.dortabex.center.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ActivityInfoBean;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseRowsListResult;
import com.dortabex.center.bean.BbsIndexTagEntity;
import com.dortabex.center.bean.MessageTotalCountBean;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommReloadEvent;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.CommunityHomeFloatEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.MainTabChangeEvent;
import com.dortabex.center.business.otto.PageChangeEvent;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.ToShopEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.BaseLabelLayout;
import com.dortabex.center.ui.CursorLabelLayout;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunityAllRegionActivity;
import com.dortabex.center.ui.activity.MessageCenterActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.adapter.TabPagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.wxapi.WXApiManager;

import java.util.ArrayList;
import java.util.List;

public class CommunityHomeFragment extends BaseFragment {

    private CursorLabelLayout cursorLabelLayout;
    private ViewPager viewPager;

    private ImageView floatImage;

    private TabPagerAdapter pagerAdapter;

    private List<BbsIndexTagEntity> tagList;
    private Handler handler = new Handler();
    private RelativeLayout floatLayout;

    private TextView msgCountView;
    private int messageJumpType;

    private ImageView closeImage;
    private int floatState=-1;

    private List<String> tabTitles = new ArrayList<>();

    private boolean hasActiveBanner = false;

    @Override
    public void onPreCreate() {

    }
    @Override
    public void initViews(View mRootView) {
    bindHomeViews();
    }

    private void bindHomeViews() {
        cursorLabelLayout=(CursorLabelLayout)findViewById(R.id.cursorLabelLayout);
        floatImage=(ImageView)findViewById(R.id.float_imageview);
        floatLayout=(RelativeLayout)findViewById(R.id.float_layout);
        closeImage=(ImageView)findViewById(R.id.close_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               floatLayout.setVisibility(View.GONE);
           }
       });
        viewPager = (ViewPager) findViewById(R.id.vp_container);

        tagList = loadTagList();
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tagList);
        viewPager.setAdapter(pagerAdapter);
        int textColorSelect = R.color.color_252525;
        int textColorUnSelect = R.color.color_666666;
        int tabSpace = getResources().getDimensionPixelSize(R.dimen.px48);
        cursorLabelLayout.setSelectedTextColor(textColorSelect)
        .setNormalTextColor(textColorUnSelect).setTabLineVisible(true).setSelectedBold(true)
        .setOtherTabMargin(tabSpace);
        cursorLabelLayout.setViewPager(viewPager);
        cursorLabelLayout.setOnIPageChangeListener(new BaseLabelLayout.PageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float percent, int offsetPx) {

            }

            @Override
            public void onPageSelected(final int position) {
                if(position == 0 && !hasStoredAccount()) {
                    FragmentLauncher.openMainPageForResult(getActivity(), 8209);

                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1);
                        }
                    }, 50);
                    return;
                }
                currentPage=position;
                if(AppState.isPaused){
                    requestRegionList();
                    AppState.isPaused=false;
                }
            }
        });
        viewPager.setCurrentItem(1);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentLauncher.openFragment4113(getActivity(),null);
            }
        });
        TextView searchV=(TextView)findViewById(R.id.edSearch);
        searchV.setHint(DefaultPrefs.getInstance().getString("topTopicsName",""));
        View msgCountLayout = (View) findViewById(R.id.msg_count_layout);
        msgCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
                if (!TextUtils.isEmpty(account)) {
                    MessageCenterActivity.start(getActivity(), messageJumpType);
                } else if (TextUtils.isEmpty(account)) {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                }
            }
        });
        msgCountView = (TextView) findViewById(R.id.msg_count);
        loadMessageCount();
        ((View) findViewById(R.id.follow_buttom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasStoredAccount()){
                    followPending=true;
                    CommunityAllRegionActivity.start(getContext());
                }else{
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 8209);
                }
            }
        });
    }

    private boolean hasStoredAccount(){
        String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(account);
    }
    private List<BbsIndexTagEntity> loadTagList() {
        Gson gson = new Gson();
        List<BbsIndexTagEntity> tagEntities = null;
        if (hasStoredAccount()) {
            String tags = DefaultPrefs.getInstance().getString(
                    "bbsIndexRegion657", "");
            if (tags != null) {
                tagEntities = gson.fromJson(tags,
                        new com.google.gson.reflect.TypeToken<List<BbsIndexTagEntity>>() {
                        }.getType());
            }
        }
        if (tagEntities == null) {
            tagEntities = new ArrayList<BbsIndexTagEntity>();
        }

        BbsIndexTagEntity tagEntity = null;
        tagEntity = new BbsIndexTagEntity();
        tagEntity.setRegionName("关注");
        tagEntities.add(0, tagEntity);

        tagEntity = new BbsIndexTagEntity();
        tagEntity.setRegionName("热点");
        tagEntities.add(1, tagEntity);

        return tagEntities;
    }
    private int currentPage=1;
    private void requestRegionList() {
        String account = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId().addParam(account);
        final String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsIndexRegion", paramBuilder);

        RequestBuilder builder = new RequestBuilder();
        builder.setRequestUrl(url).setForceNetwork(true).build().executeWithTag(new ResponseCallback<BaseRowsListResult<BbsIndexTagEntity>>() {

            @Override
            public void onFailed(BaseRowsListResult<BbsIndexTagEntity> baseModel) {
            }
            @Override
            public void onSuccess(BaseRowsListResult<BbsIndexTagEntity> baseModel, boolean fromCache) {
                List<BbsIndexTagEntity> rows = baseModel.getData().getRows();
                if (rows != null) {
                    setRegionList(rows);
                } else {
                    DefaultPrefs.getInstance().putString("bbsIndexRegion657", "");
                }
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }

            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                StringUtils.decode(response);
            }
        }, "bbsIndexRegion");

    }

    private void setRegionList(List<BbsIndexTagEntity> rows) {
        DefaultPrefs.getInstance().putString("bbsIndexRegion657", "" + new Gson().toJson(rows));
        tagList = loadTagList();
        if (pagerAdapter != null) {
            pagerAdapter.updateTags(tagList);
            LogUtils2.d("CursorLabelLayout xxxxx " + new Gson().toJson(tagList));
            cursorLabelLayout.clearTabs();
            cursorLabelLayout.loadTabsFromAdapter();
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasStoredAccount()) {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() < 2 ? viewPager.getCurrentItem() : 1);
                            cursorLabelLayout.setCurrPositionView(viewPager.getCurrentItem() < 2 ? viewPager.getCurrentItem() : 1);
                        }
                    } else {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(currentPage);
                            cursorLabelLayout.setCurrPositionView(currentPage);
                        }
                    }
                }
            }, 200);
        }
    }

    @Subscribe
    public void commonEvent(CommonEvent event) {
        if (event.getEventType() == 3
        || event.getEventType() == 5) {
            if (viewPager != null) {
               handler.postDelayed(new Runnable() {
                    public void run() {
                        viewPager.setCurrentItem(2);
                    }
                }, 200);
            }
        }
    }

    public static CommunityHomeFragment newInstance() {

        CommunityHomeFragment fragment = new CommunityHomeFragment();

        return fragment;
    }

    private Runnable refreshTask =new  Runnable() {

        @Override
        public void run() {
                scheduleTimer();
              Log.d("CommunityHome-log","timer-run");
              onLoadData();

        }
    };
    @Override
    public void onResume() {
    super.onResume();
        LogUtils2.logDebug("onResume-log","CommunityHomeFragment onResume: ");
        onLoadData();
        if(!timerScheduled) scheduleTimer();
        if(viewPager!=null){
            int position=viewPager.getCurrentItem();
            BusProvider.post(new PageChangeEvent(position));
        }

        if(followPending){
            requestRegionList();
            followPending=false;
        }


    }
    private boolean followPending=false;

    @Subscribe
    public void communityReload(CommReloadEvent event){
        onLoadData();
    }

    @Override
    public void onPause() {
    super.onPause();
        handler.removeCallbacks(refreshTask);
        timerScheduled=false;
    }
    @Subscribe
    public void login(LoginEvent event) {
        onLoadData();
        requestRegionList();
    }

    @Subscribe
    public void logout(LogoutEvent event) {
        requestRegionList();
    }

    private boolean timerScheduled=false;

    private void scheduleTimer() {
        timerScheduled=true;
        handler.postDelayed(refreshTask,30000L);
    }


    @Subscribe
    public void mainTabChangeEvent(MainTabChangeEvent event) {
        if (event.getTab() == 3) {
            LogUtils2.d("");
            if (msgCountView != null) {
                loadMessageCount();
            }
        }
    }

    private void loadMessageCount() {
        if(hasStoredAccount()){
            LogUtils2.logDebug("userMessageTotal-log ", "userMessageTotal");
            ApiClient.getInstance().getUserMessageTotal(new ResponseCallback<BaseDataResult<MessageTotalCountBean>>() {
                @Override
                public void onSuccess(BaseDataResult<MessageTotalCountBean> mesBaseModel, boolean fromCache) {
                    MessageTotalCountBean totalCountBean = mesBaseModel.getData();
                    messageJumpType = totalCountBean.getJumpType();
                    if (totalCountBean.getUnread() > 0 && msgCountView != null) {
                        msgCountView.setVisibility(View.VISIBLE);
                        if (totalCountBean.getUnread() >= 99) {
                            msgCountView.setText("99+");
                        } else {
                            msgCountView.setText(totalCountBean.getUnread() + "");
                        }
                    } else if (msgCountView != null) {
                        msgCountView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailed(BaseDataResult<MessageTotalCountBean> baseModel) {

                }
            });
        }
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();
        requestActivityInfo();
        loadMessageCount();
    }

    @Subscribe
    public void floatEvent(CommunityHomeFloatEvent event){
        boolean isVisible = event.getNewState()!=0;
        int currentState = isVisible?1:0;
        if(currentState==floatState) return;
        final int width= floatLayout.getWidth();
        final ValueAnimator va;
        int offset =width*8/9;
        if(event.getNewState()==0) {
            floatState = 0;
            va = ValueAnimator.ofInt(-offset, 0);
            va.setDuration(250);
        }else {
            floatState=1;
            va = ValueAnimator.ofInt( 0,-offset);
            va.setDuration(250);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer)valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
                layoutParams.rightMargin = currentValue;
                floatLayout.setLayoutParams(layoutParams);
            }
        });
        va.start();
    }
    private void requestActivityInfo(){
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId();
        String hotSearchUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activityInfo", paramBuilder);

        new RequestBuilder().setTag("activityInfo").
                setRequestUrl(hotSearchUrl).build().execute(new ResponseCallback<BaseDataResult<ActivityInfoBean>>() {

            @Override
            public void onSuccess(BaseDataResult<ActivityInfoBean> mdbsModel, boolean fromCache) {
                //首页悬浮框热区
                Gson gson = new Gson();
                String json = gson.toJson(mdbsModel.getData());
                final ActivityInfoBean info=mdbsModel.getData();
                if(getContext() == null || !isAdded()) return;
                if(info.getIsShow()==1){
                    floatLayout.setVisibility(View.VISIBLE);
                    if(info.getIcon().contains(".gif"))
                    Glide.with(getContext()).load(info.getIcon()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatImage);
                    else Glide.with(getContext()).load(info.getIcon()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatImage);
                    hasActiveBanner = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shakeFloatIcon();
                        }
                    }, 2000);
                    floatImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(info != null){
                                String jumpType= info.getJumpType();
                                String target = info.getUrl();
                                int subType = info.getSubjectType();
                                //跳转类型
                                switch (jumpType){
                                    case "1":
                                        // 详情页
                                        FragmentLauncher.openGameDetail(getContext(), target,"default",false);
                                        break;
                                    case "2":
                                        // 专题
                                        if (subType == 1) {
                                            FragmentLauncher.openFragment4192(ZApplication.instance,target);
                                        }else{
                                            Bundle b = new Bundle();
                                            b.putString("id",target);
                                            b.putString("enter_type","From Banner");
                                            FragmentLauncher.openFragment4121(getContext(), b);
                                        }
                                        break;
                                    case "3":
                                        // 外链
                                        CommonWebviewActivity.startWithUrl(getContext(), target);
                                        break;
                                    case "4":
                                        // 说有外链
                                        ActivityInfoBean.Content content = info.getContent();
                                        ShuoyouDetail shuoyouDetail = new ShuoyouDetail();
                                        shuoyouDetail.setUrl(content.getUrl());
                                        shuoyouDetail.setId(content.getId());
                                        shuoyouDetail.setTitle(content.getTitle());
                                        shuoyouDetail.setBackground(content.getBackground());
                                        Intent intent = new Intent();
                                        intent.setClass(getContext(), ShuoyouWebActivity.class);
                                        intent.putExtra("shuoyou_data", shuoyouDetail);
                                        getContext().startActivity(intent);
                                        break;
                                    case "5":
                                        LinkThirdUtils.openLink(target);
                                        break;
                                    case "6":
                                        // 活动详情
                                        Intent intent1 = new Intent();
                                        intent1.setClass(getContext(), ActivePageActivity.class);
                                        intent1.putExtra("url",target);
                                        startActivity(intent1);
                                        break;
                                    case "7":
                                        // 视频
                                        Bundle b = new Bundle();
                                        b.putString("vid", target);
                                        FragmentLauncher.openVideoPlay(ZApplication.getAppContext(),b);
                                        break;
                                    case "8":
                                        CommonWebviewActivity.startWithUrl(getContext(), target);
                                        break;
                                    case "9":
                                        YouzanWebActivity.start(ZApplication.instance,target);
                                        break;
                                    case "10":
                                        LinkThirdUtils.openLink(target);
                                        break;
                                    case "11":
                                        LinkThirdUtils.openLinkInApp(target);
                                        break;
                                    case "12":
                                        LinkThirdUtils.openExternalLink(target);
                                        break;
                                    case "13":
                                        BusProvider.post(new ToShopEvent());
                                        break;
                                    case "14":
                                        AppState.shopDetailId= target;
                                        AppState.sortOrder = 1;
                                        BusProvider.post(new ToShopEvent());
                                        BusProvider.post(new ShopJumpEvent(1));
                                        break;
                                    case "15":
                                        WXApiManager.getInstance().launchMiniProgram(target);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                }else{
                    floatLayout.setVisibility(View.GONE);
                }


                Log.d("IndexFragment##$$$",json);
            }

            @Override
            public void onFailed(BaseDataResult<ActivityInfoBean> baseModel) {

            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }
        });
    }

    private void shakeFloatIcon() {
        if(hasActiveBanner) {
            if(floatLayout.getVisibility() == View.VISIBLE) {
                floatLayout.clearAnimation();
                if(getContext() == null || !isAdded()) return;
                Animation shake= AnimationUtils.loadAnimation(getContext(),R.anim.shake);//加载动画资源文件
                shake.setDuration(500);
                shake.setRepeatMode(Animation.INFINITE);
                floatLayout.startAnimation(shake);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_community_home;
    }

}
