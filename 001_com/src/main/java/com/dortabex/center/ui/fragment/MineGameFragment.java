/*
 * Hosts three pages in a ViewPager: UpdateGameFragment, DownloadManagerFragment and
 * MineAllGameFragment, titled 需更新, 下载中 and 已完成. A CountTabLayout is bound to the pager. Its first
 * tab shows the count that UpdateGameFragment posts as a RefreshUpdateGameCountEvent. The starting
 * page is chosen from the "tag" argument 200 ms after the views are set up. Every page selection
 * is posted on the bus as a PageChangeEvent1. styleTabs resizes the tab views of tabLayout by
 * reflection once that view has been laid out.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PageChangeEvent1;
import com.dortabex.center.business.otto.RefreshUpdateGameCountEvent;
import com.dortabex.center.ui.adapter.base.DownloadPagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.CountTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏
 */
public class MineGameFragment extends BaseFragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;

    private DownloadPagerAdapter contentAdapter;
    private MineGamePagerAdapter pagerAdapter;
    private boolean pagerReady;
    private CountTabLayout countTabLayout;

    public static MineGameFragment newInstance() {
        return new MineGameFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // Reads "tag" each time arguments are set. Null arguments leave tag at its default of 0.
        super.setArguments(args);
        Bundle b = getArguments();

        if (b == null) {
            return;
        }
        // A missing "tag" key gives 0, which initViews treats like any value other than 1 or 2.
        tag = b.getInt("tag");
    }

    /**
     * Maps to the starting page in initViews: 1 gives page 0, 2 gives page 1, and any other value
     * gives page 2.
     */
    private int tag;
    @Override
    public void initViews(View view) {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        findClickableView(R.id.layout_addLocalGame);

        viewPager = (ViewPager) findView(R.id.vp_my_game);
        // This adapter is not given to the pager. It is only released in onDestroy, and the pager
        // uses pagerAdapter from setupPages.
        contentAdapter = new DownloadPagerAdapter(getChildFragmentManager(), getActivity());
        // Runs before countTabLayout is bound below, so the pager already has its adapter at that
        // point.
        setupPages();
        {
            tipsLayout = (View) findView(R.id.tips_layout);
            View comment_back = (View) findView(R.id.iv_delete);
            comment_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hides the banner for this view instance. Nothing is stored, so the tips
                    // appear again when the view is recreated.
                    tipsLayout.setVisibility(View.GONE);

                }
            });
        }


        {
            countTabLayout = (CountTabLayout) findView(R.id.countTabLayout);
            // Passes a color resource id rather than a resolved color value.
            countTabLayout.setTabTextColor(R.color.black);
            countTabLayout.setTextLength(3);
            countTabLayout.setHadBold(true);
            countTabLayout.setViewPager(viewPager);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {



                // position is the pager index, 0 to 2, in the order the pages were added in
                // setupPages.
                BusProvider.post(new PageChangeEvent1(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((View) findView(R.id.comment_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The page switch is delayed 200 ms after setup. For example, tag 2 selects page 1, which
        // is 下载中.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tag == 1) {
                    viewPager.setCurrentItem(0);
                } else if (tag == 2) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(2);
                }
            }
        }, 200);
    }

    private View tipsLayout;

    @Subscribe
    public void refreshUpdateGameCount(RefreshUpdateGameCountEvent event) {
        if (event != null) {
            int num = event.getCount();
            // The count always goes to tab 0, the update page whose fragment posts this event.
            countTabLayout.setTabCount(0, num);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.mabeijianxi.smallvideorecord2.Log.i("pageChangeEvent-log", "onResume");
    }

    private void setupPages() {
        pagerAdapter = new MineGamePagerAdapter(getChildFragmentManager());


        UpdateGameFragment gameFragment = new UpdateGameFragment();
        pagerAdapter.addFragment(gameFragment);

        DownloadManagerFragment downLoadFragment = new DownloadManagerFragment();
        pagerAdapter.addFragment(downLoadFragment);

        MineAllGameFragment allGameFragment = new MineAllGameFragment();
        pagerAdapter.addFragment(allGameFragment);

        // With three pages, a limit of 2 keeps every page fragment alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        pagerReady = true;

        styleTabs(tabLayout);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout_addLocalGame) {
            SubPageLauncher.openPage4168(ZApplication.getAppContext());
        }
    }

    /**
     * Serves fragments in the order addFragment was called. getPageTitle indexes a three-entry
     * array, so any fragment beyond the third needs a title added there.
     */
    class MineGamePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private String[] pageTitles = {"需更新", "下载中", "已完成"};


        public MineGamePagerAdapter(FragmentManager fm) {
            super(fm);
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
            return pageTitles[position];
        }
    }

    protected boolean usesTitleBarBack() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_mine_game;
    }


    Handler handler = new Handler();
    private int lastTab = -1;

    @Override
    public void onDestroy() {
        // The NullPointerException catch ensures super.onDestroy still runs if release throws.
        try {
            if (contentAdapter != null) {
                contentAdapter.release();
                contentAdapter = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // 通过反射调整每个标签的宽度和边距
    public void styleTabs(final TabLayout tabLayout) {
        // Posted so it runs after tabLayout is laid out, when the tab views exist and may have
        // measured widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // The TabLayout's first child is taken as the strip that holds one view per
                    // tab.
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int padding = getResources().getDimensionPixelSize(R.dimen.px30);
                    int first_text_padding = getResources().getDimensionPixelSize(R.dimen.px48);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        // Reads the tab view's private mTextView field. If the field is missing,
                        // the exception stops the loop, so tabs already handled keep their new
                        // layout and the rest stay unchanged.
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //文本设置
                        mTextView.setAllCaps(false);
                        int width = mTextView.getWidth();
                        // A text view that is not laid out yet reports width 0. Measuring it with
                        // an unspecified spec gives its natural text width instead.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置新的布局参数
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The third tab is 10 px wider than its text. The first tab gets a px48
                        // left margin and the others px30, and every tab gets a px30 right margin.
                        if (i == 2) {
                            params.width = width + 10;
                        } else {
                            params.width = width;
                        }

                        if (i == 0) {
                            params.leftMargin = first_text_padding;
                        } else {
                            params.leftMargin = padding;
                        }
                        params.rightMargin = padding;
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
}
