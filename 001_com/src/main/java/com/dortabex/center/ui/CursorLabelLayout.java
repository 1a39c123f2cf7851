/*
 * Builds a horizontally scrolling row of text tabs, each with an optional underline, and keeps the
 * selected tab styled and scrolled into view. Tabs come either from a ViewPager adapter's page
 * titles via setViewPager, or from a title list via setTabTitles when viewPagerMode is off. Both
 * paths go through addTab and then bindTabClickListeners. The lists tabViews, tabTextViews and
 * tabLines run in parallel by tab index, and setCurrPositionView restyles them for the selected
 * index. In ViewPager mode a click changes the pager's current item, and the resulting
 * onPageSelected restyles the tabs and relays the event.
 */
package com.dortabex.center.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class CursorLabelLayout extends BaseLabelLayout {

    /**
     * Entry i of this list, tabTextViews and tabLines all belong to tab i; addTab appends to all
     * three and clearTabs empties them together, keeping the indexes aligned.
     */
    private List<View> tabViews = new ArrayList<>();
    private List<TextView> tabTextViews = new ArrayList<>();
    private List<View> tabLines = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private HorizontalScrollView tabScrollView;

    /**
     * 绑定页面滚动
     */
    private ViewPager.OnPageChangeListener pageChangeListener2 = new ViewPager.OnPageChangeListener() {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtils2.logDebug("positionposition position：" + position + " positionOffset: " + positionOffset + " positionOffsetPixels: " + positionOffsetPixels);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles first and forwards second, so an outside listener already sees the new tab
            // selected.
            setCurrPositionView(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public CursorLabelLayout(Context context) {
        this(context, null);
    }

    public CursorLabelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LogUtils2.logDebug("BaseLabelLayout-log", "init");
        // Inflates cursor_label_view into this layout; the contentlayout and scrollView ids looked
        // up next must exist there, since every later tab operation uses them.
        LayoutInflater.from(getContext()).inflate(R.layout.cursor_label_view, this);
        this.tabContainer = (LinearLayout) findViewById(R.id.contentlayout);
        this.tabScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
    }

    /**
     * 配合viewpager时
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager != null && null != this.viewPager.getAdapter()) {
            // Removing before adding keeps a repeated call with the same pager from registering
            // the listener twice.
            this.viewPager.removeOnPageChangeListener(pageChangeListener2);
            loadTabsFromAdapter();
            this.viewPager.addOnPageChangeListener(pageChangeListener2);
            if (!tabTextViews.isEmpty()) {
                // Invoking the callback directly styles the pager's current tab and notifies the
                // outside listener as though that page had just been selected.
                pageChangeListener2.onPageSelected(this.viewPager.getCurrentItem());//初始化
            }
        }
    }

    /**
     * 设置选中时背景 字号加粗 有无下划线
     */
    public void setCurrPositionView(int index) {
        setTabTextBold(index);
        setTabTextBg(index);
        setTabLineVisibility(index);
        // The styling calls above use tabTextViews.get(index) and tabLines.get(index) directly, so
        // index must be a valid tab; only this scroll step checks its own bound.
        if (index < tabViews.size()) {
            scrollTabIntoView(tabViews.get(index));
        }
    }

    /**
     * 设置选中时字号、颜色、加粗
     */
    private void setTabTextBold(int index) {

        // Fallback sizes when normalTextSize or selectedTextSize is 0: px52 for the selected tab
        // and px40 for the rest.
        int selectedPx = getResources().getDimensionPixelSize(R.dimen.px52);
        int normalPx = getResources().getDimensionPixelSize(R.dimen.px40);
        // Resets every tab to the normal style first; without this pass the previously selected
        // tab would keep its selected size, colour and bold.
        for (TextView tabTextView : tabTextViews) {
            if (boldText) {
                tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize > 0 ? normalTextSize : normalPx);
            if (normalTextColor != 0) tabTextView.setTextColor(normalTextColor);
        }
        TextView tabTextView = tabTextViews.get(index);
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize > 0 ? selectedTextSize : selectedPx);
        tabTextView.setTextColor(selectedTextColor);
        if (boldText) {
            tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

    }

    /**
     * 设置选中背景
     */
    private void setTabTextBg(int index) {
        for (TextView tabTextView : tabTextViews) {
            // Backgrounds are applied only for positive resource ids, so with none set the tabs
            // keep the background they already have.
            if (normalTabBg > 0) tabTextView.setBackgroundResource(normalTabBg);
        }
        TextView selectedTabTextView = tabTextViews.get(index);
        if (selectedTabBg > 0) {
            selectedTabTextView.setBackgroundResource(selectedTabBg);
        }
    }

    /**
     * 设置选中时有无下划线
     */
    private void setTabLineVisibility(int index) {
        // With underlines off they were already set GONE in addTab, so nothing is toggled here.
        if (tabLineVisible) {
            for (View line : tabLines) {
                line.setVisibility(View.INVISIBLE);
            }
            tabLines.get(index).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置文本lable
     */
    public void setTabTitles(List<String> tabTitles) {
        // Ignored in ViewPager mode, where the tabs come from the adapter's page titles instead.
        if (viewPagerMode) return;
        if (tabTitles != null) {
            for (int i = 0; i < tabTitles.size(); i++) {
                addTab(i, tabTitles.get(i));
            }
            bindTabClickListeners();
            if (tabTitles.size() > 0) {
                // Falls back to the first tab when initialPosition is out of range:
                // initialPosition 3 with two titles selects tab 0.
                setCurrPositionView(initialPosition < tabTitles.size() ? initialPosition : 0);
            }
        }
    }

    /**
     * 清空Tab
     */
    public void clearTabs() {
        // The lists and the container views are cleared together so the next set of tabs starts
        // again at index 0 everywhere.
        tabViews.clear();
        tabTextViews.clear();
        tabLines.clear();
        tabContainer.removeAllViews();
    }

    /**
     * 添加Tab
     */
    private void addTab(int index, String title) {
        View container = LayoutInflater.from(getContext()).inflate(R.layout.cursor_tab_view, null);
        View tab = container.findViewById(R.id.tab);
        TextView tabTextView = (TextView) container.findViewById(R.id.tabTextView);
        View line = container.findViewById(R.id.line);

        tabTextView.setText(title);
        // New tabs start in the selected colour; setCurrPositionView later repaints the unselected
        // ones with normalTextColor when that is non-zero.
        if (selectedTextColor != 0) tabTextView.setTextColor(selectedTextColor);
        if (normalTabBg != 0) tabTextView.setBackgroundResource(normalTabBg);

        // Padding is applied only when the array holds four values and at least one of them is
        // positive; all zeros keeps the layout's own padding.
        if (tabPadding.length > 3 && (tabPadding[0] > 0 || tabPadding[1] > 0 || tabPadding[2] > 0 || tabPadding[3] > 0)) {
            tabTextView.setPadding(tabPadding[0], tabPadding[1], tabPadding[2], tabPadding[3]);
        }
        if (!tabLineVisible) {
            line.setVisibility(View.GONE);
        }
        tabTextViews.add(tabTextView);
        tabLines.add(line);

        // The first tab gets firstTabMargin as its left margin, or px44 by default; later tabs get
        // otherTabMargin, or px68. The cast requires the tab's parent in cursor_tab_view to be a
        // LinearLayout.
        if (index == 0) {
            int px = getResources().getDimensionPixelOffset(R.dimen.px44);
            ((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin = firstTabMargin > 0 ? firstTabMargin : px;
        } else {
            int px = getResources().getDimensionPixelOffset(R.dimen.px68);
            ((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin = otherTabMargin > 0 ? otherTabMargin : px;
        }

        tabContainer.addView(container);
        // The inner tab view is recorded because it is the click target and the view scrolled into
        // place; the row itself holds the outer container.
        tabViews.add(tab);
    }

    /**
     * 读取数据
     */
    public void loadTabsFromAdapter() {
        if (viewPager != null) {
            // Every page must return a non-null title, because toString() is called on each
            // getPageTitle result.
            int count = viewPager.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String title = viewPager.getAdapter().getPageTitle(i).toString();
                Log.d("CursorLabelLayout", title);
                addTab(i, title);
            }
            bindTabClickListeners();
        }
    }

    /**
     * 绑定点击监听
     */
    public void bindTabClickListeners() {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                // Copied to a final local so each listener keeps its own tab index.
                final int finalI = i;
                tabViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In ViewPager mode the restyling arrives later through onPageSelected.
                        // Otherwise the listener is told first and the tab is restyled here
                        // directly.
                        if (viewPagerMode) {
                            scrollTabIntoView(v);
                            viewPager.setCurrentItem(finalI);
                        } else {
                            if (tabClickListener != null) {
                                tabClickListener.onTabClick(finalI);
                            }
                            setCurrPositionView(finalI);
                        }

                    }
                });
            }
        }
    }

    // 滚动Tab到中心
    private void scrollTabIntoView(View tab) {
        // x is the tab's left edge in window coordinates. Scrolling by x plus one margin minus
        // half the screen width brings that point to mid-screen. For example, x 900, margin 68 and
        // width 1080 scroll right by 428 px.
        int x = getSettingNameX(tab);

        int width = getScreenWidth();
        if (otherTabMargin > 0) {

            tabScrollView.smoothScrollBy(x + otherTabMargin - width / 2, 0);
        } else {
            int px = getContext().getResources().getDimensionPixelSize(R.dimen.px68);
            tabScrollView.smoothScrollBy(x + px - width / 2, 0);
        }
    }

    /**
     * Reads the view's left edge in window coordinates, which already reflects the current
     * horizontal scroll.
     */
    private int getSettingNameX(View view) {
        int[] points = new int[2];
        view.getLocationInWindow(points);
        return points[0];
    }

    /**
     * Full display width in pixels, not the width of this layout or its scroll view.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
