/*
 * Builds a ranking screen of three RankGameFragment pages. Each page gets its own rank type plus
 * the game type and platform read from this fragment's arguments. initViews fills the header and
 * reads the arguments, then addRankPages registers the pages and binds one ViewPager to both a
 * SlidingTabLayout and a TabLayout. TabLayout tabs turn bold when selected and are resized after
 * layout through reflection. Page switches, onResume and onPause drive the base class's browse
 * timing, with each page named by its index.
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
 * 排行榜
 */
public class RankFragment extends BaseFragment {

    /**
     * Created in initViews, then released and set to null in onDestroy, so it is null before the
     * views exist and after destruction.
     */
    private DownloadPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabs;
    private int gameType;
    private int platform;
    /**
     * Last name given to setBrowsePageName, always derived from the pager index by the same
     * 0/1/other mapping.
     */
    private String pageName;
    private String title;
    private TabLayout tabLayout;

    public static RankFragment newInstance() {
        return new RankFragment();
    }

    @Override
    public void initViews(View contentView) {
        headerLeft();
        headerSearch();
        headerAction();
        // Arguments are optional; without them title stays null and gameType and platform stay 0,
        // and those values are still forwarded to every page.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            gameType = bundle.getInt("gameType");
            platform = bundle.getInt("platform");
        }
        headerTitle(title);
        slidingTabs = (SlidingTabLayout) findView(R.id.sliding_tab_rank1);
        viewPager = (ViewPager) findView(R.id.rank_vp1);
        pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager(), getActivity());
        // Pages must be added before setupPageTiming, and before the pager is set up inside
        // addRankPages.
        addRankPages();
        setupPageTiming();
    }

    private void addRankPages() {
        // Page order fixes rankType: index 0 gets 1, index 1 gets 2, index 2 gets 3; the
        // index-to-name mapping in setupPageTiming and onResume relies on this same order.
        String title1 = getResources().getString(R.string.rank_new_title);
        addRankPage(title1, RankGameFragment.class, createArguments(1, gameType, platform));
        String title2 = getResources().getString(R.string.rank_hot_title);
        addRankPage(title2, RankGameFragment.class, createArguments(2, gameType, platform));
        String title3 = getResources().getString(R.string.rank_down_title);
        addRankPage(title3, RankGameFragment.class, createArguments(3, gameType, platform));
        // A limit of 3 pages on each side exceeds the page count, so once created, all three pages
        // stay attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The same ViewPager drives both the sliding tab strip and the TabLayout set up below, so
        // both follow swipes and taps.
        slidingTabs.setViewPager(viewPager);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        // 对每个Tab的选中状态进行监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The casts depend on the TabLayout's first child being the tab strip and on each
                // tab view holding its TextView at child index 1.
                LinearLayout tab_container = (LinearLayout) tabLayout.getChildAt(0);
                LinearLayout tab_child = (LinearLayout) tab_container.getChildAt(tab.getPosition());
                TextView tab_text = (TextView) tab_child.getChildAt(1);
                tab_text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout tab_container = (LinearLayout) tabLayout.getChildAt(0);
                LinearLayout tab_child = (LinearLayout) tab_container.getChildAt(tab.getPosition());
                TextView tab_text = (TextView) tab_child.getChildAt(1);
                tab_text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        //关联TabLayout跟ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // Called after setupWithViewPager so the tab views exist when the posted adjustment runs.
        adjustTabWidths(tabLayout);
    }

    /**
     * 通过反射调整每个Tab的宽度和边距
     */
    public void adjustTabWidths(final TabLayout tabLayout) {
        // Posted so the work runs after the current layout pass, when tab views exist and may
        // already have widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int dp15 = getResources().getDimensionPixelSize(R.dimen.px30);
                    int dp24 = getResources().getDimensionPixelSize(R.dimen.px48);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        //反射获取View  ---  TextView
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        //获取TextView
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        //去掉Tab默认的左右两边的padding
                        tabView.setPadding(0, 0, 0, 0);
                        //禁止英文默认全部大写
                        mTextView.setAllCaps(false);
                        // Uses the laid-out width when there is one; otherwise measure(0, 0)
                        // passes UNSPECIFIED specs so the text reports its natural width.
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置宽度和左右间距，第一个Tab的左边距更大
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // With padding zeroed above, each tab becomes exactly as wide as its text.
                        params.width = width;
                        // Example with three tabs: tab 0 gets the px48 dimension as left margin,
                        // tabs 1 and 2 get px30, and all three get px30 on the right.
                        if (i == 0) {
                            params.leftMargin = dp24;
                        } else {
                            params.leftMargin = dp15;
                        }
                        params.rightMargin = dp15;
                        tabView.setLayoutParams(params);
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

    private void setupPageTiming() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ends the running timing under the old page name before the new name is set and
                // timing restarts.
                stopBrowseTiming();
                // Index 0 maps to the new ranking, 1 to hot, anything else to download, matching
                // the page order in addRankPages.
                if (position == 0) {
                    pageName = "page_rank_new";
                } else if (position == 1) {
                    pageName = "page_rank_hot";
                } else {
                    pageName = "page_rank_download";
                }
                setBrowsePageName(pageName);
                startBrowseTiming();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewPager is null until initViews runs; once it exists, the page name is rebuilt from
        // the current item so timing resumes under the page now showing.
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (index == 0) {
                pageName = "page_rank_new";
            } else if (index == 1) {
                pageName = "page_rank_hot";
            } else {
                pageName = "page_rank_download";
            }
            setBrowsePageName(pageName);
            startBrowseTiming();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the startBrowseTiming calls in onResume and onPageSelected.
        stopBrowseTiming();
    }

    /**
     * Builds one page's arguments; subType is stored as rankType, 1 to 3 in page order.
     */
    private Bundle createArguments(int subType, int gameType, int platform) {
        Bundle args = new Bundle();
        args.putInt("rankType", subType);
        args.putInt("gameType", gameType);
        args.putInt("platform", platform);
        return args;
    }

    private void addRankPage(String subTitle, Class<?> fragment, Bundle param) {
        pagerAdapter.addFragment(subTitle, fragment, param);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the adapter once and nulls it so a repeated call skips the release;
            // super.onDestroy sits inside the try, so a NullPointerException from either step is
            // printed instead of propagating.
            if (pagerAdapter != null) {
                pagerAdapter.release();
                pagerAdapter = null;
            }
            super.onDestroy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    protected boolean usesTitleBarBack() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_second_rank;
    }
}
