/*
 * Renders the header of a forum region: icon, post count, title, cover photo, follow button, a
 * list of hot posts, related-region links, three tabs and a sort selector. bindData fills the
 * views from a CommunityRegionTopDataBean and stores the TabSelectListener. Taps on a tab, the
 * public selectTab methods and Otto TabChangeEvents all go through performClick to onClick and
 * then switchTab, which restyles the tabs and notifies the listener. The view listens on the bus
 * only while attached to a window. A follow tap first checks for a stored account name and then
 * sends a bbsRegionFollow request, updating the button from the reply.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CommunityClassifyRegionInfo;
import com.dortabex.center.bean.CommunityRegionTopDataBean;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.RegionLinkBean;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.TabChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.SortDialog;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * <p>Description:论坛大分区 首tab</p>
 */
public class CommunityClassifyTopTabLayout extends RelativeLayout implements View.OnClickListener {


    private LinearLayout topContentLayout;
    private ImageView regionIcon;
    private TextView subjectNumText;
    private ImageView topPhoto;
    private MarqueeTextView regionTitle;
    private LinearLayout tipsLayout;

    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;

    private View tabLine1;
    private View tabLine2;
    private View tabLine3;
    private TextView subjectType1Text;
    private TextView subjectType2Text;
    private TextView postType3Text;

    /**
     * These three fields always point at the highlighted tab's layout, text and underline, so
     * switchTab can restore the old tab's style before styling the new one; initViews starts them
     * at tab 1.
     */
    private View selectedTabLayout;
    private TextView selectedTabText;
    private View selectedTabLine;

    private TextView selectText;
    private TextView followButton;
    private Activity  activity;
    /**
     * Set by bindData and read when the follow button is tapped; it stays null until bindData has
     * run.
     */
    private String regionId;

    public CommunityClassifyTopTabLayout(Context context) {
        this(context, null);
        // The cast runs after delegation and throws for a non-Activity context, so this
        // constructor needs an Activity.
        activity = (Activity)context;
    }

    public CommunityClassifyTopTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityClassifyTopTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a non-Activity context the field stays null, and that null is what the login
        // redirect in onClick receives.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, which the
        // findViewById calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.community_classify_top_tab_layout, this);
        //最新帖子
        topContentLayout = findViewById(R.id.top_subject_content_layout);
        //版区图标
        regionIcon = findViewById(R.id.iv_region_icon);
        //帖子数量
        subjectNumText = findViewById(R.id.tv_subject_num);
        //顶部图片
        topPhoto = findViewById(R.id.iv_top_photo);
        //版区标题
        regionTitle = findViewById(R.id.tv_region_title);
        tipsLayout = findViewById(R.id.tips_layout);
        //分tab
        tab1Layout = findViewById(R.id.tab1);
        tab2Layout = findViewById(R.id.tab2);
        tab3Layout = findViewById(R.id.tab3);
        //分割线
        tabLine1 = findViewById(R.id.tab_line1);
        tabLine2 = findViewById(R.id.tab_line2);
        tabLine3 = findViewById(R.id.tab_line3);
        //tab分类文字
        subjectType1Text = findViewById(R.id.tv_subject_type1);
        subjectType2Text = findViewById(R.id.tv_subject_type2);
        postType3Text = findViewById(R.id.tv_post_type3);
        //关注
        followButton = findViewById(R.id.tv_follow);
        // 综合
        selectText = findViewById(R.id.selectX);

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);

        // Both sizes are pixel values and are applied with COMPLEX_UNIT_PX so they are not scaled
        // a second time.
        normalTextSize = getResources().getDimensionPixelSize(R.dimen.px40);
        selectedTextSize = getResources().getDimensionPixelSize(R.dimen.px52);

        // Tab 1 is styled as selected directly, without switchTab, so no onTabSelected callback
        // fires at startup; because switchTab ignores the current tab, a later tap on tab 1 also
        // fires nothing.
        subjectType1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_252525));
        subjectType1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        tabLine1.setVisibility(VISIBLE);
        selectedTabLayout = tab1Layout;
        selectedTabText = this.subjectType1Text;
        selectedTabLine = tabLine1;
    }

    /**
     * Positions 0, 1 and 2 map to the three tabs and any other position is ignored; performClick
     * routes through onClick, so an event behaves like a user tap.
     */
    @com.squareup.otto.Subscribe
    public void tabChangeEvent(TabChangeEvent event) {
        Log.d("tabChangeEvent======", "tabChangeEvent: "+event.getPosition());
          switch (event.getPosition()){
              case 0:
                  if (tab1Layout!=null)
                  tab1Layout.performClick();
                  break;
              case 1:
                  if (tab2Layout!=null)
                  tab2Layout.performClick();
                  break;
              case 2:
                  if (tab3Layout!=null)
                  tab3Layout.performClick();
                  break;
          }
    }

    /**
     * Programmatic tab selection that reuses the click path; the listener is called only when the
     * tab actually changes.
     */
    public void selectTab1() {
        if (tab1Layout != null) {
            tab1Layout.performClick();
        }
    }


    public void selectTab2() {
        if (tab2Layout != null) {
            tab2Layout.performClick();
        }
    }


    public void selectTab3() {
        if (tab3Layout != null) {
            tab3Layout.performClick();
        }
    }

    /**
     * Shows the title of the chosen sort type; the sort dialog callback in onClick calls this.
     */
    public void setTextSetText(String title) {
        if (selectText != null) {
            selectText.setText(title);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and unregistering on detach keeps exactly one bus registration
        // while the view is on screen.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 判断用户是否登录
     *
     * @return boolean
     */
    private boolean isLoggedIn() {
        // A user counts as logged in when the decoded stored account name is non-empty.
        String nickname = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(nickname);
    }

    /**
     * Codes compared with FollowType.getFollowType() in the follow response.
     */
    private int followedType = 1; //1:关注
    private int unfollowedType = 2;//2:取消关注

    /**
     * 关注版区
     *
     * @param regionId 关注版区id
     */
    private void followRegion(String regionId) {
        String loginName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Parameters go out in this order: device id, login name, region id.
        ParamBuilder pb = new ParamBuilder().addDeviceId().addParam(loginName).addParam(regionId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsRegionFollow", pb);

        // The request skips the cache and forces a network call, so the follow state always comes
        // from the server; the tag is the same string as the method name.
        new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false) // 不使用缓存
                .setForceNetwork(true) //使用网络请求
                .build()
                .executeWithTag(new ResponseCallback<BaseRowResult<FollowType>>() {
                    @Override
                    public void onSuccess(BaseRowResult<FollowType> result, boolean isFromCache) {
                        // Only a code of "1" changes anything: follow type 1 shows the followed
                        // style, 2 shows the unfollowed style and any other type leaves the button
                        // unchanged. The server message is then shown and AppState.isPaused is set
                        // to true.
                        if ("1".equals(result.getCode())){
                            FollowType data = result.getData();
                            if (data!=null){
                                //1:关注2：取消关注
                                if (data.getFollowType() == followedType){
                                    setFollowStatus(true);
                                }else if (data.getFollowType() == unfollowedType){
                                    setFollowStatus(false);
                                }
                            }
                            ToastUtils.showReplacingToast(result.getMsg());
                            AppState.isPaused = true;
                        }
                    }

                    @Override
                    public void onFailed(BaseRowResult<FollowType> result) {

                    }

                    @Override
                    public void onResponse(String string, int code) {
                        super.onResponse(string, code);
                        StringUtils.decode(string);
                    }
                }, "bbsRegionFollow");
    }


    /**
     * Stored by bindData and used for tab and sort callbacks; both callbacks check it for null.
     */
    private TabSelectListener tabListener;
    private int normalTextSize;
    private int selectedTextSize;

    /**
     * Both regionTopData and its region info are dereferenced without checks, so neither may be
     * null. The dynamic rows are cleared first so that binding again does not add duplicates.
     */
    public void bindData(CommunityRegionTopDataBean regionTopData, TabSelectListener tabSelectListener) {
        this.tabListener = tabSelectListener;

        if (topContentLayout.getChildCount() > 0) {
            topContentLayout.removeAllViews();
        }
        if (tipsLayout.getChildCount() > 0) {
            tipsLayout.removeAllViews();
        }

        CommunityClassifyRegionInfo regionInfo = regionTopData.getRegionInfo();

        regionId = regionInfo.getRegionId();

        Glide.with(ZApplication.getAppContext()).load(regionInfo.getRegionIcon())
                .placeholder(R.mipmap.cat_red).into(regionIcon);

        // For example, a post count of 120 is shown as "帖子：120".
        subjectNumText.setText(String.format("帖子：%s", regionInfo.getPostNum()));

        // An empty region name leaves the title text as it was.
        if (!TextUtils.isEmpty(regionInfo.getRegionName())) {
            regionTitle.setText(String.format(getResources().getString(R.string.region_format), regionInfo.getRegionName()));
        }

        Glide.with(ZApplication.getAppContext())
                .load(regionInfo.getRegionPhoto())
                .placeholder(R.mipmap.bg_community_classify_top_default)
                .centerCrop()
                .into(topPhoto);

        // Only the value 1 means followed; any other value shows the unfollowed style.
        boolean isFollowed = regionInfo.getIsFollow() == 1;

        setFollowStatus(isFollowed);

        //最新热点文章列表
        List<PostItemEntity> topPostList = regionTopData.getTopPostList();
        // A null or empty list hides the section; otherwise it is shown again, which matters when
        // the view is bound more than once.
        if (topPostList == null || topPostList.isEmpty()) {
            topContentLayout.setVisibility(GONE);
        } else {
            topContentLayout.setVisibility(VISIBLE);
            for (final PostItemEntity post : topPostList) {
                final String postUrl = post.getPostUrl();
                // The row is inflated without a parent, so it gets its layout params from
                // topContentLayout.addView.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.community_classify_top_content_item, null);
                TextView mPostName = view.findViewById(R.id.tv_post_name);
                mPostName.setText(post.getPostName());
                // The URL is captured per post, so each row opens its own post in the common web
                // view.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonWebviewActivity.startWithUrl(getContext(), postUrl);
                    }
                });
                topContentLayout.addView(view);
            }
        }

        //关联版区
        List<RegionLinkBean> regionLink = regionTopData.getRegionLink();
        // Each related-region name becomes a tappable row that goes through openRegionLink.
        if (regionLink != null && !regionLink.isEmpty()) {
            for (final RegionLinkBean linkBean : regionLink) {
                View tipsItem = LayoutInflater.from(getContext()).inflate(R.layout.community_classify_top_tips_item, null);
                TextView tips = tipsItem.findViewById(R.id.tv_name);
                tips.setText(linkBean.getName());
                tips.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRegionLink(linkBean);
                    }
                });
                tipsLayout.addView(tipsItem);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab1:
                switchTab(tab1Layout, subjectType1Text, tabLine1, 0);
                break;
            case R.id.tab2:
                switchTab(tab2Layout, subjectType2Text, tabLine2, 1);
                break;
            case R.id.tab3:
                switchTab(tab3Layout, postType3Text, tabLine3, 2);
                break;
            case R.id.tv_follow:
                //关注
                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult(activity, 4096);
                } else {
                    followRegion(regionId);
                }
                break;
            case R.id.select_layout:
                // 列表类型选择
                SortDialog sortDialog = new SortDialog(new SortDialog.SortSelectListener() {
                    @Override
                    public void onSelect(int type, String title) {
                        setTextSetText(title);
                        if (tabListener != null) {
                            tabListener.onTypeSelected(type, title);
                        }
                    }
                });
                // 显示的而是一个DialogFragment，
                sortDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "CommunityListTypeSelectDialog");
                break;
            default:
                break;
        }
    }

    private void switchTab(View tabLayout, TextView tabText, View line, int position) {
        // A tap on the tab that is already selected does nothing, so the listener never gets the
        // same position twice in a row.
        if (tabLayout != selectedTabLayout) {
            //选中项目切换对应（文字、下划线、下划线状态切换）
            line.setVisibility(VISIBLE);
            selectedTabLine.setVisibility(INVISIBLE);

            selectedTabText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            selectedTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);

            tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_252525));
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);

            // The selection state is updated before the listener runs, so a listener that calls
            // selectTab again sees the new tab as current.
            selectedTabLayout = tabLayout;
            selectedTabText = tabText;
            selectedTabLine = line;

            if (tabListener != null) {
                // The position is 0, 1 or 2, matching the tab order in onClick.
                tabListener.onTabSelected(position);
            }

        }
    }

    private void setFollowStatus(boolean isFollowed) {
        // The followed state uses a grey outline with dark text "已关注"; the unfollowed state uses a
        // red filled shape with white text "关注".
        if (followButton != null) {
            if (isFollowed) {
                // 已关注
                followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                followButton.setTextColor(getContext().getResources().getColor(R.color.color_252525));
                followButton.setText("已关注");
            } else {
                // 没有关注
                followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e6002d_circular));
                followButton.setTextColor(getContext().getResources().getColor(R.color.white));
                followButton.setText("关注");
            }
        }
    }

    /**
     * Implemented by the host; onTabSelected gets the tab index and onTypeSelected gets the sort
     * type code and title from SortDialog.
     */
    public interface TabSelectListener {
        void onTabSelected(int position);

        void onTypeSelected(int type, String title);
    }

    private void openRegionLink(RegionLinkBean linkBean) {
        // The link view is reported to the server first; navigation below does not wait for the
        // reply.
        ApiClient.getInstance().getBbsRegionLinkView(linkBean.getId(), new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, boolean isFromCache) {

            }

            @Override
            public void onFailed(BaseResult result) {

            }
        });
        String url = linkBean.getGourl();

        // Routing by action type and sub-type: "1"/"1" opens ActivePageActivity, "1"/"2" opens the
        // common web view, "1" with any other sub-type opens the special-area screen, "2" opens
        // WebViewActivity, and any other type hands the URL to the system as an ACTION_VIEW
        // intent.
        if ("1".equals(linkBean.getActionType())) {
            if ("1".equals(linkBean.getActionSubType())) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ActivePageActivity.class);
                intent.putExtra("url", url);
                getContext().startActivity(intent);
            } else if ("2".equals(linkBean.getActionSubType())) {
                CommonWebviewActivity.startWithUrl(getContext(), url);
            } else {
                CommunitySpecialAreaActivity.start(getContext(), url);
            }

        } else if ("2".equals(linkBean.getActionType())) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);//跳转浏览器打开页面
        }
    }

}
