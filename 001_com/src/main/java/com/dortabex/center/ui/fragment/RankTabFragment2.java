/*
 * Builds a ranking screen whose ViewPager holds three RankGameFragment pages, created with
 * rankType 1, 2 and 3 plus the gameType and platform read from the fragment arguments. The one
 * pager is bound to both a SlidingTabLayout and a TabLayout. The TabLayout's tab text turns bold
 * on selection, and each tab is resized to its text width through reflection once it is laid out.
 * Page selection and onResume name the visible page and start browse timing; page changes and
 * onPause stop it.
 */
package com.dortabex.center.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.base.DownloadPagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;

import java.lang.reflect.Field;

/**
 * @desc 排行榜
 */
public class RankTabFragment2 extends BaseFragment {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    /**
     * Read from the "title" argument and passed to headerTitle either way, so it stays null when
     * the fragment was created without arguments.
     */
    private String title;
    /**
     * gameType and platform default to 0 when absent from the arguments, and are copied unchanged
     * into each of the three page Bundles.
     */
    private int gameType;
    private int platform;
    private TabLayout tabLayout;
    /**
     * Browse-page name of the visible page. Position 0 maps to page_rank_new, 1 to page_rank_hot,
     * and any other position to page_rank_download.
     */
    private String currentPageTag;

    /**
     * No arguments are set here, so initViews sees a null Bundle unless the caller adds them with
     * setArguments before the fragment is attached.
     */
    public static RankTabFragment2 newInstance() {
        return new RankTabFragment2();
    }

    @Override
    public void initViews(View rootView) {
        headerAction();
        headerSearch();
        headerRight();

        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            gameType = bundle.getInt("gameType");
            platform = bundle.getInt("platform");
        }
        headerTitle(title);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_rank1);
        viewPager = (ViewPager) findViewById(R.id.rank_vp1);
        // Created before addRankTabs because addTab writes each page into it before it is handed
        // to the pager.
        pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager(), getActivity());

        // Tabs and adapter are in place before the page listener is attached, since
        // setupPageTiming only reacts to later page changes.
        addRankTabs();
        setupPageTiming();
    }

    private void addRankTabs() {
        // The call order fixes the pager positions: new is 0, hot is 1 and download is 2. The
        // position-to-tag mapping in onPageSelected and onResume expects this order.
        addTab(getResources().getString(R.string.rank_new_title), RankGameFragment.class, makeRankArgs(1, gameType, platform));
        addTab(getResources().getString(R.string.rank_hot_title), RankGameFragment.class, makeRankArgs(2, gameType, platform));
        addTab(getResources().getString(R.string.rank_down_title), RankGameFragment.class, makeRankArgs(3, gameType, platform));
        // With exactly three pages, a limit of 3 keeps all of them retained instead of destroying
        // pages that scroll out of view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set first so the sliding strip can read its page titles.
        slidingTabLayout.setViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // These casts assume that the TabLayout's first child is the strip of tab views
                // and that each tab view's child at index 1 is its TextView. Any other structure
                // makes the casts fail.
                LinearLayout childAt = (LinearLayout) tabLayout.getChildAt(0);
                LinearLayout childAt1 = (LinearLayout) childAt.getChildAt(tab.getPosition());
                TextView childAt2 = (TextView) childAt1.getChildAt(1);
                childAt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout childAt = (LinearLayout) tabLayout.getChildAt(0);
                LinearLayout childAt1 = (LinearLayout) childAt.getChildAt(tab.getPosition());
                TextView childAt2 = (TextView) childAt1.getChildAt(1);
                // Restores normal weight on the tab being left, undoing the bold set in
                // onTabSelected.
                childAt2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Builds the TabLayout's tabs from the same adapter's page titles, so both tab widgets
        // follow the one pager.
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager because it reshapes tab views that exist only once the
        // tabs are populated.
        styleTabs(tabLayout);
    }

    /**
     * Posted to the TabLayout's queue so it runs after the pending layout pass, when tab text
     * widths are usually known. Each tab's private mTextView is reached by reflection, its padding
     * is removed and its width is set to that text width. The first tab gets a px48 left margin,
     * the others px30, and each tab a px30 right margin. For text widths of 80, 60 and 90 px, the
     * tabs become 80, 60 and 90 px wide. A failed field lookup ends the loop, and later tabs keep
     * their default look.
     */
    public void styleTabs(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                    int dp15 = getResources().getDimensionPixelSize(R.dimen.px30);
                    int dp24 = getResources().getDimensionPixelSize(R.dimen.px48);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View tabView = linearLayout.getChildAt(i);
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        // Zero padding makes the tab exactly as wide as its text once the width
                        // below is applied.
                        tabView.setPadding(0, 0, 0, 0);
                        // Keeps the page titles in their own case instead of the TabLayout default
                        // of upper case.
                        mTextView.setAllCaps(false);

                        // Get text width
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // Two specs of 0 mean UNSPECIFIED, so the TextView reports its natural
                            // width when it has not been laid out yet.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        // Set custom margins left and right
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        layoutParams.width = width;
                        if (i == 0) {
                            layoutParams.leftMargin = dp24;
                        } else {
                            layoutParams.leftMargin = dp15;
                        }
                        layoutParams.rightMargin = dp15;
                        tabView.setLayoutParams(layoutParams);

                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Each selection stops the timer while the old name is still set, then renames and restarts.
     * For example, swiping from position 0 to 2 stops page_rank_new and starts page_rank_download.
     */
    private void setupPageTiming() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stopBrowseTiming();
                if (0 == position) {
                    currentPageTag = "page_rank_new";
                } else if (1 == position) {
                    currentPageTag = "page_rank_hot";
                } else {
                    currentPageTag = "page_rank_download";
                }
                setBrowsePageName(currentPageTag);
                startBrowseTiming();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts timing for whichever page is current when the fragment returns to the
        // foreground. The null check skips this when initViews has not yet created the pager.
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (0 == currentItem) {
                currentPageTag = "page_rank_new";
            } else if (1 == currentItem) {
                currentPageTag = "page_rank_hot";
            } else {
                currentPageTag = "page_rank_download";
            }
            setBrowsePageName(currentPageTag);
            startBrowseTiming();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the starts in onResume and onPageSelected.
        stopBrowseTiming();
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        // The layout must contain sliding_tab_rank1, rank_vp1 and tabLayout, since initViews and
        // addRankTabs cast those views by id.
        return R.layout.fragment_second_rank;
    }

    @Override
    protected boolean shouldShowHeaderOnCreate() {
        return true;
    }

    /**
     * Each page receives this Bundle, with keys rankType, gameType and platform, as its arguments.
     */
    private Bundle makeRankArgs(int rankType, int gameType, int platform) {
        Bundle args = new Bundle();
        args.putInt("rankType", rankType);
        args.putInt("gameType", gameType);
        args.putInt("platform", platform);
        return args;
    }

    /**
     * Appends one page; pages keep the order of these calls.
     */
    private void addTab(final String title, final Class<?> clss, final Bundle args) {
        pagerAdapter.addFragment(title, clss, args);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onDestroy() {
        // The adapter is released and dropped before the base teardown, and the null check makes a
        // repeated onDestroy skip the release. A NullPointerException from either step is caught
        // and printed.
        try {
            if (pagerAdapter != null) {
                pagerAdapter.release();
                pagerAdapter = null;
            }
            super.onDestroy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
