/*
 * Shows left and right stick settings as two RockerSetFragment pages in a tabbed ViewPager. Any
 * joystick motion event that reaches the activity goes to both fragments, whichever page is
 * showing, and is consumed. After layout, adjustTabWidths uses reflection on each tab view to fit
 * the tab to its text width and apply fixed margins.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.RockerSetFragment;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.LogUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HandleRockerSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index 0 is the left stick and index 1 the right, and tabTitles must hold a title at each
     * index. The pager adapter may replace entries with restored fragments, and motion events go
     * to whatever fragments are in the list at the time.
     */
    private List<RockerSetFragment> rockerFragments;
    private List<String> tabTitles;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();

    }

    @Override
    protected void bindViews() {
        super.bindViews();
        initTabs();
        doNothing();
    }

    private void initTabs() {
        findViewAttachOnclick(R.id.handler_details_back);
        tabLayout = (TabLayout) findView(R.id.rocker_set_tablayout);
        viewPager = (ViewPager) findView(R.id.rocker_set_viewpager);
        rockerFragments =new ArrayList<>();
        tabTitles =new ArrayList<>();
        rockerFragments.add(RockerSetFragment.newInstance("left"));
        rockerFragments.add(RockerSetFragment.newInstance("right"));
        tabTitles.add("左摇杆");
        tabTitles.add("右摇杆");
        // setupWithViewPager builds the tabs from the adapter's titles, so it must run after
        // setAdapter and before adjustTabWidths, which walks those tabs.
        viewPager.setAdapter(new RockerPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        adjustTabWidths(tabLayout);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_rocker_setting;
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        // Only an event whose source equals SOURCE_JOYSTICK exactly is taken here. Sources are bit
        // flags, so an event that carries other flags too fails this test and goes to the default
        // dispatch. Matching events reach both fragments and return true, so nothing else handles
        // them.
        if (event.getSource() == InputDevice.SOURCE_JOYSTICK){
            LogUtils2.logInfo("---- dispatchGenericMotionEvent "+event);
            rockerFragments.get(0).handleMotionEvent(event);
            rockerFragments.get(1).handleMotionEvent(event);
            return true;
        }



        return super.dispatchGenericMotionEvent(event);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handler_details_back:
                finish();
                break;
        }
    }

    /**
     * Gives each position its fragment from rockerFragments and its title from tabTitles; the page
     * count is the size of the fragment list.
     */
    class RockerPagerAdapter extends FragmentPagerAdapter {
        public RockerPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return rockerFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may hand back a fragment restored by the FragmentManager; keep the list in step.
            RockerSetFragment fragment = (RockerSetFragment) super.instantiateItem(container, position);
            rockerFragments.set(position, fragment);
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            return rockerFragments.size();
        }

    }
    public void adjustTabWidths(final TabLayout tabLayout) {
        // Posting delays the work until after layout, so the tab views exist and may already have
        // a width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                try {
                    int tabMargin = 0, firstTabMargin = 0;
                    // 拿出TabLayout的第一层的子View
                    LinearLayout slidingTabs = (LinearLayout) tabLayout.getChildAt(0);
                    tabMargin = getResources().getDimensionPixelSize(R.dimen.px80);
                    firstTabMargin = getResources().getDimensionPixelSize(R.dimen.px80);
                    // Each tab view is read through a declared mTextView field. If a tab class
                    // lacks that field, NoSuchFieldException ends the loop, and that tab and the
                    // ones after it keep their default size.
                    for (int i = 0; i < slidingTabs.getChildCount(); i++) {
                        // 拿出第二层的子View
                        View v = slidingTabs.getChildAt(i);
                        // 利用反射拿出mTextView字段
                        Field field = v.getClass().getDeclaredField("mTextView");
                        // 使mTextView可访问
                        field.setAccessible(true);
                        // 拿出字段的值
                        TextView mTextView = (TextView) field.get(v);
                        // 给v设置内边距
                        v.setPadding(0, 0, 0, 0);
                        // 设置不将字母大写
                        mTextView.setAllCaps(false);
                        int tabTextWidth = 0;
                        tabTextWidth = mTextView.getWidth();
                        // A text view that has not been laid out yet has width 0, so it is
                        // measured with both specs 0 (UNSPECIFIED) to get its natural width.
                        if (tabTextWidth == 0) {
                            mTextView.measure(0, 0);
                            tabTextWidth = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                        if (i==2){
                            tabTextWidth=tabTextWidth+10;
                            params.width = tabTextWidth;
                        }else params.width = tabTextWidth;
                        // Both margins come from px80, so the first tab's left margin equals the
                        // others'. Example: 120 px of text with px80 at 80 px gives a 120 px tab
                        // with 80 px on each side.
                        if (i==0){
                            params.leftMargin = firstTabMargin;
                        }else   params.leftMargin = tabMargin;
                        params.rightMargin = tabMargin;
                        v.setLayoutParams(params);
                        v.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doNothing() {
    }
}
