/*
 * Draws a row of tab titles with optional count badges above a ViewPager, plus one indicator view
 * that slides and resizes under them. setViewPager builds one tab per adapter page through
 * buildTabs and addTab, wires tab clicks to select pages and registers the page listener.
 * onPageScrolled moves the indicator by setting its width and left margin, and onPageSelected
 * snaps its width to the selected tab. setTabTextColor and setTextLength only affect tabs built
 * after they are called.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;

import java.util.ArrayList;
import java.util.List;

public class CountTabLayout extends LinearLayout {

    private ViewPager viewPager;
    /**
     * Holds the inner tab_layout view of each tab, not the inflated root, in page order.
     * tabTextViews is filled in the same order, so index i in both lists is page i.
     */
    private List<View> tabLayouts = new ArrayList<>();
    private List<TextView> tabTextViews = new ArrayList<>();
    private View indicator;
    private LinearLayout contentLayout;
    private boolean boldEnabled;
    private int tabTextColor;
    /**
     * Holds the positionOffsetPixels from the previous scroll callback. Comparing it with the new
     * value picks which branch below sizes and places the indicator.
     */
    private int lastPosition = -1;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("CountTabLayout", "position:" + position);
            View leftView;
            View rightView = null;
            // The last page has no right neighbour, so the indicator is left unchanged while it
            // scrolls.
            if (position < tabLayouts.size() - 1) {
                leftView = tabLayouts.get(position);
                rightView = tabLayouts.get(position + 1);
            } else {
                leftView = null;
            }
            if (null != leftView && null != rightView) {
                // w is the width difference between the two tabs. Both branches move the indicator
                // width linearly from the left tab's width at offset 0 to the right tab's at
                // offset 1. For example, left 100, right 60 and offset 0.5 give w 40 and width 80,
                // whether computed from the left (100 - 20) or from the right (60 + 20).
                int w = leftView.getWidth() - rightView.getWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                int tabGap = getResources().getDimensionPixelOffset(R.dimen.px60);
                int startInset = getResources().getDimensionPixelOffset(R.dimen.px46);
                // Offset pixels equal to or below the previous value, including a settle at 0,
                // take the right-tab branch. Growing pixels take the left-tab branch.
                if (lastPosition >= positionOffsetPixels) {
                    float offset = -w * (1 - positionOffset);
                    Log.d("CountTabLayout2", "w:" + w);
                    Log.d("CountTabLayout2", "dw:" + offset);
                    if (w > 0) {
                        if (offset > 0) {
                            params.width = (int) (rightView.getWidth() + offset);
                        } else {
                            params.width = (int) (rightView.getWidth() - offset);
                        }
                    } else {
                        if (offset > 0) {
                            params.width = (int) (rightView.getWidth() - offset);
                        } else {
                            params.width = (int) (rightView.getWidth() + offset);
                        }
                    }
                }
                if (lastPosition < positionOffsetPixels) {
                    float offset = -w * positionOffset;
                    Log.d("CountTabLayout1", "w:" + w);
                    Log.d("CountTabLayout1", "dw:" + offset);
                    Log.d("CountTabLayout1", "positionOffset:" + positionOffset);
                    if (w > 0) {
                        if (offset > 0) {
                            params.width = (int) (leftView.getWidth() - offset);
                        } else {
                            params.width = (int) (leftView.getWidth() + offset);
                        }
                    } else {
                        if (offset > 0) {
                            params.width = (int) (leftView.getWidth() + offset);
                        } else {
                            params.width = (int) (leftView.getWidth() - offset);
                        }
                    }
                }
                // Both margin formulas give the same position: startInset, plus the widths and
                // gaps of earlier tabs, plus a share of this tab's width and gap. For example,
                // startInset 46, tab 0 width 100, gap 60 and offset 0.5 give 46 + 0 + 0 + 80 =
                // 126. The formula expects the tabs to sit tabGap apart after the px46 inset.
                if (lastPosition >= positionOffsetPixels) {
                    params.leftMargin = startInset + getTabOffset(position + 1) + tabGap * (position + 1) - (int) ((getTabWidth(position) + tabGap) * (1 - positionOffset));
                } else if (lastPosition < positionOffsetPixels) {
                    params.leftMargin = startInset + getTabOffset(position) + tabGap * position + (int) ((getTabWidth(position) + tabGap) * positionOffset);
                }
                indicator.setLayoutParams(params);
            }
            lastPosition = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("CountTabLayout", "position1:" + position);
            if (position < tabLayouts.size()) {
                View currentView = tabLayouts.get(position);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                params.width = currentView.getWidth();
                indicator.setLayoutParams(params);
            }
            if (boldEnabled) {
                setTabTextBold(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private int textLength = 2;

    public CountTabLayout(Context context) {
        this(context, null);
    }

    public CountTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.count_tab_view, this);
        contentLayout = (LinearLayout) findViewById(R.id.contentlayout);
        indicator = findViewById(R.id.line);
    }

    /**
     * The pager is stored even when it or its adapter is null, but then no tabs are built.
     * Removing the listener first keeps it registered only once across repeated calls. buildTabs,
     * however, appends to the existing tabs and lists without clearing them. The final
     * onPageSelected call sizes the indicator and applies bold for the current page.
     */
    public void setViewPager(ViewPager viewPager) {
        if (tabTextColor != 0) {
            indicator.setBackgroundColor(tabTextColor);
        }
        this.viewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        this.viewPager.removeOnPageChangeListener(pageChangeListener);
        buildTabs();
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Sums the widths of the tabs before index. For example, widths 100, 60, 80 and index 2 give
     * 160. An index past the end sums all of them.
     */
    private int getTabOffset(int index) {
        int result = 0;
        for (int i = 0; i < tabLayouts.size(); i++) {
            if (i < index) {
                result += tabLayouts.get(i).getWidth();
            }
        }
        return result;
    }

    /**
     * Resets every tab to normal first, so only the selected one ends up bold. position must be a
     * valid index.
     */
    private void setTabTextBold(int position) {
        for (TextView textView : tabTextViews) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        TextView textView = tabTextViews.get(position);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * textLength 3 selects tab_view1, and any other value selects tab_view. The first tab's inner
     * layout gets the px46 left inset that the indicator margin formulas also add. buildTabs
     * passes count 0, so its badges start hidden.
     */
    private void addTab(int pos, String key, int count) {
        View tabLayout;
        if (textLength == 3) {
            tabLayout = LayoutInflater.from(getContext()).inflate(R.layout.tab_view1, null);
        } else {
            tabLayout = LayoutInflater.from(getContext()).inflate(R.layout.tab_view, null);
        }
        View layout = tabLayout.findViewById(R.id.tab_layout);
        TextView textView = (TextView) tabLayout.findViewById(R.id.tab_text);
        textView.setText(key);
        if (tabTextColor != 0) {
            textView.setTextColor(tabTextColor);
        }
        View countLayout = tabLayout.findViewById(R.id.tab_count_layout);
        TextView countTextView = (TextView) tabLayout.findViewById(R.id.tab_count);
        tabTextViews.add(textView);
        if (count > 0) {
            countLayout.setVisibility(VISIBLE);
            countTextView.setText(count + "");
        } else {
            countLayout.setVisibility(GONE);
        }
        if (pos == 0) {
            int startInset = getResources().getDimensionPixelOffset(R.dimen.px46);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.leftMargin = startInset;
        }
        contentLayout.addView(tabLayout);
        tabLayouts.add(layout);
    }

    /**
     * Takes a color resource id and stores the resolved color. The checks in setViewPager and
     * addTab treat a resolved value of 0 as unset.
     */
    public void setTabTextColor(int colorRes) {
        tabTextColor = getContext().getResources().getColor(colorRes);
    }

    /**
     * Every adapter page title must be non-null, since toString is called on it. Clicks are bound
     * only after all tabs are added.
     */
    public void buildTabs() {
        if (viewPager != null) {
            int count = viewPager.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String title = viewPager.getAdapter().getPageTitle(i).toString();
                Log.d("CountTabLayout", title);
                addTab(i, title, 0);
            }
            bindTabClicks();
        }
    }

    /**
     * Positions out of range are ignored, and a count of 0 or less hides the badge. Showing or
     * hiding the badge changes the tab's width, so when this tab is the current page the indicator
     * width is reset after the next layout pass. The listener that does this removes itself on its
     * first call.
     */
    public void setTabCount(final int position, final int count) {
        if (tabLayouts == null || position >= tabLayouts.size()) {
            return;
        }
        View tabLayout = tabLayouts.get(position);
        View countLayout = tabLayout.findViewById(R.id.tab_count_layout);
        TextView countTextView = (TextView) tabLayout.findViewById(R.id.tab_count);
        if (count > 0) {
            countLayout.setVisibility(VISIBLE);
            countTextView.setText(count + "");
        } else {
            countLayout.setVisibility(GONE);
        }
        if (tabLayouts == null || position >= tabLayouts.size()) {
            return;
        }
        if (viewPager == null || viewPager.getCurrentItem() != position) {
            return;
        }
        final RelativeLayout tabLayout2 = (RelativeLayout) tabLayouts.get(position);
        tabLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabLayout2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                params.width = tabLayout2.getWidth();
                indicator.setLayoutParams(params);
            }
        });
    }

    /**
     * A negative index gives 0 instead of throwing; indexes at or past the list size are not
     * checked.
     */
    private int getTabWidth(int index) {
        return index >= 0 ? tabLayouts.get(index).getWidth() : 0;
    }

    /**
     * viewPager is read when a tab is clicked, so the click changes whichever pager is held at
     * that moment.
     */
    public void bindTabClicks() {
        if (null != tabLayouts) {
            for (int i = 0; i < tabLayouts.size(); i++) {
                final int position = i;
                tabLayouts.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
            }
        }
    }

    /**
     * The flag is read on each page selection, so it takes effect from the next onPageSelected.
     * setViewPager triggers one for the current page.
     */
    public void setHadBold(boolean boldEnabled) {
        this.boldEnabled = boldEnabled;
    }

    public int getTextLength() {
        return textLength;
    }

    /**
     * Only addTab reads this value, so it affects tabs built afterwards.
     */
    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }
}
