/*
 * Shows a customer service screen whose tabs come from a server request. bindViews wires the
 * header buttons, creates the pager and its adapter, starts the request, then attaches the tab
 * strip to the pager. When the response arrives, addTabs appends one
 * CustomerServiceCenterTypeFragment per returned type to TypePagerAdapter and re-runs the tab
 * width pass. The fetched type list is kept in a field so that the page-change listener can hand
 * each selected fragment its type id by position. addTabs writes into pagerAdapter, so
 * initViewPager has to run before loadCustomerServiceCenter.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CustomerServiceCenterBean;
import com.dortabex.center.bean.CustomerServiceCenterType;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.CustomerServiceCenterTypeFragment;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.wxapi.WXApiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomerServiceCenterActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TypePagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    /**
     * Types from the last successful response, in the same order as the adapter pages. It is null
     * until a response arrives, and onPageSelected checks for that.
     */
    private List<CustomerServiceCenterType> customerServiceTypes;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomerServiceCenterActivity.class));
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        bindClickListeners();
        initViewPager();
        loadCustomerServiceCenter();
        // Runs after the request has started, so an early response can reach addTabs while
        // tabLayout is still null. addTabs guards against that case, and setupWithViewPager here
        // then builds tabs for any pages already added.
        initTabLayout();
    }

    private void bindClickListeners() {
        findViewById(R.id.intelligence_help_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a page through FragmentLauncher, using this activity as the context.
                FragmentLauncher.startFragment((Context) CustomerServiceCenterActivity.this, 4102);
            }
        });

        findViewById(R.id.online_service_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The inner share path is already percent-escaped inside the query string and is
                // passed to launchMiniProgram unchanged.
                String url = "pages/common/blank-page/index?weappSharePath=pages%2Fhome%2Ffeature%2Findex%3Falias%3DzCltHcp5pc%26kdt_id%3D19083403";
                WXApiManager.getInstance().launchMiniProgram(url);
            }
        });

        findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取客服中心类型
     */
    private void loadCustomerServiceCenter() {
        // Parameters are added in a fixed order: the device id, an empty string, then the integers
        // 1 and 13. ApiUrlBuilder combines them with the public base URL and the customerCenter
        // name.
        final HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam("")
                .addIntParam(1)
                .addIntParam(13);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "customerCenter", builder);
        // Caching is off and network is forced, so each opening of the screen requests the types
        // again. The call is tagged with the same name as the endpoint.
        new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<CustomerServiceCenterBean>>() {
                    @Override
                    public void onSuccess(PageItem<CustomerServiceCenterBean> customerServiceCenterBeanPageItem, boolean hasMore) {
                        // Keeps the list so that onPageSelected can map a page position back to
                        // its type id.
                        customerServiceTypes = customerServiceCenterBeanPageItem.getData().getTypeList();
                        addTabs(customerServiceTypes);
                    }

                    @Override
                    public void onFailed(PageItem<CustomerServiceCenterBean> result) {
                        // On failure only a toast with the server message appears. No tabs are
                        // added, and customerServiceTypes keeps its previous value.
                        ToastUtils.showReplacingToast(result.getMsg());
                    }

                    // Empty data and error codes fall back to the base callback's handling.
                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                    }
                }, "customerCenter");
    }

    /**
     * Appends one page per type, in list order; a null list adds nothing. Each fragment gets its
     * type id before it is handed to the adapter, and the adapter is notified after every
     * addition.
     */
    private void addTabs(List<CustomerServiceCenterType> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            CustomerServiceCenterType type = list.get(i);
            CustomerServiceCenterTypeFragment fragment = CustomerServiceCenterTypeFragment.newInstance();
            fragment.setCategoryId(type.getTypeId());
            pagerAdapter.addPage(fragment, type.getTypeName());
            // Once TabLayout is set up with the pager, it repopulates its tabs when the adapter
            // reports a change, so this also creates the tab for the new page.
            pagerAdapter.notifyDataSetChanged();
            if (tabLayout != null) {
                // The width pass is posted, so it runs after the new tab view has been added.
                adjustTabWidths(tabLayout);
            }
        }
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_container);

        // TypePagerAdapter starts empty, and getCount stays 0 until addTabs runs.
        pagerAdapter = new TypePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so their fragments
        // survive swipes between nearby tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Before the response arrives the list is null, and there is nothing to map.
                if (customerServiceTypes == null) return;

                // One position indexes both the adapter pages and customerServiceTypes, because
                // addTabs added them in the same order. For example, selecting page 2 sends the id
                // of the third type to the third fragment.
                CustomerServiceCenterTypeFragment fragment = (CustomerServiceCenterTypeFragment) pagerAdapter.getFragmentAt(position);
                fragment.setCategoryId(customerServiceTypes.get(position).getTypeId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //字体加粗
                TextView textView = (TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                // Walks TabLayout's child views: child 0 is the tab strip, its child at the tab
                // position is the tab view, and that view's child 1 is taken as the title text,
                // which is made bold.
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Uses the same view path as onTabSelected; the title of the unselected tab goes
                // back to normal weight.
                TextView textView = (TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Links tabs and pager in both directions and takes the tab titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // If no response has arrived yet, the adapter is empty and this pass finds no tabs.
        adjustTabWidths(tabLayout);
    }

    /**
     * 重设tab大小
     *
     * @param tabLayout
     */
    private void adjustTabWidths(final TabLayout tabLayout) {
        // Posted to the view's queue, so it runs after the current layout work, once the tab views
        // exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    // SW is the left margin of every tab after the first and the right margin of
                    // all tabs. FSW is the left margin of the first tab only.
                    int SW = getResources().getDimensionPixelSize(R.dimen.px30);
                    int FSW = getResources().getDimensionPixelSize(R.dimen.px48);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // Reads each tab view's private mTextView field through reflection. If the
                        // field is missing, NoSuchFieldException stops the pass at that tab and is
                        // only logged.
                        Field mTextView = tabView.getClass().getDeclaredField("mTextView");
                        mTextView.setAccessible(true);
                        TextView mTextViewww = (TextView) mTextView.get(tabView);
                        // Padding is removed so that the tab's width matches the text width set
                        // below.
                        tabView.setPadding(0, 0, 0, 0);
                        mTextViewww.setAllCaps(false);
                        int width;
                        //获取字体长度
                        width = mTextViewww.getWidth();
                        // Before the first layout getWidth returns 0. In that case the text is
                        // measured with measure(0, 0), which is UNSPECIFIED in both directions,
                        // and its natural width is used.
                        if (width == 0) {
                            mTextViewww.measure(0, 0);
                            width = mTextViewww.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();

                        //设置字体长度
                        params.width = width;
                        // Example: three tabs get left margins FSW, SW, SW and each a right margin
                        // of SW, so neighbouring titles end up 2×SW apart.
                        if (i == 0) {
                            params.leftMargin = FSW;
                        } else {
                            params.leftMargin = SW;

                        }

                        //设置字体之间的间距
                        params.rightMargin = SW;
                        // Setting the params again requests a new layout with the new width and
                        // margins.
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

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.customer_service_center_activity;
    }

    /**
     * Keeps fragments and titles in two parallel lists that only addPage fills. getItem and
     * getPageTitle read both lists by the same position, so the lists have to grow together.
     */
    class TypePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<CharSequence> titles = new ArrayList<>();

        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment fragment, CharSequence title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Unlike getItem, returns null instead of throwing when the position is outside 0..size-1.
         */
        public Fragment getFragmentAt(int index) {
            if (index >= fragments.size() || index <= -1) {
                return null;
            }
            return fragments.get(index);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position yet; after that it reuses the existing fragment.
            return fragments.get(position);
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
