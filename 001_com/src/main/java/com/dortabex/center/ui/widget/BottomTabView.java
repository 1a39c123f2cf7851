/*
 * Builds a bottom navigation bar with four tabs (home, device, community, me) and a post button,
 * styled from the current theme. Tab clicks and the public select methods take the same path: the
 * host's OnTabChangeListener is told the tab index, then setIconSelect and updateTextColors mark
 * one icon and one label as selected. The home tab cycles through tab types on repeated selection
 * and reports each type through onTabTypeChanged. The view listens on the Otto bus only while
 * attached to a window. Theme and logout events re-run applyTheme, and user-info or resume events
 * refresh a red dot fed by update info and a userCenter network request.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.bean.UserCenterData;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.business.media.TipManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.ActivityResumeEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.GameLibBottomPositionEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.LoginOutEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.MainTabChangeEvent;
import com.dortabex.center.business.otto.PageChangeEvent2;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.business.otto.SubClassChangeEvent;
import com.dortabex.center.business.otto.ThemeEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.business.otto.VirtualToggleChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.CommunityPushActivity;

import java.util.List;

public class BottomTabView extends LinearLayout implements View.OnClickListener {
    private BottomIconView homeIconView, deviceIconView, communityIconView, meIconView;
    private View homeLayout, deviceLayout, communityLayout, meLayout;
    private TextView homeText, deviceText, communityText, meText;
    private View pushPostLayout;
    private MarqueeTextView pushPostText;
    /**
     * Every click branch and select method checks this for null first, so until
     * setOnTabClickListener is called, taps change neither the selection nor the colors.
     */
    public OnTabChangeListener tabChangeListener;

    /**
     * Holds the icon last passed to setIconSelect, so applyTheme can re-select it after colors
     * change. It is still null during the first applyTheme call in initViews.
     */
    private BottomIconView selectedIconView;
    private TextView selectedText;
    private View dotView;
    /**
     * These starting values match the default theme; applyTheme overwrites both on every call,
     * from resources or from the theme's nav config.
     */
    private int defaultFontColor = getResources().getColor(R.color.color_999999);
    private int selectedFontColor = getResources().getColor(R.color.color_252525);
    private ImageView bgImage, pushBgImage, pushIcon;
    private boolean isTabEnabled = true;
    private boolean isDefaultTheme = false;
    /**
     * Set only by a successful userCenter response and read by updateRedDot; stays null until a
     * request succeeds, and nothing in this class clears it again.
     */
    private UserCenterData userCenterData;

    public BottomTabView(Context context) {
        this(context, null);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in the constructor, so every child view field is set before any other method, click
        // or bus event can touch it.
        initViews();
    }

    /**
     * Delivered only between onAttachedToWindow and onDetachedFromWindow, because that is the
     * window in which the view is registered on the bus.
     */
    @com.squareup.otto.Subscribe
    public void refreshThemeSetting(ThemeEvent themeEvent) {
        applyTheme();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.index_bottom_tab, this);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        pushBgImage = (ImageView) findViewById(R.id.push_bg);
        pushIcon = (ImageView) findViewById(R.id.push_icon);
        homeLayout = (View) ViewFinder.findClickable(this, R.id.rl_index_home, this);
        communityLayout = (View) ViewFinder.findClickable(this, R.id.rl_community, this);
        deviceLayout = (View) ViewFinder.findClickable(this, R.id.rl_index_device, this);
        meLayout = (View) ViewFinder.findClickable(this, R.id.me, this);
        homeIconView = (BottomIconView) findViewById(R.id.index_home_bottom_icon_view);
        // isHomeTab recognises the home icon only by this tag, so the home-specific type cycling
        // in setIconSelect and applyTheme depends on it.
        homeIconView.setTag("#1");
        communityIconView = (BottomIconView) findViewById(R.id.index_community_bottom_icon_view);
        deviceIconView = (BottomIconView) findViewById(R.id.index_device_bottom_icon_view);
        meIconView = (BottomIconView) findViewById(R.id.index_me_bottom_icon_view);
        homeText = (TextView) findViewById(R.id.index_home_text);
        communityText = (TextView) findViewById(R.id.index_community_text);
        deviceText = (TextView) findViewById(R.id.index_device_text);
        meText = (TextView) findViewById(R.id.index_me_text);
        dotView = findViewById(R.id.dot_view);
        pushPostLayout = (View) (ViewFinder.findClickable(this, R.id.ll_push_post, this));
        tabDimension = getResources().getDimensionPixelSize(R.dimen.px36);
        pushPostText = (MarqueeTextView) ViewFinder.find(this, R.id.push_post_text);
        // applyTheme runs before any selection exists, so its re-selection step is skipped here.
        // The home selection that follows is made while tabChangeListener is still null, so no
        // onTabTypeChanged is sent and the home label is not changed.
        applyTheme();
        setIconSelect(homeIconView);
        updateTextColors(homeText);
        // Forces the home icon to type 2 whatever setIconSelect left it at, so the first later tap
        // on home stays at type 2 rather than stepping from 0 to 1.
        homeIconView.setTabType(2);
        updateRedDot();
        // Returns straight away when no account name is stored, so a logged-out start sends no
        // request.
        getUserCenter();
        // The flag is written before the event is posted, so the position event fires at most once
        // for as long as the preference is kept. Posting to deviceLayout defers the read until the
        // view is laid out, when getLocationInWindow gives real window coordinates.
        if (!DefaultPrefs.getInstance().getBoolean("game_lib_650", false)) {
            // report the device tab position once, after layout
            deviceLayout.post(new Runnable() {
                @Override
                public void run() {
                    DefaultPrefs.getInstance().putBoolean("game_lib_650", true);
                    int[] location = new int[2];
                    deviceLayout.getLocationInWindow(location);
                    BusProvider.post(new GameLibBottomPositionEvent(location[0], location[1]));
                }
            });
        }
    }

    private void applyTheme() {
        // Theme id 0 selects the bundled drawables and resource colors. Any other id relies on the
        // ThemeBean's nav config and loads remote images.
        isDefaultTheme = ThemeManager.getInstance().getThemeId() == 0;
        // These icon indexes run 1 to 4 as home, community, device, me. They differ from the
        // indexes sent to onTabSelected, which are home 0, device 1, me 2, community 3 and post 4.
        homeIconView.setTabIndex(1);
        communityIconView.setTabIndex(2);
        deviceIconView.setTabIndex(3);
        meIconView.setTabIndex(4);
        homeIconView.updateLayoutSize(isTabEnabled, isDefaultTheme);
        communityIconView.updateLayoutSize(isTabEnabled, isDefaultTheme);
        deviceIconView.updateLayoutSize(isTabEnabled, isDefaultTheme);
        meIconView.updateLayoutSize(isTabEnabled, isDefaultTheme);

        if (isDefaultTheme) {
            bgImage.setBackground(getContext().getResources().getDrawable(R.mipmap.bg_navigation));
            pushBgImage.setBackground(getContext().getResources().getDrawable(R.mipmap.bg_push_post_tab));
            pushIcon.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_push_post_tab));
            defaultFontColor = getResources().getColor(R.color.color_999999);
            selectedFontColor = getResources().getColor(R.color.color_252525);
        } else {
            // With a non-default theme id but no ThemeBean, nothing is changed here, and
            // backgrounds and font colors keep their previous values.
            if (ThemeManager.getInstance().getThemeBean() != null) {
                ThemeBean.NavConfig navConfig = ThemeManager.getInstance().getThemeBean().getNavConfig();
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and nothing here catches it.
                defaultFontColor = Color.parseColor(navConfig.getDefaultFontColor());
                selectedFontColor = Color.parseColor(navConfig.getSelectedFontColor());
                // Glide loads asynchronously, so each background is replaced only when its image
                // arrives. Until then the view keeps the drawable it had before.
                Glide.with(getContext()).load(navConfig.getBgImage())
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        bgImage.setBackground(resource);
                    }
                });

                Glide.with(getContext()).load(navConfig.getReleaseBgImage())
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        pushBgImage.setBackground(resource);
                    }
                });
                String releaseUrl = "";
                // The push icon URL is the third entry of the default icon list and is read only
                // when the list has at least three entries. For example, a size of 3 reads
                // list.get(2), while a size of 2 leaves releaseUrl as initialised.
                List<String> list = navConfig.getDefaultIcon();
                if (list.size() > 2) {
                    releaseUrl = list.get(2);
                }
                Glide.with(getContext()).load(releaseUrl)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        pushIcon.setBackground(resource);
                    }
                });
            }
        }
        // This re-applies the current selection so it picks up the new colors. For the home tab it
        // keeps the current tab type and does not notify the listener.
        if (selectedText != null) {
            updateTextColors(selectedText);
        }
        if (selectedIconView != null) {
            if (isHomeTab(selectedIconView)) {
                selectedIconView.setTabType(selectedIconView.getTabType());
            } else {
                // For a non-home tab, setIconSelect also resets the home icon to type 0 and, when
                // a listener is set, sends onTabTypeChanged(0) again.
                setIconSelect(selectedIconView);
            }
        }
    }

    private int tabDimension;
    private int lastTabType = 0;
    private int lastTabIndex = 0;

    @Override
    public void onClick(View v) {
        // Each tab branch notifies the listener first, then updates the visuals and stores the
        // same index in AppState.counter. The indexes are home 0, device 1, me 2, community 3 and
        // post 4.
        switch (v.getId()) {
            case R.id.rl_index_home:
                if (tabChangeListener != null) {
                    tabChangeListener.onTabSelected(0);
                    setIconSelect(homeIconView);
                    updateTextColors(homeText);
                    AppState.counter = 0;
                    TipManager.getInstance().dismissTip();
                }
                break;
            case R.id.rl_index_device:
                if (tabChangeListener != null) {
                    tabChangeListener.onTabSelected(1);
                    setIconSelect(deviceIconView);
                    updateTextColors(deviceText);
                    AppState.counter = 1;
                    TipManager.getInstance().dismissTip();
                }
                break;
            case R.id.rl_community:
                if (tabChangeListener != null) {
                    tabChangeListener.onTabSelected(3);
                    setIconSelect(communityIconView);
                    updateTextColors(communityText);
                    // Only the community branch also broadcasts the tab change on the bus.
                    BusProvider.post(new MainTabChangeEvent(3));
                    AppState.counter = 3;
                    TipManager.getInstance().dismissTip();
                }
                break;
            case R.id.me:
                if (tabChangeListener != null) {
                    tabChangeListener.onTabSelected(2);
                    setIconSelect(meIconView);
                    updateTextColors(meText);
                    // Handler was built with the no-argument constructor on the thread that
                    // created the view, so the PageChangeEvent2 post runs on that thread's looper
                    // 2000 ms after the tap.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new PageChangeEvent2());
                        }
                    }, 2000);
                    AppState.counter = 2;
                    TipManager.getInstance().dismissTip();
                }
                break;
            case R.id.ll_push_post:
                if (tabChangeListener != null) {
                    // The post button opens the publish screen without calling setIconSelect or
                    // updateTextColors, so the previously selected tab stays highlighted.
                    tabChangeListener.onTabSelected(4);
                    CommunityPushActivity.open(getContext());
                    AppState.counter = 4;
                }
                break;
        }
    }

    Handler handler = new Handler();

    /**
     * For the home icon the type steps 0 to 1, then 1 to 2, and stays at 2. For example, coming
     * from another tab (home at 0), the first home tap gives 1, the second gives 2, and later taps
     * repeat 2 with a fresh onTabTypeChanged(2). Choosing any other tab resets home to 0. The home
     * label changes only when a listener is set.
     */
    public void setIconSelect(BottomIconView iconView) {
        if (isHomeTab(iconView)) {
            if (iconView.getTabType() == 0) {
                iconView.setTabType(1);

                if (tabChangeListener != null) {
                    tabChangeListener.onTabTypeChanged(1);
                    homeText.setText("游戏");
                }
            } else if (iconView.getTabType() == 1) {
                iconView.setTabType(2);
                if (tabChangeListener != null) {
                    tabChangeListener.onTabTypeChanged(2);
                    homeText.setText("启动游戏");
                }
            } else if (iconView.getTabType() == 2) {
                iconView.setTabType(2);
                if (tabChangeListener != null) {
                    tabChangeListener.onTabTypeChanged(2);
                    homeText.setText("启动游戏");
                }
            }
        } else {
            homeIconView.setTabType(0);
            if (tabChangeListener != null) {
                tabChangeListener.onTabTypeChanged(0);
                homeText.setText("游戏");
            }
        }

        // Clearing all three non-home icons and then marking the chosen one leaves at most one
        // non-home icon at type 1, and none when home is chosen.
        communityIconView.setTabType(0);
        deviceIconView.setTabType(0);
        meIconView.setTabType(0);

        if (!isHomeTab(iconView)) {
            iconView.setTabType(1);
        }
        selectedIconView = iconView;
    }

    private boolean isHomeTab(BottomIconView iconView) {
        Object tag = iconView.getTag();
        // The instanceof test already rejects null, and equals compares against the tag set in
        // initViews.
        return tag != null && tag instanceof String && "#1".equals(tag);
    }

    /**
     * Resets all five labels, including the post text, to the default color, then paints the given
     * one in the selected color. The caller must pass one of these labels, and it is kept for
     * applyTheme to repaint.
     */
    public void updateTextColors(TextView textView) {
        homeText.setTextColor(defaultFontColor);
        communityText.setTextColor(defaultFontColor);
        deviceText.setTextColor(defaultFontColor);
        meText.setTextColor(defaultFontColor);
        pushPostText.setTextColor(defaultFontColor);
        textView.setTextColor(selectedFontColor);
        selectedText = textView;
    }

    /**
     * Programmatic counterpart of a home click, without the AppState.counter update or tip
     * dismissal. Like a click, it advances the home tab type when home is already selected.
     */
    public void selectHomeTab() {
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(0);
            setIconSelect(homeIconView);
            updateTextColors(homeText);
        }
    }

    /**
     * Unlike a community click, this does not post MainTabChangeEvent.
     */
    public void selectCommunityTab() {
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(3);
            setIconSelect(communityIconView);
            updateTextColors(communityText);
        }
    }

    public void selectDeviceTab() {
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(1);
            setIconSelect(deviceIconView);
            updateTextColors(deviceText);
        }
    }

    public void setOnTabClickListener(OnTabChangeListener callback) {
        this.tabChangeListener = callback;
    }

    @com.squareup.otto.Subscribe
    public void receiverSubClassChange(SubClassChangeEvent event) {

    }

    @com.squareup.otto.Subscribe
    public void commonEventChange(CommonEvent event) {
    }

    @com.squareup.otto.Subscribe
    public void receiverDeviceInfo(BleINFChangeEvent event) {

    }

    @com.squareup.otto.Subscribe
    public void virtualToggleChangeEvent(VirtualToggleChangeEvent event) {
    }

    @com.squareup.otto.Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent event) {

    }

    @com.squareup.otto.Subscribe
    public void receiverInjectStatusChange(InjectStatusEvent event) {

    }

    @com.squareup.otto.Subscribe
    public void receiverDeviceChange(DeviceChangeEvent event) {

    }

    /**
     * Re-applies the theme on logout, so colors and backgrounds follow whatever theme id
     * ThemeManager reports afterwards.
     */
    @com.squareup.otto.Subscribe
    public void logout(LogoutEvent logoutEvent) {
        applyTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so bus events posted while the view is detached are
        // not delivered to it.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super mirrors the attach order, and the view stops receiving events
        // before detach completes.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    public static interface OnTabChangeListener {
        void onTabTypeChanged(int tabType);

        void onTabSelected(int index);
    }

    public interface OnDoubleTapListener {
        void onDoubleTap2(MotionEvent event);
    }

    /**
     * Attaches a touch listener with its own GestureDetector to one tab layout. mapType uses the
     * onTabSelected numbering (0 home, 1 device, 2 me, 3 community), and other values attach
     * nothing. A second call for the same layout replaces the earlier touch listener.
     */
    public void bindGestureListener(final OnDoubleTapListener doubleTapListener, int mapType) {
        Log.d("click-log", mapType + "");
        View.OnTouchListener doubleTouchListener = new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return super.onSingleTapUp(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    super.onShowPress(e);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return super.onDown(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Only the double tap is forwarded to the caller. The other gesture callbacks
                    // just return the default results.
                    if (doubleTapListener != null) {
                        doubleTapListener.onDoubleTap2(e);
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return super.onDoubleTapEvent(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return super.onSingleTapConfirmed(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the chosen layout goes through the detector, which needs the
                // whole event stream to recognise a double tap.
                return gestureDetector.onTouchEvent(event);
            }
        };
        switch (mapType) {
            case 0:
                homeLayout.setOnTouchListener(doubleTouchListener);
                break;
            case 1:
                deviceLayout.setOnTouchListener(doubleTouchListener);
                break;
            case 2:
                meLayout.setOnTouchListener(doubleTouchListener);
                break;
            case 3:
                communityLayout.setOnTouchListener(doubleTouchListener);
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void refreshUserInfo(UserInfoChangeEvent logoutEvent) {
        updateRedDot();
        getUserCenter();
    }

    @com.squareup.otto.Subscribe
    public void LoginOutMsg(LoginOutEvent loginOutEvent) {
        updateRedDot();
    }

    @com.squareup.otto.Subscribe
    public void mianActivityOnResume(ActivityResumeEvent activityResumeEvent) {
        // Only resume events of type 1 refresh the dot and user data; other types are ignored.
        if (activityResumeEvent != null && activityResumeEvent.getType() == 1) {
            updateRedDot();
            getUserCenter();
        }
    }

    /**
     * With no update info the dot is left as it is. A newer app version always shows the dot;
     * otherwise unread messages decide. For example, appver 12 against installed 11 shows it;
     * appver 11 with messageNum 3 shows it; messageNum 0 or no user data hides it.
     */
    private void updateRedDot() {
        //判断红点逻辑
        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        if (updateInfo == null) {
            return;
        }
        if (updateInfo.getAppver() > AppVersionUtils.getVersionCode(getContext())) {
            dotView.setVisibility(VISIBLE);
        } else {
            if (userCenterData != null) {
                if (userCenterData.getMessageNum() > 0) {
                    dotView.setVisibility(VISIBLE);
                } else {
                    dotView.setVisibility(GONE);
                }
            } else {
                dotView.setVisibility(GONE);
            }

        }

    }

    /**
     * Builds the userCenter URL from the device id and the decoded account name and forces a
     * network fetch. Only onSuccess changes state, so any failure keeps the previous
     * userCenterData and dot.
     */
    public void getUserCenter() {
        if (!isLoggedIn()) {
            return;
        }
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        ParamBuilder paramBuilder = new ParamBuilder().addDeviceId().addParam(accountName);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userCenter", paramBuilder);
        new RequestBuilder()
                .setRequestUrl(url)
                .setForceNetwork(true)
                .build()
                .execute(new ResponseCallback<BaseDataResult<UserCenterData>>() {
            @Override
            public void onSuccess(BaseDataResult<UserCenterData> o, boolean isCache) {
                // If getData returns null, updateRedDot treats it as no user data and hides the
                // dot unless an update is pending.
                userCenterData = o.getData();
                updateRedDot();
            }

            @Override
            public void onEmptyData() {
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }

            @Override
            public void onFailed(BaseDataResult<UserCenterData> dataResult) {
            }

            @Override
            public void onResponse(String responseText, int code) {
                super.onResponse(responseText, code);
                StringUtils.decode(responseText);
            }
        }, "userCenter");
    }

    private boolean isLoggedIn() {
        // Counts as logged in when the stored account name decodes to non-empty text; the same
        // preference key supplies the request parameter in getUserCenter.
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }
}
