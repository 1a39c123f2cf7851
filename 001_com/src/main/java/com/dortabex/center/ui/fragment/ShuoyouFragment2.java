/*
 * Shows a header-bar page whose tabs are built from a label list fetched from the server.
 * onLoadData requests the "contentsubject" endpoint, and on success it stores the labels and calls
 * setupTabs. setupTabs registers an "all" tab backed by ShuoyouFragment, then one
 * ShuoyouRobFragment tab per label, each given the label's id under the key "id". One ViewPager
 * drives both a SlidingTabLayout, whose scroll listener fades the more button, and a support
 * TabLayout, whose selection listener resizes and bolds the chosen title. The labels field is
 * shared by the network callback, setupTabs and the scroll listener, and activity results are
 * passed on to the child fragments.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouLable;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.adapter.base.DownloadPagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.List;

public class ShuoyouFragment2 extends BaseFragment {

    private SlidingTabLayout slidingTab;
    private ViewPager viewPager;
    private ImageView moreButton;
    private DownloadPagerAdapter pagerAdapter;
    /**
     * Null until the first successful load and again after onDestroy; replaced on each successful
     * response.
     */
    public List<ShuoyouLable> labels;
    /**
     * True from the start of the fade-out until the fade-in's onAnimationEnd runs, so it also
     * stays true while the button is fading back in.
     */
    public boolean moreHidden;
    private TabLayout tabs;

    @Override
    public void initViews(View view) {

        headerTitleRes(R.string.index_shuoyou);
        showSearchIcon(true);
        moreButton= (ImageView) findViewById(R.id.shuoyou_more);
        slidingTab = (SlidingTabLayout) findViewById(R.id.sliding_tab_shuoyou);
        slidingTab.setIsIndicatorLine(false);
        viewPager = (ViewPager) findViewById(R.id.shuoyou_vp);
        // onScrollStart() fades the more button out and onScrollStop() fades it back in, but only once there are more
        // than three labels.
        slidingTab.setScanScrollChangedListener(new SlidingTabLayout.OnScanScrollChangedListener() {
            @Override
            public void onScrollStart() {
                // moreHidden flips as soon as the 500 ms fade starts, so further calls during the
                // fade do not start it again.
                if(!moreHidden&&labels.size()>3){
                    moreHidden=true;
                    AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f,0.0f);
                    alphaAnimation.setDuration(500);
                    // Fill-after keeps the button at alpha 0 once the fade ends; the view's
                    // visibility itself is not changed.
                    alphaAnimation.setFillAfter(true);
                    moreButton.startAnimation(alphaAnimation);
                }
            }

            @Override
            public void onScrollStop() {

                // During a fade-in moreHidden is still true, so a new onScrollStart does not start
                // a fade-out, while a repeated onScrollStop restarts the fade-in.
                if(labels.size()>3&&moreHidden){
                    AlphaAnimation alphaAnimation=new AlphaAnimation(0.0f,1.0f);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    moreButton.startAnimation(alphaAnimation);
                    // The listener is attached in the same UI-thread call as startAnimation,
                    // before any frame runs the animation, so onAnimationEnd still reaches it.
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            moreHidden=false;

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });

    }

    private void setupTabs() {
        // A new adapter on the child fragment manager is built on every call, so the tab pages are
        // children of this fragment and show up in onActivityResult's loop.
        pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager(), getContext());

        // The response can arrive after the fragment is detached; getString and getResources need
        // an attached fragment, so no tabs are built then.
        if (isAdded()) {
            // 分类列表
            addTab(getString(R.string.shuoyou_table_all), ShuoyouFragment.class, null);
            for (int i=0;i<labels.size();i++) {
                Bundle bundle = new Bundle();
                // Integer.valueOf parses the id string, and a non-numeric id throws
                // NumberFormatException here.
                bundle.putInt("id", Integer.valueOf(labels.get(i).getId()));
                addTab(labels.get(i).getLabel(), ShuoyouRobFragment.class, bundle);
            }
            // More than three labels means at least five tabs counting "all"; for example, 4
            // labels give 5 tabs and the button becomes visible.
            if(labels!=null&&labels.size()>3){
                moreButton.setVisibility(View.VISIBLE);
            }
            // Keeps up to four pages on each side of the current one alive, so nearby tabs are not
            // recreated when swiping.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(pagerAdapter);
            slidingTab.setViewPager(viewPager);
            tabs = (TabLayout) findViewById(R.id.tabLayout);
            tabs.addOnTabSelectedListener(
                    new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // Relies on the TabLayout's first child being the tab strip and on
                            // each tab view holding its title TextView at child index 1.
                            LinearLayout linearLayout=(LinearLayout)tabs.getChildAt(0);
                            LinearLayout view1= (LinearLayout) linearLayout.getChildAt(tab.getPosition());
                            TextView textView= (TextView) view1.getChildAt(1);
                            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the selected title is 55
                            // raw pixels and unselected ones are 35.
                            textView.setTextSize(0,55);
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            LinearLayout linearLayout=(LinearLayout)tabs.getChildAt(0);
                            LinearLayout view1= (LinearLayout) linearLayout.getChildAt(tab.getPosition());
                            TextView textView= (TextView) view1.getChildAt(1);
                            textView.setTextSize(0,35);
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
            // TabLayout takes its tab titles from the pager adapter, so both tab bars show the
            // same titles and follow the same pager.
            tabs.setupWithViewPager(viewPager);

            adjustTabWidths(tabs);



        }
    }
    public void adjustTabWidths(final TabLayout tabLayout) {
        // Posted so it runs after the pending layout pass, when the tab text views may already
        // have a width.
        tabLayout.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt( 0 );

                    // Spacing comes from the px30 and px48 dimension resources: the first tab gets
                    // px48 on its left, every later tab gets px30, and all tabs get px30 on the
                    // right.
                    int pading= getResources().getDimensionPixelSize(R.dimen.px30);
                    int firstLeftMargin=getResources().getDimensionPixelSize(R.dimen.px48);
                    for(int i=0;i<mTabStrip.getChildCount();i++){
                        View tabView=mTabStrip.getChildAt(i);
                        // each tab is sized to its private text view's width
                        final Field textViewField;
                        textViewField=tabView.getClass().getDeclaredField("mTextView" );
                        textViewField.setAccessible( true );
                        TextView mTextView=(TextView)textViewField.get(tabView);
                        // With padding removed, the tab view's width equals its text width set
                        // below.
                        tabView.setPadding( 0, 0, 0, 0 );
                        int width=0;
                        width=mTextView.getWidth();
                        mTextView.setAllCaps( false );
                        // A text view that has not been laid out reports 0; measure(0, 0) passes
                        // UNSPECIFIED specs and yields the text's natural width. For example, a
                        // measured 120 px makes the first tab 120 px wide with margins 48 left and
                        // 30 right.
                        if (width==0){
                            mTextView.measure( 0, 0 );
                            width=mTextView.getMeasuredWidth();
                        }
                        // setting custom margin between tabs
                        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tabView.getLayoutParams();
                        params.width=width;
                        if(i==0){
                            params.leftMargin=firstLeftMargin;
                        }else{
                            params.leftMargin=pading;
                        }
                        params.rightMargin=pading;
                        tabView.setLayoutParams( params );
                        tabView.invalidate();
                    }
                }
                catch( NoSuchFieldException e )
                {
                    e.printStackTrace();
                }
                catch( IllegalAccessException e )
                {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * 添加标签
     *
     * @param title     标题
     * @param fragment  fragment
     * @param extraBundle 参数
     */
    private void addTab(String title, Class<?> fragment, Bundle extraBundle) {
        pagerAdapter.addFragment(title, fragment, extraBundle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        // onScrollStart() and onScrollStop() call labels.size(), so they must not fire after this point.
        labels=null;
        super.onDestroy();
    }

    public static BaseFragment newInstance() {
        return new ShuoyouFragment2();
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder();
        paramBuilder.addDeviceId()
                .addParam("")
                .addIntParam(20)
                .addIntParam(1)
                .addAppInfo()
                .addIntParam(1)
                .addParam("")
                .addIntParam(DeviceInfo2.getVersionCode(getActivity()));
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "contentsubject", paramBuilder);
        // Caching is off and the network is forced, so each load asks the server again; the tag is
        // derived from the hashed endpoint name.
        new HttpRequester.RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("contentsubject","")))
                .setUseCache(false)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("contentsubject",""))
                .setRequestUrl(url).build().executeWithTag(new ResponseCallback<PageItem<ShuoyouLable>>() {
            @Override
            public void onSuccess(PageItem<ShuoyouLable> pageItem, boolean fromCache) {

                // When the response holds no labels, labels stays null or empty, and neither the
                // content state nor the tabs are set up.
                labels=null;
                labels=pageItem.getData().getLabels();
                if (labels!=null&&labels.size()>0){

                    showContentState();
                    setupTabs();

                }

            }
            @Override
            public void onFailed(PageItem<ShuoyouLable> data) {
                // The server's message is shown as a toast alongside the empty state.
                showEmptyState();
                ToastUtils.showReplacingToast(data.getMsg());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showEmptyState();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                showError(errorCode);
                // Error code -9996 also shows the network-error text in addition to showError.
                if (errorCode == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.net_error_text);
                }

            }
        },"contentsubject");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to each non-null child fragment, so pages hosted by the pager receive
        // results delivered to this fragment.
        List<Fragment> list = getChildFragmentManager().getFragments();
        // Older support libraries return null here when no child fragment has been added.
        if (list == null) return;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            Fragment fragment = list.get(i);
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "page_shuoyou_list";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shuoyou;
    }
}
