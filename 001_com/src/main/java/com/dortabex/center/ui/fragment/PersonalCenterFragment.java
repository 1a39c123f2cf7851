package com.dortabex.center.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BTCoinEntity;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.MessageTotalCountBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.bean.UserCenterData;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.LoginOutEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.ThemeEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.AboutUsActivity;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CreativeOfficerWebActivity;
import com.dortabex.center.ui.activity.CustomerServiceCenterActivity;
import com.dortabex.center.ui.activity.MedalAchievementActivity;
import com.dortabex.center.ui.activity.MessageCenterActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.PostListSetActivity;
import com.dortabex.center.ui.activity.ThemeListActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.AdImageDialog;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterFragment extends BaseFragment {

    private ImageView meBgImage;
    private ImageView userPhoto;
    private ImageView gradeImage;
    private ImageView officialImage;
    private ImageView creatorImage;
    private ImageView medalImage;
    private TextView userNameText;
    private View youbiLayout;
    private TextView youbiCountText;
    private View personalHomeLayout;
    private View fansAllLayout;
    private TextView fansText;
    private TextView followText;
    private TextView likeText;
    private TextView fansTitleText;
    private TextView followTitleText;
    private TextView likeTitleText;
    private TextView msgNoReadText;
    private View dotView;
    private ImageView settingImage;
    private ImageView msgIcon;
    private ImageView themeImage;
    private UserCenterData userCenterData;
    private LinearLayout adLayout;
    private BannerView indexBanner;
    private List<UnifyBannerBean> bannerList;
    private View settingLayout;

    @Override
    public void initViews(View contentView) {
        meBgImage = (ImageView) findViewById(R.id.me_bg);
//        初始化用户头像
        userPhoto = (ImageView) findViewById(R.id.iv_userPhoto);
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out taps open the login page with request code 4096. Most entries below
                // repeat this gate. Download manager, customer service, about us, about machine
                // and settings open without it.
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else{

                    // The stored user id is decoded the same way as the account name. If nothing
                    // is stored, the decoded empty default is passed on.
                    String userId = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
                    PersonalHomepageFirstActivity.start(PersonalCenterFragment.this.getActivity(),userId, 1);
                }

            }
        });
        gradeImage = (ImageView) findViewById(R.id.iv_grade);
        officialImage = (ImageView) findViewById(R.id.iv_official);
        creatorImage = (ImageView) findViewById(R.id.iv_iscreator);
        medalImage = (ImageView) findViewById(R.id.iv_medal);
        userNameText = (TextView) findViewById(R.id.userName);
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged in, the name opens page 4096 with openPage rather than the personal
                // homepage.
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else{
                    FragmentLauncher.openFragment4100ForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }
            }
        });
        youbiLayout = (View) findViewById(R.id.youbiLayout);
        youbiCountText = (TextView) findViewById(R.id.youbi_count);
        youbiCountText.setText("0");
//        个人主页
        personalHomeLayout = (View) findViewById(R.id.toPersonalHomePageLayout);
        personalHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else{
                    String userId = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
                    PersonalHomepageFirstActivity.start(PersonalCenterFragment.this.getActivity(),userId, 1);
                }

            }
        });//个人主页

        fansAllLayout = (View) findViewById(R.id.fansAllLayout);
//        我的粉丝
        ((View) findViewById(R.id.fansLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else{
                    FragmentLauncher.openFragment4233(getContext(),2, userCenterData.getUserId());
                }
            }
        });
        fansText = (TextView) findViewById(R.id.fansTextView);
        fansTitleText = (TextView) findViewById(R.id.fansTitleTextView);
//        我的关注
        ((View) findViewById(R.id.followLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else {
                    FragmentLauncher.openFragment4233(getContext(),1, userCenterData.getUserId());
                }
            }
        });
        followText = (TextView) findViewById(R.id.followTextView);
        followTitleText = (TextView) findViewById(R.id.followTitleTextView);
//        我的点赞
        ((View) findViewById(R.id.fabulousLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else {
                    FragmentLauncher.openFragment4240(getContext(),userCenterData.getUserId());
                }

            }
        });
        likeText = (TextView) findViewById(R.id.fabulousTextView);
        likeTitleText = (TextView) findViewById(R.id.fabulousTitleTextView);
        ((View) findViewById(R.id.sign_in_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogin()){
                    ActivePageActivity.launch(getActivity(), AppUrls.signInUrl);
                }else{
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }

            }
        });
        ((View) findViewById(R.id.my_post_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else {
                    String userId = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
                    PostListSetActivity.start(getActivity(),userId,1);
                }
            }
        });
        msgIcon=(ImageView) findViewById(R.id.icon_msg);
        ((View) findViewById(R.id.my_msg_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogin()){
                    MessageCenterActivity.start(getContext(),jumpType);
                }else {
                    ToastUtils.showToastRes(R.string.please_login);
                    // Unlike the other entries, this one shows a toast first and uses request code
                    // 8209 instead of 4096.
                    FragmentLauncher.startPageForResult(getActivity(),8209);
                }

            }
        });
        msgNoReadText = (TextView) findViewById(R.id.msgNoReadTextView);
        ((View) findViewById(R.id.my_collection_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else {
                    String userId = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
                    PostListSetActivity.start(getActivity(),userId,3);
                }
            }
        });
        ((View) findViewById(R.id.my_browse_history_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else {
                    String userId = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
                    PostListSetActivity.start(getActivity(),userId,4);
                }
            }
        });

        ((View) findViewById(R.id.creative_officer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else {
                    CreativeOfficerWebActivity.open(getActivity(),1);
                }
            }
        });
        ((View) findViewById(R.id.taskCenter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else{
                    CreativeOfficerWebActivity.open(getActivity(),2);
                }
            }
        });
        ((View) findViewById(R.id.my_key_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(PersonalCenterFragment.this.getActivity(), 4096);
                }else {
                    FragmentLauncher.startFragment(getActivity(), 4185);
                }
            }
        });
        ((View) findViewById(R.id.down_manager)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLauncher.openFragment4211(getContext(),0);
            }
        });
        ((View) findViewById(R.id.customer_service_center_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceCenterActivity.start(getContext());
            }
        });
        ((View) findViewById(R.id.about_us_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),AboutUsActivity.class));
            }
        });
        ((View) findViewById(R.id.about_machine_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.startFragment(getContext(),4228);
            }
        });

        dotView = (View) findViewById(R.id.dot_view);
        settingImage = (ImageView) findViewById(R.id.setting_image);
        settingLayout = (View) findViewById(R.id.settingLayout);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.startFragment(getActivity(), 4101);
            }
        });
        themeImage = (ImageView) findViewById(R.id.theme_image);
        themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogin()){
                    ThemeListActivity.start((Context) getActivity());
                }else{
                    FragmentLauncher.startPageForResult(getActivity(), 4096);
                }

            }
        });

        findViewWithListener(R.id.my_key_local_layout);

        findViewWithListener(R.id.product_description_layout);
        findViewWithListener(R.id.my_award_layout);
        findViewWithListener(R.id.ttkd_layout);
        findViewWithListener(R.id.my_store_layout);
        findViewWithListener(R.id.my_achievement_layout);

        ImageView award = (ImageView) findViewById(R.id.my_award_img);
        Glide.with(ZApplication.getAppContext()).load(R.mipmap.index_prize)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(award);

        adLayout= (LinearLayout) findViewById(R.id.adLayout);
        indexBanner = (BannerView) findViewById(R.id.index_banner_view);
        // The banner is given its enclosing layout, which loadBanners shows or hides depending on
        // whether any rows came back.
        indexBanner.setNestParent(adLayout);
        // The corner radius and height are pixel sizes resolved from dimens, so they scale per
        // density bucket.
        int round = getResources().getDimensionPixelSize(R.dimen.px20);
        indexBanner.setImageRadius(round);
        int height = getResources().getDimensionPixelSize(R.dimen.px268);
        indexBanner.setViewHeight(height);
        indexBanner.setIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


        // The theme is applied before any user data so the header colors are set when the first
        // redraw happens. The network loads after it fill in the data asynchronously.
        refreshTheme();
        resetUserViews();
        // This loads the user-center data. When logged out it draws the logged-out header at once.
        loadUserInfo();
        loadBtCoin();
        // This is checked only here, so the update dot is not re-evaluated on resume.
        checkUpdateDot();
        loadBanners();
        loadMessageCount();
    }

    /**
     * 退出登录后刷新页面
     */
    @com.squareup.otto.Subscribe
    public void logout(LogoutEvent event){
        refreshTheme();
    }

    /**
     * 主题设置后刷新页面
     */
    @com.squareup.otto.Subscribe
    public void refreshThemeSetting(ThemeEvent event){
        refreshTheme();
    }

    private boolean isDefaultTheme=false;
    private List<ImageView> ImageViews=new ArrayList<>();

    public void refreshTheme(){
        // Theme id 0 is the built-in look, drawn from bundled resources. Any other id is drawn
        // from the downloaded ThemeBean.
        isDefaultTheme = ThemeManager.getInstance().getThemeId() == 0;
        // Views are null until initViews has bound them. A theme or logout event arriving earlier
        // is ignored, and the theme is applied again when initViews calls this method.
        if(meBgImage!=null){
            if(isDefaultTheme){

                meBgImage.setBackground(getContext().getResources().getDrawable(R.mipmap.bg_me));
                userNameText.setTextColor(getResources().getColor(R.color.color_252525));
                fansText.setTextColor(getResources().getColor(R.color.color_666666));
                followText.setTextColor(getResources().getColor(R.color.color_666666));
                likeText.setTextColor(getResources().getColor(R.color.color_666666));
                fansTitleText.setTextColor(getResources().getColor(R.color.color_252525));
                followTitleText.setTextColor(getResources().getColor(R.color.color_252525));
                likeTitleText.setTextColor(getResources().getColor(R.color.color_252525));
                settingImage.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_setting_));
                msgIcon.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_msg_));
                themeImage.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_theme));
            }else{
                // A custom theme id with no ThemeBean yet returns early. The header keeps whatever
                // colors and icons it had before.
                if (ThemeManager.getInstance().getThemeBean() == null)
                    return;
                ThemeBean.UserConfig userConfig = ThemeManager.getInstance().getThemeBean().getUserConfig();
                // The loaded image becomes the background, not the image source, matching how the
                // default branch sets these views. Each icon updates on its own when its download
                // finishes, so icons may change one after another.
                Glide.with(getContext()).load(userConfig.getUserBgImage()).into(new SimpleTarget<GlideDrawable>(){

                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                        meBgImage.setBackground(drawable);
                    }});

                // The theme's font color must be a string Color.parseColor accepts, such as
                // "#RRGGBB" or "#AARRGGBB". Any other value makes parseColor throw, and the rest
                // of the theme is then not applied.
                int color = Color.parseColor(userConfig.getFontColor());
                userNameText.setTextColor(color);
                fansText.setTextColor(color);
                followText.setTextColor(color);
                likeText.setTextColor(color);
                fansTitleText.setTextColor(color);
                followTitleText.setTextColor(color);
                likeTitleText.setTextColor(color);

                Glide.with(getContext()).load(userConfig.getSettingIcon()).into(new SimpleTarget<GlideDrawable>(){

                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                        settingImage.setBackground(drawable);
                    }});

                Glide.with(getContext()).load(userConfig.getNoticeIcon()).into(new SimpleTarget<GlideDrawable>(){

                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                        msgIcon.setBackground(drawable);
                    }});

                Glide.with(getContext()).load(userConfig.getSkinIcon()).into(new SimpleTarget<GlideDrawable>(){

                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                        themeImage.setBackground(drawable);
                    }});

            }

        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each case matches an id passed to findViewWithListener in initViews. Any other id
        // reaches default and does nothing here.
        switch (view.getId()){
            case R.id.my_key_local_layout:
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(getActivity(), 4096);
                }else {
                    FragmentLauncher.startFragment(getActivity(), 4184);
                }
                break;
            case R.id.product_description_layout:
                Intent intent = new Intent(getActivity(),WebViewActivity.class);
                intent.putExtra("url",AppUrls.productDescriptionUrl);
                intent.putExtra("barTitle", getString(R.string.index_direction));
                intent.putExtra("showTitleBar", true);
                getActivity().startActivity(intent);
                break;
            case R.id.my_award_layout:
                Intent mIntent = new Intent(getActivity(),ActivePageActivity.class);
                mIntent.putExtra("url", AppUrls.getAwardUrl());
                getActivity().startActivity(mIntent);
                break;
            case R.id.ttkd_layout:
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(getActivity(), 4096);
                }else {
                    FragmentLauncher.startFragment(getContext(), 4165);
                }
                break;
            case R.id.my_store_layout:
                // The store page opens with an empty second value in the URL pair.
                CommonWebviewActivity.startWithUrlPair(getContext(),AppUrls.getStoreUrl(),"");
                break;
            case R.id.my_achievement_layout:
                if(!isLogin()){
                    FragmentLauncher.startPageForResult(getActivity(), 4096);
                }else {
                    getActivity().startActivity(new Intent(getContext(), MedalAchievementActivity.class));
                }
                break;
            default:
                break;
        }
    }

    // 绑定轮播图数据及点击跳转
    private void bindBanner() {
        // This runs even for an empty list. The banner is then bound with no items while adLayout
        // stays hidden.
        indexBanner.setData(bannerList, new BannerBinder() {

            @Override
            public <T> void bind(View itemView, int pos, T data) {
                UnifyBannerBean bean = (UnifyBannerBean) data;
                String imagepath = bean.getImagePath();
                RoundImageView banner = (RoundImageView) itemView.findViewById(R.id.iv_index_banner);
                GlideUtils.loadImageWithDrawable(banner,imagepath, null);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BannerJumper.jumpPage(getActivity(),bean, 1);
                    }
                });

            }
        });
    }

    /**
     * 这个方法是刷新个人中心数据的
     */
    @com.squareup.otto.Subscribe
    public void refreshUserInfo(UserInfoChangeEvent event){
        resetUserViews();
        loadUserInfo();
        loadBtCoin();
        loadMessageCount();
    }

    /**
     * 退出登录的时候回调
     */
    @com.squareup.otto.Subscribe
    public void LoginOutMsg(LoginOutEvent event){
        // resetUserViews only runs for a non-null event.
        if(event!=null){
            resetUserViews();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils2.logDebug("fragment-log", "onResume");
        loadUserInfo();
        loadBtCoin();
        loadMessageCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils2.logDebug("fragment-log", "onStart");

    }

    @Override
    public void onPause() {
        LogUtils2.logDebug("fragment-log", "onPause");
        super.onPause();
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        LogUtils2.logDebug("fragment-log", "onNewIntent");
    }

    /**
     * jumpType stays 0 until loadMessageCount succeeds. It is passed unchanged to
     * MessageCenterActivity when the message entry is tapped.
     */
    private int jumpType;
    /**
     * This draws the header from userCenterData. When logged in but no data has arrived yet, only
     * the coin and homepage rows are shown and the other fields keep their previous values.
     */
    private void updateUserInfo() {
        if (isLogin()) {
            if (userCenterData != null) {
                String nickName = userCenterData.getNickName();
                String account = userCenterData
                        .getAccount();
                // An empty nickname falls back to the account name.
                if (TextUtils.isEmpty(nickName)) {
                    userNameText.setText(account);
                } else {
                    if (userNameText != null){
                        userNameText.setText(nickName == null ? "" : nickName);
                    }
                }

                GlideUtils.loadImageTransformed(userPhoto,userCenterData.getPortrait(),R.mipmap.icon_login_def1);
                followText.setText(userCenterData.getFollowTotal());
                fansText.setText(userCenterData.getFansTotal());
                likeText.setText(userCenterData.getLikeTotal());

                if(!TextUtils.isEmpty(userCenterData.getLevelImage())){
                    GlideUtils.loadImageWithDrawable(gradeImage, userCenterData.getLevelIcon(), null);
                    gradeImage.setVisibility(View.VISIBLE);
                }else {
                    gradeImage.setVisibility(View.GONE);
                }
                // The listener is set again on each redraw and reads the field when tapped. The
                // dialog therefore shows the level image of the latest data, or nothing if it has
                // since become empty.
                gradeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(userCenterData != null && !TextUtils.isEmpty(userCenterData.getLevelImage())){
                            AdImageDialog dialog = new AdImageDialog(getActivity(), userCenterData.getLevelImage());
                            dialog.show();
                        }
                    }
                });
                if(!TextUtils.isEmpty(userCenterData.getTrophyImg())){
                    GlideUtils.loadImageWithDrawable(officialImage, userCenterData.getTrophyImg(), null);
                    officialImage.setVisibility(View.VISIBLE);
                }else {
                    officialImage.setVisibility(View.GONE);
                }
                // Only the value 1 shows the creator badge. Any other value hides it.
                if(userCenterData.getIsCreator() == 1){
                    creatorImage.setVisibility(View.VISIBLE);
                }else {
                    creatorImage.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(userCenterData.getMedalIcon())){
                    GlideUtils.loadImageWithDrawable(medalImage, userCenterData.getMedalIcon(), null);
                    medalImage.setVisibility(View.VISIBLE);
                }else {
                    medalImage.setVisibility(View.GONE);
                }

                userCenterData.getIsSign();
            }
            youbiLayout.setVisibility(View.VISIBLE);
            personalHomeLayout.setVisibility(View.VISIBLE);
        } else {
            // Logged out, the counters show "- -" instead of 0. This tells the missing data apart
            // from a real zero.
            userNameText.setText("登录/注册");
            GlideUtils.loadImageTransformed(userPhoto,"",R.mipmap.icon_unlogin);
            youbiLayout.setVisibility(View.GONE);
            personalHomeLayout.setVisibility(View.GONE);
            followText.setText("- -");
            fansText.setText("- -");
            likeText.setText("- -");
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.px56);
            setSettingLeftMargin(dimensionPixelSize);

            // All badges are hidden so nothing from a previous account stays on screen after
            // logout.
            msgNoReadText.setVisibility(View.GONE);
            gradeImage.setVisibility(View.GONE);
            officialImage.setVisibility(View.GONE);
            creatorImage.setVisibility(View.GONE);
            medalImage.setVisibility(View.GONE);

        }

    }

    private void setSettingLeftMargin(int dimensionPixelSize) {
        if(settingLayout != null){
            // The cast needs settingLayout's parent to be a LinearLayout. With any other parent,
            // getLayoutParams returns another type and this line throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) settingLayout.getLayoutParams();
            getResources().getDimensionPixelSize(R.dimen.px32);
            params.leftMargin = dimensionPixelSize;
            settingLayout.setLayoutParams(params);
        }

    }

    private void resetUserViews() {

    }

    /**
     * Login state rests only on a non-empty decoded account name in prefs. The user id used by the
     * click handlers is read separately from "key_user_id".
     */
    private boolean isLogin(){
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().
                getString("key_account_name", "")));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.personal_center_fragment;
    }

    /**
     * A null update info leaves the dot as the layout defines it.
     */
    private void checkUpdateDot() {
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        if (info == null)
            return;
        long appversion = AppVersionUtils.getVersionCode(getContext());
        // A new version exists only when the server's version is strictly greater than the
        // installed version code. An equal or lower value hides the dot.
        if (info.getAppver() > appversion) {//新版本
            dotView.setVisibility(View.VISIBLE);
        } else {

            dotView.setVisibility(View.GONE);
        }
    }


//    加载数据
    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        if (isLogin()) {
            String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name",""));
            ParamBuilder builder = new ParamBuilder().addCommonParams().addAccountName(accountName);
            String url = ApiUrlBuilder.buildUrl(AppUrls.getBaseUrl(), "userCenter", builder);
            new RequestBuilder().url(url).useCache(true).build()
                    .enqueue(new ResponseCallback<BaseDataResult<UserCenterData>>() {

                        @Override
                        public void onFailed(BaseDataResult<UserCenterData> entity) {

                        }

                        @Override
                        public void onSuccess(BaseDataResult<UserCenterData> entity, boolean isCache) {
                            // userCenterData is replaced on every success. The fans, follow and
                            // like handlers read its user id, so they use the latest data.
                            userCenterData = entity.getData();
                            updateUserInfo();
                        }

                        @Override
                        public void onEmptyData() {
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                        }

                        @Override
                        public void onResponse(String response, int errorCode) {
                            super.onResponse(response, errorCode);
                            response = StringUtils.decode(response);

                        }
                    }, "userCenter");
        }else {
            // The logged-out path still goes through updateUserInfo. This way a logout clears the
            // name, counts and badges.
            updateUserInfo();
        }


    }

    private void loadBanners(){

        // The banner list is requested with position 3. Its rows must be non-null, because size()
        // is called on them.
        ApiClient.getInstance().getBannerList(3,new ResponseCallback<PageItem<UnifyBannerBean>>(){

            @Override
            public void onFailed(PageItem<UnifyBannerBean> entity) {

            }
            @Override
            public void onSuccess(PageItem<UnifyBannerBean> result, boolean isCache) {

                PageItemData<UnifyBannerBean> data = result.getData();
                bannerList = data.getRows();

                // The ad area is visible only when at least one banner came back.
                if (bannerList.size() > 0){
                    adLayout.setVisibility(View.VISIBLE);
                }else {
                    adLayout.setVisibility(View.GONE);
                }
                bindBanner();
            }


            @Override
            public void onResponse(String response, int errorCode) {
                super.onResponse(response, errorCode);
                response = StringUtils.decode(response);
            }

        });

    }

    private void loadBtCoin() {

        // The coin balance is requested only when logged in. When logged out the coin row is
        // hidden by updateUserInfo, and the text keeps its last value, starting at "0".
        if (isLogin()){
            String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString(
                    "key_account_name", ""));
            ParamBuilder builder = new ParamBuilder().addCommonParams().addAccountName(accountName);
            String url = ApiUrlBuilder.buildUrl(AppUrls.getBaseUrl(), "getBTCoin", builder);
            new RequestBuilder().url(url).useCache(true).build().enqueue(new ResponseCallback<BaseDataResult<BTCoinEntity>>() {
                @Override
                public void onFailed(BaseDataResult<BTCoinEntity> entity) {
                    LogUtils2.logDebug("getBTCoin-log",new Gson().toJson(entity));
                }

                @Override
                public void onSuccess(BaseDataResult<BTCoinEntity> entity, boolean isCache) {
                    BTCoinEntity coinEntity = entity.getData();
                    final int btCoin = coinEntity.getBtCoin();
                    if (youbiCountText !=null){

                        // The integer balance is shown as plain text. For example, 1200 becomes
                        // "1200", with no grouping.
                        youbiCountText.setText(btCoin+"");
                    }
                }

                @Override
                public void onEmptyData() {
                    super.onEmptyData();
                    LogUtils2.logDebug("getBTCoin-log","onEmpty");
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                    LogUtils2.logDebug("getBTCoin-log","onError:" + errorCode);
                }

                @Override
                public void onResponse(String response, int errorCode) {
                    super.onResponse(response, errorCode);
                    response = StringUtils.decode(response);
                    LogUtils2.logDebug("getBTCoin-log","response:" + response);
                }
            }, "getBTCoin");

        }
    }

    private void loadMessageCount() {
        // The unread count is requested only when logged in. The logged-out header hides the badge
        // in updateUserInfo instead.
        if (isLogin()){
            ApiClient.getInstance().getUserMessageTotal(new ResponseCallback<BaseDataResult<MessageTotalCountBean>>() {

                @Override
                public void onFailed(BaseDataResult<MessageTotalCountBean> entity) {

                }

                @Override
                public void onSuccess(BaseDataResult<MessageTotalCountBean> result, boolean isCache) {
                    MessageTotalCountBean data = result.getData();
                    // jumpType is updated before the badge is drawn, so a tap on the message entry
                    // after this uses the server's value.
                    jumpType = data.getJumpType();
                    final long unReadCount = data.getUnread();
                    // A zero or negative unread count hides the badge and widens the settings
                    // margin to px56. That is the same margin the logged-out state uses, so the
                    // header looks the same either way.
                    if (unReadCount<=0){//小于等于0,代表无未读消息
                        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.px56);
                        setSettingLeftMargin(dimensionPixelSize);
                        msgNoReadText.setVisibility(View.GONE);
                    }else {
                        // Counts above 99 are capped for the badge. For example, 150 shows "99+",
                        // 100 shows "99+", 99 shows "99" and 5 shows "5".
                        msgNoReadText.setText(unReadCount > 99 ? "99+" : "" + unReadCount);
                        msgNoReadText.setVisibility(View.VISIBLE);
                        // With a visible badge the settings entry moves closer, to px32. This
                        // keeps the header from widening when the count appears.
                        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.px32);
                        setSettingLeftMargin(dimensionPixelSize);
                    }
                }

            });
        }
    }



}
