/*
 * Hosts three download-related list tabs in a ViewPager and chooses which one to open on entry.
 * setupTabs registers UpdateGameFragment, DownloadListFragment and DownloadManageFragment in that
 * order, matching the titles in TabAdapter. selectInitialTab then chooses among indexes 0, 1 and
 * 2. The arguments supply a hasFinish flag that steers the choice when no download tasks exist,
 * and each page selection is broadcast on the bus as PageChangeEvent1.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PageChangeEvent1;
import com.dortabex.center.business.otto.RefreshUpdateGameCountEvent;
import com.dortabex.center.ui.CursorLabelLayout;
import com.dortabex.center.ui.adapter.base.DownloadPagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理fragment 包含了 需更新  下载中  已完成 三个列表
 */

public class DownloadManagerFragment extends BaseFragment{

    private ViewPager viewPager;
    private CursorLabelLayout labelLayout;

    private DownloadPagerAdapter pagerAdapter;
    private TabAdapter tabAdapter;
    /**
     * Read from the "hasFinish" argument, false when absent; it is consulted only when there are
     * no download tasks.
     */
    private boolean hasFinish ;
    //记录从哪个Tab点入的
    private int tabIndex;
    public static DownloadManagerFragment newInstance(){
        return new DownloadManagerFragment();
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // The values are read as soon as arguments are attached; a null bundle leaves tabIndex at
        // 0 and hasFinish false.
        Bundle bundle = getArguments();

        if(bundle == null){
            return;
        }
        tabIndex = bundle.getInt("tag");
        hasFinish = bundle.getBoolean("hasFinish",false);
    }

    @Override
    public void initViews(View rootView) {

        labelLayout = (CursorLabelLayout) findViewById(R.id.cursorLabelLayout);
        viewPager = (ViewPager) findViewById(R.id.vp_my_game);

        pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager(), getActivity());
        setupTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Broadcasts the new page index; DownloadListFragment subscribes and logs it.
                BusProvider.post(new PageChangeEvent1(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        labelLayout.setSelectedTextColor(R.color.color_252525);
        labelLayout.setNormalTextColor(R.color.color_666666);
        labelLayout.setViewPagerMode(true);
        labelLayout.setViewPager(viewPager);

        ((View) findViewById(R.id.comment_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @com.squareup.otto.Subscribe
    public void refreshUpdateGameCount(RefreshUpdateGameCountEvent event){

    }


    private void setupTabs() {
        tabAdapter = new TabAdapter(getChildFragmentManager());
        UpdateGameFragment fragment1 = new UpdateGameFragment() ;
        tabAdapter.addFragment(fragment1);
        DownloadListFragment fragment2 = new DownloadListFragment();
        tabAdapter.addFragment(fragment2);
        DownloadManageFragment fragment3 = new DownloadManageFragment();
        tabAdapter.addFragment(fragment3);
        // A limit of 2 pages on each side of the current one covers all three tabs, so none is
        // destroyed when switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabAdapter);

        selectInitialTab();
    }

    /**
     * Select the tab to show when entering: if there are download tasks,
     * show the downloading tab; otherwise show the finished tab when
     * hasFinish is set, else the update tab.
     */
    public void selectInitialTab() {
        // The choice runs 200 ms later on a Handler bound to the calling thread; for example, one
        // task gives tab 1, no tasks with hasFinish true gives tab 2, and no tasks otherwise gives
        // tab 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<com.lzy.okhttpserver.download.DownloadInfo> downloads =
                        com.lzy.okhttpserver.download.DownloadManager.getInstance().getAllTask();
                if (downloads != null && downloads.size() > 0) {
                    viewPager.setCurrentItem(1);
                } else {
                    if (hasFinish) {
                        viewPager.setCurrentItem(2);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        }, 200);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_down_load_game_manager;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        try {
            // The adapter is released and its reference cleared before super.onDestroy; a
            // NullPointerException thrown during release is caught and printed.
            if (pagerAdapter != null) {
                pagerAdapter.release();
                pagerAdapter = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldShowHeaderOnCreate() {
        return true;
    }

    class TabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        /**
         * Titles are looked up by position, so adding more fragments than there are titles would
         * make getPageTitle throw ArrayIndexOutOfBoundsException.
         */
        private String[] titles = new String[]{"需更新","下载中","已完成"};

        public TabAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
