/*
 * Builds the header of a personal homepage: it binds one user's profile bean into the avatar,
 * badges, counters and follow button, and runs a row of up to six tabs below them. setData is the
 * entry point: it stores the bean, fills the views, starts a statistics request whose reply fills
 * the tab counters, styles the follow button and loads the themed background. Tab taps and the
 * public select methods all go through changeTab, which restyles the row, records currentTab and
 * reports real changes to the TopLayoutListener. Follow, following, fans and likes actions need a
 * stored account name, and the view stays on the event bus only while it is attached to a window.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BbsUserPostStatisticsData;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.PersonalHomepageUserInfoBean;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PersonTabEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

/**
 * Every view lookup and click handler is set up from the constructor, so all view fields exist
 * before any public method runs. Several handlers cast getContext() to Activity, so the view must
 * be created with an Activity context or those taps throw ClassCastException.
 */
public class PersonalTopLayoutView extends RelativeLayout{
    private LinearLayout backgroundLayout;
    private ImageView avatarView;
    private TextView nickNameView, signatureView;
    private ImageView officialIcon,creatorIcon,medalIcon,sexIcon;

    //关注、粉丝和获赞数量
    private TextView followCountView, fansCountView,likeCountView;
    private TextView followButton;
    private TextView editButton;

    /**
     * Stays null until setData is called; every click handler that reads it checks for null first
     * and then does nothing.
     */
    private PersonalHomepageUserInfoBean userInfo;

    private LinearLayout postTab,replyTab,collectionTab,browseHistoryTab,praiseTab,achievementTab;
    private TextView postTabText,replyTabText,collectionTabText,browseHistoryTabText,praiseTabText,achievementTabText;
    private TextView postCountView,replyCountView,collectionCountView,browseHistoryCountView,praiseCountView,achievementCountView;
    private View postTabLine,replyTabLine,collectionTabLine,browseHistoryTabLine,praiseTabLine,achievementTabLine;

    /**
     * Starts at 0, which matches none of the tab ids 1 to 6, so the first changeTab call that
     * allows callbacks always reaches the listener.
     */
    private int currentTab;

    /**
     * Optional; each call site checks it for null, so a view with no listener still restyles
     * itself but reports nothing.
     */
    private TopLayoutListener listener;
    private TextView editTextView;

    private String defaultValue ="1";

    /**
     * onFollowChanged gets the follow type returned by the server, onTabChanged fires only when
     * the selected tab really changes, and onEditClicked fires on every tap of the edit text
     * together with the current tab id.
     */
    public interface TopLayoutListener {
        void onFollowChanged(int isFollow);
        void onTabChanged(int tabType,TextView edit);
        void onEditClicked(int tabType,TextView edit);
    }



    public PersonalTopLayoutView(Context context) {
        this(context, null);
    }

    public PersonalTopLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initViews runs exactly once whichever constructor
     * the inflater uses.
     */
    public PersonalTopLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }



    /**
     * Inflates the layout with this view as parent, then caches each child and wires its click
     * handler; the tab, count and line fields must all be found here because changeTab touches
     * them without null checks.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_personal_top, this);

        backgroundLayout = (LinearLayout) findViewById(R.id.bg_image);
        avatarView = (ImageView) findViewById(R.id.iv_userPhoto);
        nickNameView = (TextView) findViewById(R.id.nickName);
        officialIcon = (ImageView) findViewById(R.id.iv_official);
        creatorIcon = (ImageView) findViewById(R.id.iv_iscreator);
        medalIcon = (ImageView) findViewById(R.id.iv_medal);
        sexIcon = (ImageView) findViewById(R.id.sex);
        
        signatureView = (TextView) findViewById(R.id.signature);
        followCountView = (TextView) findViewById(R.id.followTextView);
        fansCountView = (TextView) findViewById(R.id.fansTextView);
        likeCountView = (TextView) findViewById(R.id.fabulousTextView);

        findViewById(R.id.followLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the following total arrives masked as "****" and the viewer is not the
                // profile owner (isSelf other than 1), a privacy toast is shown and nothing opens;
                // the owner can still open the list.
                if(userInfo != null && "****".equals(userInfo.getFollowTotal()) && userInfo.getIsSelf() != 1){
                    ToastUtils.showReplacingToast("抱歉，对方已设置隐私保护，你没有权限访问");
                    return;
                }

                // A viewer without a stored account name is sent to the main page for a result
                // with request code 4096 instead of the list.
                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 4096);
                    return;
                }
                
                if (userInfo != null) {
                    // Opens the list screen with type 1 for this user; the fans handler below
                    // opens the same screen with type 2.
                    FragmentLauncher.openFragment4233(getContext(),1,userInfo.getUserId());
                }
            }
        });

        findViewById(R.id.fansLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(userInfo != null && "****".equals(userInfo.getFansTotal()) && userInfo.getIsSelf() != 1){
                    ToastUtils.showReplacingToast("抱歉，对方已设置隐私保护，你没有权限访问");
                    return;
                }

                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 4096);
                    return;
                }
                
                if (userInfo != null) {
                    FragmentLauncher.openFragment4233(getContext(),2,userInfo.getUserId());
                }
            }
        });

        findViewById(R.id.fabulousLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same privacy, login and null checks as the two handlers above, but for the likes
                // total, and it opens a different screen that takes only the user id.
                if(userInfo != null && "****".equals(userInfo.getLikeTotal()) && userInfo.getIsSelf() != 1){
                    ToastUtils.showReplacingToast("抱歉，对方已设置隐私保护，你没有权限访问");
                    return;
                }

                
                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 4096);
                    return;
                }
                
                if (userInfo != null) {
                    FragmentLauncher.openFragment4240(getContext(), userInfo.getUserId());
                }
            }
        });

        //关注按钮
        followButton = (TextView) findViewById(R.id.followBtn1);
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 4096);
                    return;
                }
                
                if (userInfo != null) {
                    // Sends the follow request for the profile shown; the button text is changed
                    // only after the server answers, in followUser's callback.
                    followUser(userInfo.getUserId());
                }
            }
        });

        editButton=(TextView) findViewById(R.id.editMeans);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No login check here; bindUserInfo makes this button visible only when the
                // profile belongs to the viewer.
                FragmentLauncher.openFragment4100ForResult((Activity) getContext() ,4096);
            }
        });

        // Closes the hosting Activity, which again relies on the context being an Activity.
        findViewById(R.id.comment_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)getContext()).finish();
            }
        });

        postTab = (LinearLayout) findViewById(R.id.post_tab1);
        postTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab ids are fixed by these handlers: 1 post, 2 reply, 3 collection, 4 browse
                // history, 5 praise, 6 achievement. A tap always passes true, so the listener is
                // told whenever the id differs from currentTab.
                changeTab(1,true);
            }
        });

        replyTab = (LinearLayout) findViewById(R.id.reply_tab1);
        replyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(2,true);
            }
        });

        collectionTab = (LinearLayout) findViewById(R.id.collection_tab1);
        collectionTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(3,true);
            }
        });

        browseHistoryTab = (LinearLayout) findViewById(R.id.browse_history_tab1);
        browseHistoryTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(4,true);
            }
        });

        praiseTab = (LinearLayout) findViewById(R.id.praise_tab1);
        praiseTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(5,true);
            }
        });

        achievementTab = (LinearLayout) findViewById(R.id.achievement_tab1);
        achievementTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(6,true);
            }
        });

        //文字
        postTabText =(TextView) findViewById(R.id.postTabTextView1);
        replyTabText =(TextView) findViewById(R.id.replyTabTextView1);
        collectionTabText =(TextView) findViewById(R.id.collectionTabTextView1);
        browseHistoryTabText =(TextView) findViewById(R.id.browseHistoryTabTextView1);
        praiseTabText =(TextView) findViewById(R.id.praiseTabTextView1);
        achievementTabText =(TextView) findViewById(R.id.achievementTabTextView1);

        //数量
        postCountView =(TextView) findViewById(R.id.postTabCount1);
        replyCountView=(TextView) findViewById(R.id.replyTabCount1);
        collectionCountView =(TextView) findViewById(R.id.collectionTabCount1);
        browseHistoryCountView =(TextView) findViewById(R.id.browseHistoryTabCount1);
        praiseCountView =(TextView) findViewById(R.id.praiseTabCount1);
        achievementCountView =(TextView) findViewById(R.id.achievementTabCount1);

        //线
        postTabLine = findViewById(R.id.line11);
        replyTabLine = findViewById(R.id.line22);
        collectionTabLine = findViewById(R.id.line33);
        browseHistoryTabLine = findViewById(R.id.line44);
        praiseTabLine = findViewById(R.id.line55);
        achievementTabLine = findViewById(R.id.line66);

        // Reports the current tab along with the text view itself, so the listener can change its
        // label, for example through setEdit1Text.
        editTextView = (TextView) findViewById(R.id.edit1);
        editTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onEditClicked(currentTab,editTextView);
                }
            }
        });

    }


    /**
     * Reads the stored account name, decodes it, and treats any non-empty result as logged in; the
     * same lookup feeds the request parameters in followUser and getBbsUserPostStatistics.
     */
    private boolean isLoggedIn() {
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name",""));
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * The bean must be non-null, because getIsFollow is called on it directly after bindUserInfo,
     * which only skips its own work for null.
     */
    public void setData(PersonalHomepageUserInfoBean userInfo) {
        this.userInfo = userInfo;

        bindUserInfo();
        // A follow state of 1 or 2 restyles the button; any other value leaves it as it was.
        updateFollowButton(userInfo.getIsFollow());
        refreshBackground();
    }

    /**
     * Public so the host can call it again after a theme change. Theme id 0 uses the bundled
     * background drawable; any other id loads the image URL from the current theme's user config.
     */
    public void refreshBackground(){
        boolean isDefaultTheme = ThemeManager.getInstance().getThemeId() == 0;
        if (isDefaultTheme) {
            backgroundLayout.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_personal_center));
        } else {
            // With a non-default theme but no theme bean loaded yet, the background is left as it
            // is.
            if(ThemeManager.getInstance().getThemeBean()==null){
                return;
            }
            ThemeBean.UserConfig config = ThemeManager.getInstance().getThemeBean().getUserConfig();
            // Glide loads the image asynchronously, so the background changes only once
            // onResourceReady runs, some time after this method has returned.
            Glide.with(getContext())
            .load(config.getUserIndexBgImage())
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    backgroundLayout.setBackground(drawable);
                }
            });
        }
    }


    /**
     * Parameters are added in a fixed order: device id, decoded account name, then the target user
     * id. The reply's follow type drives both the button style and the listener.
     */
    private void followUser(String userId) {
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name",""));

        ParamBuilder param = new ParamBuilder()
                .addDeviceId()
                .addParam(accountName)
                .addParam(userId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollow", param);

        // Caching is turned off and the network forced, so each tap reaches the server and the
        // shown state always comes from a fresh reply.
        new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<FollowType>>() {
                    @Override
                    public void onSuccess(BaseDataResult<FollowType> t, boolean isCache) {
                        FollowType data = t.getData();
                        if (data != null) {
                            // Runs only when the reply carries data; a reply without data leaves
                            // the button and listener untouched.
                            updateFollowButton(data.getFollowType());
                            if(listener!=null){
                                listener.onFollowChanged(data.getFollowType());
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseDataResult<FollowType> t) {
                        // A failed call shows the server's message, while onErrorCode below shows
                        // a fixed network-error toast instead.
                        ToastUtils.showReplacingToast(t.getMsg());
                    }

                    @Override
                    public void onErrorCode(int code) {
                        ToastUtils.showReplacingToast("网络错误");
                    }
                }, "bbsFollow");
    }

    /**
     * State 1 shows the followed label in grey on the disabled background; state 2 shows the
     * follow label in white on the red background. Example: a reply with followType 2 after
     * following someone's profile turns the button back to "+关注".
     */
    private void updateFollowButton(int followState) {
        if (followState == 1) {
            followButton.setText("已关注");
            followButton.setBackgroundResource(R.drawable.bg_btn_follow_unable);
            followButton.setTextColor(getResources().getColor(R.color.color_959595));
        } else if (followState == 2) {
            followButton.setText("+关注");
            followButton.setBackgroundResource(R.drawable.bg_btn_follow_enabled_red);
            followButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Fills the profile views from userInfo, starts the statistics request, then picks which
     * buttons and tabs to show depending on whether the viewer owns the profile.
     */
    private void bindUserInfo() {
        if (userInfo == null) {
            return;
        }

        GlideUtils.loadImageTransformed(avatarView, userInfo.getPortrait(), R.mipmap.icon_login_def1);
        nickNameView.setText(userInfo.getNickName());

        // The official icon appears only when a trophy image URL is present; an empty or null URL
        // hides it.
        if(TextUtils.isEmpty(userInfo.getTrophyImg())){
            officialIcon.setVisibility(GONE);
        }else{
            officialIcon.setVisibility(VISIBLE);
            GlideUtils.loadImageWithDrawable(officialIcon, userInfo.getTrophyImg(), null);
        }

        // The creator badge is shown only for the exact string "1"; any other value, null
        // included, hides it.
        if("1".equals(userInfo.getIsCreator())){
            creatorIcon.setVisibility(VISIBLE);
        }else{
            creatorIcon.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(userInfo.getMedalIcon())){
            GlideUtils.loadImageWithDrawable(medalIcon, userInfo.getMedalIcon(), null);
            medalIcon.setVisibility(VISIBLE);
        }else{
            medalIcon.setVisibility(GONE);
        }
        

        signatureView.setText(userInfo.getSignature());

        // Sex 0 hides the icon, 1 and 2 show the two gendered icons; any other value keeps
        // whatever visibility and drawable the icon already had.
        if(userInfo.getSex()==0){
            sexIcon.setVisibility(GONE);
        }else if(userInfo.getSex() ==1){
            sexIcon.setVisibility(VISIBLE);
            sexIcon.setBackground(getResources().getDrawable(R.mipmap.icon_sex_man));
        }else if(userInfo.getSex() == 2){
            sexIcon.setVisibility(VISIBLE);
            sexIcon.setBackground(getResources().getDrawable(R.mipmap.icon_sex_woman));
        }

        // Totals are shown as given, so a masked "****" appears as is, and that same value is what
        // the click handlers test for.
        followCountView.setText(String.valueOf(userInfo.getFollowTotal()));
        fansCountView.setText(String.valueOf(userInfo.getFansTotal()));
        likeCountView.setText(String.valueOf(userInfo.getLikeTotal()));

        //设置帖子，回复，收藏，浏览历史，点赞的数量

        getBbsUserPostStatistics();

        // The owner sees the edit button and the collection, browse history and reply tabs, with
        // follow and praise hidden; visitors get the opposite, with reply decided below.
        if (userInfo.getIsSelf() == 1) {
            editButton.setVisibility(VISIBLE);
            followButton.setVisibility(GONE);
            collectionTab.setVisibility(VISIBLE);
            browseHistoryTab.setVisibility(VISIBLE);
            praiseTab.setVisibility(GONE);
            replyTab.setVisibility(VISIBLE);
        }else {
            editButton.setVisibility(GONE);
            followButton.setVisibility(VISIBLE);
            collectionTab.setVisibility(GONE);
            browseHistoryTab.setVisibility(GONE);
            praiseTab.setVisibility(VISIBLE);
            // For a visitor the reply tab is shown only when the reply show status is exactly "1".
            replyTab.setVisibility("1".equals(userInfo.getReplyShowStatus()) ? VISIBLE : GONE);
        }
    }

    /**
     * Restyles the tab row for the given id and records it as the current tab. isCallback false
     * lets the host change the selection without hearing about it again through onTabChanged.
     */
    private void changeTab(int type,boolean isCallback) {

        LogUtils2.logDebug("changeTab-log","tab : "+type);

        postTabLine.setVisibility(INVISIBLE);
        replyTabLine.setVisibility(INVISIBLE);
        collectionTabLine.setVisibility(INVISIBLE);
        browseHistoryTabLine.setVisibility(INVISIBLE);
        praiseTabLine.setVisibility(INVISIBLE);
        achievementTabLine.setVisibility(INVISIBLE);

        // All six labels are first reset to the smaller size, grey colour and normal weight, and
        // all six lines hidden, so only one tab stays highlighted after the branch below.
        int unTextSize = getResources().getDimensionPixelSize(R.dimen.px41);
        int selectTextSize = getResources().getDimensionPixelSize(R.dimen.px50);
        postTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unTextSize);
        postTabText.setTextColor(getResources().getColor(R.color.color_444444));
        postTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        replyTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unTextSize);
        replyTabText.setTextColor(getResources().getColor(R.color.color_444444));
        replyTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        collectionTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unTextSize);
        collectionTabText.setTextColor(getResources().getColor(R.color.color_444444));
        collectionTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        browseHistoryTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unTextSize);
        browseHistoryTabText.setTextColor(getResources().getColor(R.color.color_444444));
        browseHistoryTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        praiseTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unTextSize);
        praiseTabText.setTextColor(getResources().getColor(R.color.color_444444));
        praiseTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        achievementTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,unTextSize);
        achievementTabText.setTextColor(getResources().getColor(R.color.color_444444));
        achievementTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


        // An id outside 1 to 6 leaves every tab unselected but is still stored in currentTab.
        if(type == 1){
            postTabLine.setVisibility(VISIBLE);
            postTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectTextSize);
            postTabText.setTextColor(getResources().getColor(R.color.color_252525));
            postTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editTextView.setVisibility(GONE);
        }else if(type == 2 ){
            replyTabLine.setVisibility(VISIBLE);
            replyTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectTextSize);
            replyTabText.setTextColor(getResources().getColor(R.color.color_252525));
            replyTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editTextView.setVisibility(GONE);
        }else if(type == 3){
            collectionTabLine.setVisibility(VISIBLE);
            collectionTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectTextSize);
            collectionTabText.setTextColor(getResources().getColor(R.color.color_252525));
            collectionTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The edit text is shown only for the collection and browse history tabs (ids 3 and 4)
            // and hidden for the other four.
            editTextView.setVisibility(VISIBLE);
        }else if(type == 4){
            browseHistoryTabLine.setVisibility(VISIBLE);
            browseHistoryTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectTextSize);
            browseHistoryTabText.setTextColor(getResources().getColor(R.color.color_252525));
            browseHistoryTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editTextView.setVisibility(VISIBLE);
        }else if(type == 5){
            praiseTabLine.setVisibility(VISIBLE);
            praiseTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectTextSize);
            praiseTabText.setTextColor(getResources().getColor(R.color.color_252525));
            praiseTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editTextView.setVisibility(GONE);
        }else if(type == 6){
            achievementTabLine.setVisibility(VISIBLE);
            achievementTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectTextSize);
            achievementTabText.setTextColor(getResources().getColor(R.color.color_252525));
            achievementTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editTextView.setVisibility(GONE);
        }

        LogUtils2.logDebug("getPost-PersonEditEvent tab ： ",""+type);

        // Example: with currentTab 3, tapping collection again changes nothing for the listener,
        // while tapping the post tab calls onTabChanged(1, editTextView) before currentTab becomes
        // 1.
        if(type != currentTab && isCallback){
            if(listener!=null){
                listener.onTabChanged(type,editTextView);
            }
        }
        // Updated even when isCallback is false, so a silent selection still suppresses a later
        // callback for the same tab.
        currentTab = type;
    }

    /**
     * Receives PersonTabEvent posts only between onAttachedToWindow and onDetachedFromWindow and
     * just logs the position.
     */
    @Subscribe
    public void tabChangeEvent(PersonTabEvent tabEvent){
        Log.d("tabChangeEvent======","tabChangeEvent: "+tabEvent.getPosition());
    }


    /**
     * Sets the edit text's label; the listener gets the same view in its callbacks.
     */
    public void setEdit1Text(String text){
        if(editTextView!=null){
            editTextView.setText(text);
        }
    }

    /**
     * Each select method applies one fixed tab id through changeTab, letting the caller decide
     * with isCallback whether the listener hears about it.
     */
    public void selectPostTab(boolean isCallback){
        if(postTab!=null){
            changeTab(1,isCallback);
        }
    }

    public void selectReplyTab(boolean isCallback){
        if(replyTab!=null){
            changeTab(2,isCallback);
        }
    }

    public void selectCollectionTab(boolean isCallback){
        if(collectionTab!=null){
            changeTab(3,isCallback);
        }
    }

    public void selectBrowseHistoryTab(boolean isCallback){
        if(browseHistoryTab!=null){
            changeTab(4,isCallback);
        }
    }

    public void selectPraiseTab(boolean isCallback){
        if(praiseTab!=null){
            changeTab(5,isCallback);
        }
    }

    public void selectAchievementTab(boolean isCallback){
        if(achievementTab!=null){
            changeTab(6,isCallback);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and unregistering on detach keeps every register matched by one
        // unregister and keeps a detached view from receiving bus events.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setTopLayoutListener(TopLayoutListener listener){
        this.listener=listener;
    }



    /**
     * 获取用户的帖子、回复、收藏、浏览历史和获赞数量
     */
    public void getBbsUserPostStatistics() {
        // userInfo must be set before this runs, since its user id is read without a check;
        // bindUserInfo calls it only after its own null check.
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name",""));
        ParamBuilder param = new ParamBuilder().addDeviceId()
                .addParam(accountName).addParam(userInfo.getUserId());
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserPostStatistics", param);

        // Forces a network request; the reply fills the counters of five tabs under the tag
        // "bbsUserPostStatistics".
        new RequestBuilder()
                .setRequestUrl(url)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<BbsUserPostStatisticsData>>() {
                    @Override
                    public void onSuccess(BaseDataResult<BbsUserPostStatisticsData> t, boolean isCache) {
                        BbsUserPostStatisticsData data = t.getData();

                        // Each count follows the same rule: a value above 999 shows "999+", a
                        // value of 1 to 999 shows the number, and 0 or less shows an empty label.
                        // Example: 1500 gives "999+", 42 gives "42", 0 gives "".
                        postCountView.setText(data.getPostTotal() > 0 ? (data.getPostTotal() > 999? "999+" : String.valueOf(data.getPostTotal())): "");
                        replyCountView.setText(data.getPostReplyTotal() > 0 ? (data.getPostReplyTotal() > 999? "999+" : String.valueOf(data.getPostReplyTotal())): "");
                        collectionCountView.setText(data.getCollectionsTotal() > 0? (data.getCollectionsTotal() > 999? "999+" : String.valueOf(data.getCollectionsTotal())): "");
                        browseHistoryCountView.setText(data.getHistoryTotal() > 0? (data.getHistoryTotal() > 999? "999+" : String.valueOf(data.getHistoryTotal())): "");
                        praiseCountView.setText(data.getLikeTotal() > 0? (data.getLikeTotal() > 999? "999+" : String.valueOf(data.getLikeTotal())): "");
                    }

                    // Failures and empty replies leave the counters showing whatever they had
                    // before.
                    @Override
                    public void onFailed(BaseDataResult<BbsUserPostStatisticsData> t) {
                    }

                    @Override
                    public void onEmptyData() {

                    }

                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                    }

                    @Override
                    public void onResponse(String result, int errorCode) {
                        super.onResponse(result, errorCode);
                        StringUtils.decode(result);
                    }
                }, "bbsUserPostStatistics");
    }



}
