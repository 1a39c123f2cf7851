/*
 * Loads a list of topic labels from the "contentsubject" endpoint and turns them into a paged tab
 * screen: a fixed first tab plus one tab per label. Control runs from onLoadData to the success
 * callback, which stores labels and calls populateTabs. populateTabs builds the pager adapter,
 * binds both a SlidingTabLayout and a TabLayout to the same ViewPager, then calls adjustTabWidths
 * to resize tab views after layout. While the sliding tab strip scrolls, the more button fades out
 * and back in, and isBannerHidden records which fade last finished. Activity results are passed on
 * to child fragments.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouLable;
import com.dortabex.center.business.network.request.api.ResponseCallback;
import com.dortabex.center.business.network.request.api.builder.RequestBuilder;
import com.dortabex.center.business.network.request.api.builder.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.ui.adapter.base.DownloadPagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.List;

public class ShuoYouTabFragment extends BaseFragment {
    private SlidingTabLayout slidingTabLayout;
    private ImageView moreButton;
    private ViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    /**
     * Set by the request callback and read by populateTabs and the scroll listener; onDestroy sets
     * it back to null.
     */
    public List<ShuoyouLable> labels;
    /**
     * Flips only when a fade animation ends, so it stays false for the whole fade-out and true for
     * the whole fade-in.
     */
    public boolean isBannerHidden;
    /**
     * Looked up in populateTabs, not initViews, so it is only set once labels have arrived.
     */
    private TabLayout tabLayout;

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.index_shuoyou);
        showSearchIcon(true);
        moreButton=findView(R.id.shuoyou_more);
        slidingTabLayout = findView(R.id.sliding_tab_shuoyou);
        slidingTabLayout.setIsIndicatorLine(false);
        viewPager = findView(R.id.shuoyou_vp);

        // Fades the more button out when a tab strip scroll starts and back in when it stops.
        slidingTabLayout.setScanScrollChangedListener(new SlidingTabLayout.OnScanScrollChangedListener() {
            @Override
            public void onScrollStart() {
                if (!isBannerHidden) {
                    // Uses the same over-three-labels threshold as populateTabs, so only a visible
                    // button is faded.
                    if (labels.size() > 3) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(500);
                        // Fill-after keeps the button at the end alpha, because the view's own
                        // alpha is never changed.
                        alphaAnimation.setFillAfter(true);
                        moreButton.startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isBannerHidden = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onScrollStop() {
                if (labels.size() > 3) {
                    // Fades back in only after a fade-out has completed; a stop during a fade-out
                    // leaves the button faded.
                    if (isBannerHidden) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(500);
                        alphaAnimation.setFillAfter(true);
                        moreButton.startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isBannerHidden = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            }
        });
    }

    private void populateTabs() {
        // Created before the isAdded check, so a detached fragment still gets a fresh, empty
        // adapter.
        pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager(), getContext());
        // getString and the child views need an attached fragment, and the response may arrive
        // after detachment.
        if (isAdded()) {
            // Page 0 is the unfiltered list with no arguments, so label i sits at page i + 1.
            addTab(getString(R.string.shuoyou_table_all), ShuoyouFragment.class, null);
            for (int i = 0; i < labels.size(); i++) {
                Bundle args = new Bundle();
                // The label id is stored as a string and parsed here; a non-numeric id throws
                // NumberFormatException.
                args.putInt("id", Integer.valueOf(labels.get(i).getId()));
                addTab(labels.get(i).getLabel(), ShuoYouTopicFragment.class, args);
            }

            // With three labels or fewer the more button keeps its layout visibility.
            if (labels != null && labels.size() > 3) {
                moreButton.setVisibility(View.VISIBLE);
            }
            // Keeps up to four pages on each side of the current one alive while swiping.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(pagerAdapter);
            slidingTabLayout.setViewPager(viewPager);
            tabLayout = findView(R.id.tabLayout);

            // Reaches into the tab strip: child 0 is the strip, each child of it is a tab view,
            // and child 1 of a tab view is taken as its text.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    LinearLayout mTabView = (LinearLayout) mTabStrip.getChildAt(tab.getPosition());
                    TextView textView = (TextView) mTabView.getChildAt(1);
                    // Selected tabs use 55px bold text; unselected tabs go back to 35px normal
                    // text.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 55f);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    LinearLayout mTabView = (LinearLayout) mTabStrip.getChildAt(tab.getPosition());
                    TextView textView = (TextView) mTabView.getChildAt(1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35f);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Binds the TabLayout to the same pager as the sliding strip, so both follow the same
            // page.
            tabLayout.setupWithViewPager(viewPager);
            adjustTabWidths(tabLayout);
        }
    }

    /**
     * Sizes each tab to its text width and sets fixed margins instead of the default tab padding.
     */
    public void adjustTabWidths(final TabLayout tabLayout) {
        // Posted so the work runs after the pending layout pass, when text views usually have real
        // widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    // Every tab gets px30 on its right, and px30 on its left except the first,
                    // which gets px48.
                    int TAB_PADDING = getResources().getDimensionPixelSize(R.dimen.px30);
                    int FIRST_TAB_PADDING = getResources().getDimensionPixelSize(R.dimen.px48);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View mTabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = mTabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(mTabView);

                        // Padding is cleared so the tab's width equals its text width alone.
                        mTabView.setPadding(0, 0, 0, 0);
                        mTextView.setAllCaps(false);

                        int width = mTextView.getWidth();
                        // A width of 0 means the text has not been laid out yet; measure(0, 0)
                        // passes UNSPECIFIED specs and yields the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTabView.getLayoutParams();
                        params.width = width;
                        if (i == 0) {
                            params.leftMargin = FIRST_TAB_PADDING;
                        } else {
                            params.leftMargin = TAB_PADDING;
                        }
                        params.rightMargin = TAB_PADDING;
                        mTabView.setLayoutParams(params);

                        mTabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addTab(String title, Class<?> clazz, Bundle args) {
        pagerAdapter.addFragment(title, clazz, args);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        labels = null;
        super.onDestroy();
    }

    public static BaseFragment newInstance() {
        ShuoYouTabFragment fragment = new ShuoYouTabFragment();

        return fragment;
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Parameters are positional, so their order here must match what the endpoint expects; the
        // last one is the device id.
        RequestBuilder topBuilder = new RequestBuilder()
                .addCommonParams()
                .addStringParam("")
                .addIntParam(20)
                .addIntParam(1)
                .addSessionParam()
                .addIntParam(1)
                .addStringParam("")
                .addStringParam(DeviceInfo2.getDeviceId(getActivity()));

        String topUrl = UrlBuilder.buildUrl(AppContext.getAppContext(), "contentsubject", topBuilder);
        // The request and cache keys both use the hash of the endpoint with an empty string;
        // caching is off, so each load goes to the network.
        new RequestExecutor()
                .setRequestKey(createRequestKey(new String[]{UrlBuilder.hashParams("contentsubject", "")}))
                .setCacheable(false)
                .setAsync(true)
                .setCacheKey(UrlBuilder.hashParams("contentsubject", ""))
                .setUrl(topUrl)
                .build()
                .enqueue(new ResponseCallback<PageItem<ShuoyouLable>>() {

                    @Override
                    public void onSuccess(PageItem<ShuoyouLable> item, boolean isCache) {
                        // The new labels replace the old list; if the list is null or empty, no
                        // tabs are built and the view state is not changed.
                        labels = null;
                        labels = item.getData().getLabels();
                        if (labels != null && labels.size() > 0) {
                            showContentState();
                            populateTabs();
                        }
                    }

                    @Override
                    public void onFailed(PageItem<ShuoyouLable> item) {
                        showEmptyState();
                        // The failure message comes from the response body itself.
                        ToastUtils.showToastReplacing(item.getMsg());
                    }

                    @Override
                    public void onEmpty() {
                        super.onEmpty();
                        showEmptyState();
                    }

                    @Override
                    public void onError(int errorCode) {
                        super.onError(errorCode);
                        showError(errorCode);
                        // Every error code sets the error state; only this code also shows the
                        // network error toast.
                        if (errorCode == -9996) {
                            ToastUtils.showToastResourceReplacing(R.string.net_error_text);
                        }
                    }
                }, "contentsubject");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to every non-null child fragment, so pages inside the pager receive
        // results sent to this fragment.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected boolean useHeaderBar() {
        // Turns on the header bar that initViews fills with the title and search icon.
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shuoyou;
    }

    @Override
    protected String getPageName() {
        return "page_shuoyou_list";
    }
}
