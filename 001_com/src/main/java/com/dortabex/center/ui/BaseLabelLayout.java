/*
 * Holds the shared configuration for tab label strips: selection colours and text sizes,
 * backgrounds, padding, margins, bold and underline flags, the initial position, and whether tabs
 * follow a ViewPager. Subclasses such as CursorLabelLayout read these protected fields when they
 * build and restyle tabs. The style setters return this so calls can be chained, while the two
 * listener setters return nothing.
 */
package com.dortabex.center.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseLabelLayout extends LinearLayout {

    protected TabClickListener tabClickListener;
    protected PageChangeListener pageChangeListener;
    /**
     * 默认选中
     */
    protected int initialPosition = 0;
    /**
     * 控制是否配合viewpager使用
     */
    protected boolean viewPagerMode = true;
    /**
     * When false, CursorLabelLayout hides each tab's underline when adding it and skips toggling
     * underlines on selection.
     */
    protected boolean tabLineVisible = true;
    /**
     * 选中时背景
     */
    protected int selectedTabBg = 0;
    /**
     * 默认背景
     */
    protected int normalTabBg = 0;
    /**
     * 全局边距 默认都为0 (0,1,2,3-> left,top,right,bottom)
     */
    protected int[] tabPadding = {0, 0, 0, 0};
    /**
     * 第一个Tab左边距
     */
    protected int firstTabMargin = 0;
    /**
     * 后续Tab左边距 如果为0，则使用默认的
     */
    protected int otherTabMargin = 0;
    /**
     * 是否字体加粗
     */
    protected boolean boldText = true;
    /**
     * 选中字体颜色
     */
    protected int selectedTextColor;
    /**
     * 平时字体颜色
     */
    protected int normalTextColor;
    /*
     * 字号(px)，为0时使用默认值
     */
    protected int normalTextSize;
    /**
     * Selected-tab text size in px; as with normalTextSize, 0 makes the subclass use its own
     * default.
     */
    protected int selectedTextSize;

    public BaseLabelLayout(Context context) {
        this(context, null);
    }

    public BaseLabelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a colour resource id, which is resolved right away through the current resources;
     * the field stores the resolved colour value, not the id.
     */
    public BaseLabelLayout setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = getContext().getResources().getColor(selectedTextColor);
        return this;
    }

    /**
     * Same as setSelectedTextColor: takes a resource id and stores the resolved colour.
     */
    public BaseLabelLayout setNormalTextColor(int normalTextColor) {
        this.normalTextColor = getContext().getResources().getColor(normalTextColor);
        return this;
    }

    /**
     * When true, tab clicks move the ViewPager and tabs come from its adapter. When false, clicks
     * go to the TabClickListener and setTabTitles is the way tabs are added.
     */
    public BaseLabelLayout setViewPagerMode(boolean viewPagerMode) {
        this.viewPagerMode = viewPagerMode;
        return this;
    }


    /**
     * Controls bolding of the selected tab; with false the typeface of every tab is left as it is.
     */
    public BaseLabelLayout setSelectedBold(boolean boldText) {
        this.boldText = boldText;
        return this;
    }

    /**
     * 设置Tab是否显示下划线
     */
    public BaseLabelLayout setTabLineVisible(boolean tabLineVisible) {
        this.tabLineVisible = tabLineVisible;
        return this;
    }

    /**
     * 后续Tab左边距，固定px值
     */
    public BaseLabelLayout setOtherTabMargin(int otherTabMargin) {
        this.otherTabMargin = otherTabMargin;
        return this;
    }

    /**
     * 点击事件，针对于不配合viewpager使用时
     */
    public void setOnITabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * viewpager滚动事件
     */
    public void setOnIPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * 页面滚动状态接口
     */
    public interface PageChangeListener {
        /**
         * Mirrors ViewPager's page-change callbacks so callers can observe the events the subclass
         * relays from its pager.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface TabClickListener {
        /**
         * Receives the clicked tab index in non-ViewPager mode, before the tab is restyled.
         */
        void onTabClick(int position);
    }
}
