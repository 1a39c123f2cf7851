package com.dortabex.center.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.GameHistoryBean;
import com.dortabex.center.bean.MessageTotalCountBean;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.business.manager.AppInjectModeManager;
import com.dortabex.center.business.manager.GameInfoListCache;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.ThemeEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.GameAssistantSettingActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.MessageCenterActivity;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.DeviceManagerView;
import com.dortabex.center.ui.widget.GameListView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.ui.widget.dialog.SwitchInjectModeDialog;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends BaseFragment {

    private NestedScrollView    scrollView;
    private LinearLayout        allLinear; //全部
    private LinearLayout        bottomLinear;
    private View                divider;
    private LinearLayout        historyLinear;  //最近打开游戏父布局
    private LinearLayout        historyContainer;
    private RecyclerView        historyRecycler;
    private GameListView        gameListView;
    private DeviceManagerView   deviceManagerView;
    private List<GameInfoList> mineGameList;
    private List<GameHistoryBean> historyList;
    private ImageView bgImg;
    private ImageView searchImg;
    private ImageView msgImg;
    private TextView  msgCount;

    private boolean firstInDevice = false; //当天第一次进入
    private String todayDate;
    private SimpleAdapter historyAdapter;
    private int messageJumpType;
    private boolean useDefaultTheme = false;

    @Override
    public void onPreCreate() {

    }

    @Override
    public void initViews(View rootView) {

        initDeviceViews();

    }

    private void initDeviceViews() {

        todayDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        firstInDevice = DefaultPrefs.getInstance().getBoolean("first_in_device" + todayDate, true);

        scrollView = (NestedScrollView) findViewById(R.id.device_fragment_scroll);
        deviceManagerView = (DeviceManagerView) findViewById(R.id.device_manager_view);
        gameListView = (GameListView) findViewById(R.id.game_list_view);
        msgCount = (TextView) findViewById(R.id.msg_count);

        bgImg = (ImageView) findViewById(R.id.device_mgr_bg_img);
        historyRecycler = (RecyclerView) findViewById(R.id.device_mgr_game_history_recycler);

        divider = (View) findViewById(R.id.device_mgr_line1);
        historyContainer = (LinearLayout) findViewById(R.id.device_mgr_history_linear);

        searchImg = (ImageView) findViewWithListener(R.id.device_mgr_search_img);
        findViewWithListener(R.id.device_mgr_logo_img);

        msgImg = (ImageView) findViewById(R.id.msg_count_imageview);

        findViewWithListener(R.id.msg_count_layout);

        allLinear = (LinearLayout) deviceManagerView.findViewById(R.id.device_manager_all_linear);
        bottomLinear = (LinearLayout) deviceManagerView.findViewById(R.id.device_mgr_bottom_linear);
        historyLinear = (LinearLayout) findViewById(R.id.device_mgr_history_linear);

        historyList = new ArrayList<>();
        mineGameList = GameInfoListCache.getInstance().getGameInfoList("MineAllGame");
        refreshBackground();
        //滑动事件
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                final int[] location = new int[2];
                scrollView.getLocationInWindow(location);
                final int baseY = location[1];
                bottomLinear.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        final int[] bottomLoc = new int[2];
                        bottomLinear.getLocationInWindow(bottomLoc);
                        float offsetY = bottomLoc[1] - baseY; //bottomLinear距离顶部的距离
                        int alpha = 0;
                        if (offsetY < 300 && offsetY > 0) {
                            alpha = (int) ((300 - offsetY) / 300 * 255);

                        } else if (offsetY <= 0) {
                            alpha = 255;
                        }
                        if (alpha != lastAlpha) {
                            lastAlpha = alpha;
                        }
                    }
                });
            }
        });
        divider.setVisibility(View.GONE);
        historyContainer.setBackgroundResource(R.color.transparent);
    }

    @Subscribe
    public void refreshThemeSetting(ThemeEvent event) {
        deviceManagerView.applyTheme();
        refreshBackground();

    }

    @Subscribe
    public void logout(LogoutEvent event) {
        deviceManagerView.applyTheme();
        refreshBackground();
    }

    /**
     * 设备变化通知信息处理
     *
     * @param deviceChangeEvent 包含事件信息参数
     */
    @Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent deviceChangeEvent) {
        if (deviceManagerView != null) deviceManagerView.refreshDeviceCount();
    }

    private int lastAlpha = -1;

    @Override
    protected int getLayoutRes() {

        return R.layout.device_fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.device_mgr_search_img:  //搜索
                FragmentLauncher.openFragment4113(getContext(), null);
                break;
            case R.id.device_mgr_logo_img: //游戏助手设置
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), GameAssistantSettingActivity.class));

                }
                break;
            case R.id.msg_count_layout:  //消息
                String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
                if (!TextUtils.isEmpty(accountName)) {
                    MessageCenterActivity.start(getActivity(), messageJumpType);
                } else {
                    if (TextUtils.isEmpty(accountName)) {
                        ToastUtils.showToastRes(R.string.please_login);
                        FragmentLauncher.openMainPage(getContext());
                    }
                }
                break;
        }

    }

    /**
     * 刷新主题背景
     */
    public void refreshBackground() {

        useDefaultTheme = ThemeManager.getInstance().getThemeId() == 0;
        if (bgImg == null) {
            return;
        }
        if (useDefaultTheme) { //默认主题
            bgImg.setBackground(getContext().getResources().getDrawable(R.mipmap.device_manager_bg));
            Glide.with(getContext()).load(R.mipmap.device_manager_search)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            searchImg.setBackground(glideDrawable);
                        }
                    });
            Glide.with(getContext()).load(R.mipmap.device_manager_info)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            msgImg.setBackground(glideDrawable);
                        }
                    });
        } else {
            if (ThemeManager.getInstance().getThemeBean() == null) {
                return;
            }
            ThemeBean.PeripheralConfig themeData = ThemeManager.getInstance().getThemeBean().getPeripheralConfig();

            Glide.with(getContext()).load(themeData.getPageHeaderImage())
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            bgImg.setBackground(glideDrawable);
                        }
                    });
            Glide.with(getContext()).load(themeData.getSearchIcon())
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            searchImg.setBackground(glideDrawable);
                        }
                    });
            Glide.with(getContext()).load(themeData.getNoticeIcon())
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            msgImg.setBackground(glideDrawable);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstInDevice) {
            DefaultPrefs.getInstance().putBoolean("first_in_device" + todayDate, false);
            firstInDevice = false;
        }
        if (DefaultPrefs.getInstance().getBoolean("first_enter", true)) {
            DefaultPrefs.getInstance().putBoolean("first_enter", false);
        }
        loadMessageCount();
        if (deviceManagerView != null) {
            deviceManagerView.refreshConnectState();
            deviceManagerView.refreshDeviceCount();
        }
        loadGameHistory();

    }

    private void loadGameHistory() {
        historyList.clear();
        String s = DefaultPrefs.getInstance().getString("gameHistoryList", "");
        if (!TextUtils.isEmpty(s)) {
            List<String> list = new Gson().fromJson(s, new ArrayList<String>().getClass());
            if (list != null && list.size() > 0) {
                for (String packName : list) {
                    PackageManager pm = getContext().getPackageManager();
                    ApplicationInfo applicationInfo = null;
                    try {
                        applicationInfo = pm.getApplicationInfo(packName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (applicationInfo != null) {
                        String appName = pm.getApplicationLabel(applicationInfo).toString();
                        Drawable icon = pm.getApplicationIcon(applicationInfo);
                        GameHistoryBean bean = new GameHistoryBean();
                        bean.setPackName(packName);
                        bean.setGameName(appName);
                        bean.setIcon(icon);
                        historyList.add(bean);
                    }
                }
            }
        }
        if (historyAdapter == null) {
            historyAdapter = new SimpleAdapter<GameHistoryBean>(getContext(), R.layout.item_game_history, historyList) {
                @SuppressLint("RecyclerView")
                @Override
                protected void bindViewHolder(CommonViewHolder holder, final GameHistoryBean game, int position) {
                    RoundImageView imageView = (RoundImageView) holder.getImageView(R.id.item_game_history_img);
                    imageView.setImageDrawable(game.getIcon());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int injectMode = AppInjectModeManager.getInstance().getInjectMode(game.getPackName());
                            if (injectMode == -1) {
                                GameInfoList gameInfoList = findGameInfo(game.getPackName());
                                if (gameInfoList != null) {
                                    injectMode = gameInfoList.getInjectmode();
                                }
                            }

                            SwitchInjectModeDialog switchInjectModeDialog = new SwitchInjectModeDialog(new SwitchInjectModeDialog.ModeSelectListener() {
                                @Override
                                public void onModeSelected(int selectedMode) {
                                    AppInjectModeManager.getInstance().recordInjectMode(game.getPackName(), selectedMode);
                                    saveInjectMode(game.getPackName(), selectedMode);
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putInt("mode_key", injectMode);
                            bundle.putString("game_name_key", game.getGameName());
                            bundle.putBoolean("from_game_list_key", false);
                            switchInjectModeDialog.setArguments(bundle);
                            switchInjectModeDialog.show(((MainActivity) getContext()).getSupportFragmentManager(), "SwitchInjectModeDialog");

                        }
                    });
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            historyRecycler.setLayoutManager(linearLayoutManager);
            historyRecycler.setAdapter(historyAdapter);
        }
        if (historyList.size() > 0) {
            historyRecycler.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            historyContainer.setBackgroundResource(R.drawable.bg_translucency_round);
        } else {
            historyRecycler.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            historyContainer.setBackgroundResource(R.color.transparent);
        }
        if (historyList.size() == 0) {
            historyLinear.setBackgroundResource(0);
        } else {
            historyLinear.setBackgroundResource(R.drawable.bg_translucency_round);
        }
        historyAdapter.setItems(historyList);
    }

    private void saveInjectMode(String packName, int injectMode) {
        GameInfoList gameInfoList = findGameInfo(packName);
        if (gameInfoList == null) {
            return;
        }
        gameInfoList.setInjectmode(injectMode);
        if (Build.VERSION.SDK_INT >= 23) {
            GameOpenUtils.openGame(getContext(), gameInfoList);
        }
    }

    /**
     * 根据包名在我的游戏列表中查找游戏信息
     */
    private GameInfoList findGameInfo(String packName) {
        if (mineGameList == null || mineGameList.size() == 0) {
            mineGameList = GameInfoListCache.getInstance().getGameInfoList("MineAllGame");
            if (mineGameList == null) {
                return null;
            }
        }
        for (GameInfoList info : mineGameList) {
            if (info.getPackname() != null && info.getPackname().equals(packName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 获取未读消息数
     */
    private void loadMessageCount() {
        if (isLoggedIn()) {
            ApiClient.getInstance().getUserMessageTotal(new ResponseCallback<BaseDataResult<MessageTotalCountBean>>() {
                @Override
                public void onSuccess(BaseDataResult<MessageTotalCountBean> result, boolean fromCache) {
                    MessageTotalCountBean messageCountBean = result.getData();
                    messageJumpType = messageCountBean.getJumpType();  //消息中心跳转的页面值
                    if (messageCountBean.getUnread() > 0 && msgCount != null) {
                        msgCount.setVisibility(View.VISIBLE);
                        if (messageCountBean.getUnread() >= 99) {
                            msgCount.setText("99+");
                        } else {
                            msgCount.setText(messageCountBean.getUnread() + "");
                        }
                    } else if (msgCount != null) {
                        msgCount.setVisibility(View.INVISIBLE);

                    }
                }

                @Override
                public void onFailed(BaseDataResult<MessageTotalCountBean> failureResult) {

                }
            });
        }
    }


    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }
}
