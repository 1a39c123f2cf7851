/*
 * Builds a row of text tabs from a ViewPager adapter's page titles and keeps the row in step with
 * the pager. setViewPager drives the flow: populateTabs and addTab build the tabs, click listeners
 * move the pager, and a page listener restyles the selected tab. The three lists share one index
 * per tab, so a tab's click area, text and underline sit at the same position as its page. Call
 * the color setters before setViewPager, because addTab reads the selected color when it creates a
 * tab and the restyle reads both colors on each page change.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.dortabex.center.R;

import java.util.ArrayList;
import java.util.List;

public class CursorLabelLayout extends LinearLayout {
    /**
     * Holds each tab's cursor container rather than the whole inflated item, and click listeners
     * are set on these views.
     */
    private List<View> tabViews = new ArrayList<View>();
    private List<TextView> tabTexts = new ArrayList<TextView>();
    private List<View> tabLines = new ArrayList<View>();
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    /**
     * Holds resolved color values, not resource ids. A value of 0 means unset and leaves the
     * layout's own text color.
     */
    private int tabTextColor;
    private int tabTextNormalColor;

    public CursorLabelLayout(Context context) {
        this(context, null);
    }

    public CursorLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CursorLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Takes a color resource id and stores the resolved color. A resource whose value is 0 (fully
     * transparent black) counts as unset below.
     */
    public void setTabTextColor(int resId) {
        tabTextColor = getContext().getResources().getColor(resId);
    }

    public void setTabTextNormalColor(int resId) {
        tabTextNormalColor = getContext().getResources().getColor(resId);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cursor_label, this);
        tabContainer = (LinearLayout) findViewById(R.id.layout_cursor_container);
    }

    /**
     * Inflates one tab item and appends it to the container. It adds the text and line at the same
     * list index as the click area, so index i matches pager page i.
     */
    private void addTab(int index, String tabLabel) {
        View tabView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_label_cursor, null);
        View cursorContainer = tabView.findViewById(R.id.layout_cursor);
        TextView textView = (TextView) tabView.findViewById(R.id.tv_tab);
        View cursorLine = tabView.findViewById(R.id.cursor_cursor_line);
        textView.setText(tabLabel);

        if (this.tabTextColor != 0) {
            textView.setTextColor(this.tabTextColor);
        }

        tabTexts.add(textView);
        tabLines.add(cursorLine);
        // Only the first tab gets a left margin, giving the row its start padding. The params
        // object is changed in place and takes effect when the item is laid out after being added.
        if (index == 0) {
            int margin = getResources().getDimensionPixelOffset(R.dimen.tab_padding);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorContainer.getLayoutParams();
            params.leftMargin = margin;
        }
        tabContainer.addView(tabView);
        tabViews.add(cursorContainer);
    }

    /**
     * Each listener captures its own final copy of the index, so tab i sets the pager to page i.
     * viewPager must already be set when a click arrives.
     */
    public void setTabClickListeners() {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                final int position = i;
                tabViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
            }
        }
    }

    /**
     * Does nothing without a pager. The adapter must return a non-null title for every page
     * because toString is called on it. Each call appends tabs, so a second call on the same
     * layout adds another full set.
     */
    public void populateTabs() {
        if (viewPager != null) {
            int tabCount = viewPager.getAdapter().getCount();
            for (int i = 0; i < tabCount; i++) {
                String title = viewPager.getAdapter().getPageTitle(i).toString();
                Log.d("CursorLabelLayout", title);
                addTab(i, title);
            }
            setTabClickListeners();
        }
    }

    /**
     * Only page selection is handled and scroll progress is ignored, so the underline jumps to the
     * new tab instead of sliding.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setCurrPositionView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void setCurrPositionView(int position) {
        setTabTextBold(position);
        setTabLineVisibility(position);
    }

    /**
     * Hides every underline, then shows the selected one, so exactly one is visible. position must
     * be a valid tab index.
     */
    private void setTabLineVisibility(int position) {
        for (View line : tabLines) {
            line.setVisibility(View.INVISIBLE);
        }
        tabLines.get(position).setVisibility(View.VISIBLE);
    }

    /**
     * Resets every tab to normal weight, the text_size dimension and the normal color, then
     * enlarges and bolds the selected tab. Sizes are passed as pixels because
     * getDimensionPixelSize has already converted them.
     */
    private void setTabTextBold(int position) {
        int selectedSize = getResources().getDimensionPixelSize(R.dimen.big_text_size);
        int normalSize = getResources().getDimensionPixelSize(R.dimen.text_size);
        for (TextView textView : tabTexts) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);

            if (this.tabTextNormalColor != 0) {
                textView.setTextColor(this.tabTextNormalColor);
            }
        }
        TextView currText = tabTexts.get(position);
        currText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedSize);
        if (this.tabTextColor != 0) {
            currText.setTextColor(tabTextColor);
        }
        currText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Removing the listener before adding it keeps the listener from being registered twice on the
     * same pager. The direct onPageSelected call styles the current page's tab at once. For
     * example, a pager already on page 2 gets tab 2 bold with its line shown.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            populateTabs();
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }

}
