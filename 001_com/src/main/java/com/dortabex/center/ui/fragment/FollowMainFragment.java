/*
 * Shows two pages in a ViewPager, switched either by tapping two tab labels or by swiping. Tab
 * taps restyle the tabs and move the pager, and the page-change listener restyles them after a
 * swipe, so both stay in step. Arguments read in onPreCreate are handed to the second page, a
 * UserFollowListFragment, while the first page gets none.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FollowMainFragment extends BaseFragment{
    /**
     * Tab 0 is gameTab and tab 1 is userTab, matching page indexes.
     */
    private TextView gameTab,userTab;
    private ViewPager pager;
    /**
     * Its size sets the adapter's page count, so it must match pages.
     */
    private List<String> titles=new ArrayList<>();
    private List<Fragment> pages=new ArrayList<>();
    public static FollowMainFragment newInstance() {
        return new FollowMainFragment();
    }
    @Override
    protected boolean useHeaderBar() {
        return false;
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_follow_main;
    }
    /**
     * Read from arguments in onPreCreate. They stay 0 and null when no arguments are set, and
     * addPages forwards them unchanged to the second page.
     */
    private int requestType;
    private String userId;
    @Override
    protected void onPreCreate() {
        Bundle arg = getArguments();
        if (arg != null) {
            requestType = arg.getInt("requestType");
            userId=arg.getString("userId");
        }
    }
    @Override
    public void initViews(View view) {
        View back = findViewById(R.id.ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        gameTab = findViewById(R.id.game);
        gameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styles the tab directly, then moves the pager; onPageSelected styles again with
                // the same index.
                updateTabStyle(0);
                pager.setCurrentItem(0);
            }
        });
        userTab = findViewById(R.id.user);
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabStyle(1);
                pager.setCurrentItem(1);
            }
        });
        // Safe before pager is assigned because updateTabStyle only touches the two tabs.
        updateTabStyle(0);
        pager=findViewById(R.id.vp_container);
        pager.setCurrentItem(0);
        // Keeps the tab style in step when the page changes by swipe.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabStyle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        titles.add("1");
        titles.add("2");
        // Fills pages before the adapter is built so getItem finds both entries.
        addPages();
        TabPagerAdapter tabPagerAdapter=new TabPagerAdapter(getChildFragmentManager(),pages,titles);
        pager.setAdapter(tabPagerAdapter);
    }

    /**
     * The first page is created with no arguments; only the second receives requestType and
     * userId.
     */
    private void addPages(){
        Fragment gameFragment=new FollowTabFragment();
        pages.add(gameFragment);
        Fragment userFragment=UserFollowListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("requestType", requestType);
        bundle.putString("userId", userId);
        userFragment.setArguments(bundle);
        pages.add(userFragment);
    }

    /**
     * Keeps references to the lists passed in, so later changes to them show through the adapter.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> pages;

        public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> mFragments, List<String> titles) {
            super(fragmentManager);
            this.titles = titles;
            this.pages = mFragments;

        }
        @Override
        public Fragment getItem(int arg0) {
            return pages.get(arg0);
        }
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
    /**
     * Only 0 and 1 restyle anything; other indexes leave both tabs as they are.
     */
    private void updateTabStyle(int index) {
        if (index == 0) {
            gameTab.setTextColor(getResources().getColor(R.color.color_ff0025));
            gameTab.setBackground(getResources().getDrawable(R.drawable.bg_soild_ffffff_r64));
            userTab.setTextColor(getResources().getColor(R.color.color_252525));
            userTab.setBackgroundColor(getResources().getColor(R.color.transparent));

        } else if (index == 1) {
            userTab.setTextColor(getResources().getColor(R.color.color_ff0025));
            userTab.setBackground(getResources().getDrawable(R.drawable.bg_soild_ffffff_r64));
            gameTab.setTextColor(getResources().getColor(R.color.color_252525));
            gameTab.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }
    @Override
    protected void onLoadData() {

    }
}
