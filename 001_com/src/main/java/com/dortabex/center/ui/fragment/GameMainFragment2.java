package com.dortabex.center.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.MessageTotalCountBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.MessageCenterActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯模块/推荐和关注的主页
 */
public class GameMainFragment2 extends BaseFragment {
    private ViewPager viewPager;
    private TextView msgCountView;

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TextView tabText1;
    private TextView tabText2;
    private View line1;
    private View line2;

    private float scrollThreshold = 50;
    private boolean loaded = false;
    private int jumpType;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tencent_game_main_page;
    }

    @Override
    public void initViews(View parentView) {
        if (DefaultPrefs.getInstance().getBoolean("first_enter", true)) {
            DefaultPrefs.getInstance().putBoolean("first_enter", false);
        }

        View search = findViewById(R.id.search_img);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.openFragment4113(getContext(), (Bundle) null);
            }
        });

        View msgLayout = findViewById(R.id.msg_count_layout);
        msgCountView = findViewById(R.id.msg_count);
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
                if (!TextUtils.isEmpty(userName)) {
                    MessageCenterActivity.start(getActivity(), jumpType);
                } else if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPage(getContext());
                }
            }
        });
        View recommendTab = findViewById(R.id.recommend_tab);
        recommendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                selectTab(0);
            }
        });
        View myGameTab = findViewById(R.id.my_game_tab);
        myGameTab.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
            selectTab(1);
        });

        tabText1 = findViewById(R.id.tab_textview1);
        tabText2 = findViewById(R.id.tab_textview2);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        viewPager = findViewById(R.id.vp_container);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        titles.add("1");
        titles.add("2");
        addPages();
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), fragments, titles));
    }

    private void addPages() {
        fragments.add(new TencentGameRecommendFragment());
        fragments.add(new CommunityFollowFragment());
    }

    private void selectTab(int position) {
        int normalTextSize = getResources().getDimensionPixelSize(R.dimen.px41);
        int selectedTextSize = getResources().getDimensionPixelSize(R.dimen.px52);
        tabText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, position == 0 ? selectedTextSize : normalTextSize);
        tabText1.setTypeface(position == 0 ? Typeface.DEFAULT_BOLD : Typeface.defaultFromStyle(Typeface.NORMAL));
        tabText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, position == 1 ? selectedTextSize : normalTextSize);
        tabText2.setTypeface(position == 1 ? Typeface.DEFAULT_BOLD : Typeface.defaultFromStyle(Typeface.NORMAL));
        line1.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        line2.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);

        if (position == 0) {
            BusProvider.post(new CommonEvent(15));
        } else if (position == 1) {
            BusProvider.post(new CommonEvent(16));
        }
    }

    @com.squareup.otto.Subscribe
    public void commonEventChange(CommonEvent commonEvent) {
        if (commonEvent.getEventType() == 12) {
            viewPager.setCurrentItem(1);
            selectTab(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUnreadMessageCount();
    }

    private void loadUnreadMessageCount() {
        if (isLoggedIn()) {
            ApiClient.getInstance().getUserMessageTotal(new ResponseCallback<BaseDataResult<MessageTotalCountBean>>() {
                @Override
                public void onSuccess(BaseDataResult<MessageTotalCountBean> responseBean, boolean isCache) {
                    MessageTotalCountBean bodyBean = responseBean.getData();
                    jumpType = bodyBean.getJumpType();
                    if (bodyBean.getUnread() > 0 && msgCountView != null) {
                        msgCountView.setVisibility(View.VISIBLE);
                        if (bodyBean.getUnread() >= 99) {
                            msgCountView.setText("99+");
                        } else {
                            msgCountView.setText(bodyBean.getUnread() + "");
                        }
                    } else {
                        if (msgCountView != null)
                            msgCountView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailed(BaseDataResult<MessageTotalCountBean> responseBean) {

                }
            });
        }
    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);

            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
