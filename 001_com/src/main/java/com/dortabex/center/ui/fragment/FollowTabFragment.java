package com.dortabex.center.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.BaseLabelLayout;
import com.dortabex.center.ui.CursorLabelLayout;
import com.dortabex.center.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注Tab fragment
 */
public class FollowTabFragment extends BaseFragment {
    //标签栏
    private CursorLabelLayout tabLayout;
    //内容viewpager
    private ViewPager viewPager;

    @Override
    protected boolean useStateView() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tencent_game_main_follow;
    }

    @Override
    public void initViews(View parentView) {
        //获取控件
        tabLayout = findViewById(R.id.cursorLabelLayout);
        viewPager = findViewById(R.id.vp_container);
        //实例化adapter
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        //加入Fragment
        adapter.addFragment(new TencentBookFragment(), "关注");
        adapter.addFragment(new TencentFollowFragment(), "预约");
        //绑定
        viewPager.setAdapter(adapter);
        //设置当前Tab
        viewPager.setCurrentItem(0);
        //设置缓存条数
        viewPager.setOffscreenPageLimit(2);
        //标签栏赋值
        tabLayout.setSelectedTextColor(R.color.color_252525);
        tabLayout.setNormalTextColor(R.color.color_666666);
        tabLayout.setViewPagerMode(true);
        //绑定viewpager
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnIPageChangeListener(new BaseLabelLayout.PageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<CharSequence> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, CharSequence title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
