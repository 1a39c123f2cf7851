/*
 * Draws a row or column of small views, one per ViewPager page, and marks the current page with
 * its own size and background. setViewPager rebuilds the children from the adapter count and
 * registers a listener. From then on, selecting a page resets every child, and scrolling between
 * two pages interpolates the sizes of the leaving and arriving children. Sizes, margin, drawables,
 * orientation and gravity come from XML attributes, and 5dp or default drawables fill in whatever
 * is missing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dortabex.center.R;

/**
 * 为viewPager提供一种自定义尺寸的指示器。
 */
public class IndicatorTransformer extends LinearLayout {

  /**
   * 正常态Indicator的宽度
   */
  private int normalWidth = -1;

  /**
   * 正常态Indicator的高度
   */
  private int normalHeight = -1;

  /**
   * 选中态Indicator的宽度
   */
  private int selectedWidth = -1;

  /**
   * 选中态Indicator的高度
   */
  private int selectedHeight = -1;

  /**
   * 宽度的差值，用于正常态到选中态大小的变换。
   */
  private int widthDelta = 0;

  /**
   * 高度的差值，用于正常态到选中态大小的变换。
   */
  private int heightDelta = 0;

  /**
   * 每个indicator两侧的间隔
   */
  private int itemMargin = 0;

  /**
   * 选中态Indicator的背景
   */
  private int selectedDrawableRes = R.drawable.bg_splash_indicator;

  /**
   * 正常态Indicator的背景
   */
  private int normalDrawableRes = R.drawable.bg_splash_indicator;

  /**
   * Kept even when the pager has no adapter; createIndicators reads the page count through it.
   */
  private ViewPager viewPager;


  /**
   * Attributes are read first and defaults applied afterwards, so applyDefaults only fills sizes
   * still negative and drawables still 0 after the XML.
   */
  public IndicatorTransformer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
    applyDefaults(context);
  }

  /**
   * With null attrs initAttributes reads nothing, so orientation and gravity keep LinearLayout's
   * defaults and every size and the margin become 5dp.
   */
  public IndicatorTransformer(Context context) {
    this(context, null);
  }

  public IndicatorTransformer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorTransformer);
      normalWidth = array.getDimensionPixelSize(
          R.styleable.IndicatorTransformer_normal_width, -1);
      normalHeight = array.getDimensionPixelSize(
          R.styleable.IndicatorTransformer_normal_height, -1);
      // An unset selected size falls back to the normal size, so setting only normal_* gives equal
      // sizes and zero deltas.
      selectedWidth = array.getDimensionPixelSize(
          R.styleable.IndicatorTransformer_selected_width, normalWidth);
      selectedHeight = array.getDimensionPixelSize(
          R.styleable.IndicatorTransformer_selected_height, normalHeight);
      // -1 marks "not set" so applyDefaults can substitute 5dp; an explicit 0 margin is kept.
      itemMargin = array.getDimensionPixelSize(
          R.styleable.IndicatorTransformer_item_margin, -1);
      selectedDrawableRes = array.getResourceId(
          R.styleable.IndicatorTransformer_selected_drawable, R.drawable.bg_splash_indicator);
      normalDrawableRes = array.getResourceId(
          R.styleable.IndicatorTransformer_normal_drawable, R.drawable.bg_splash_indicator);
      // Only the value 1 selects vertical; an absent or any other value gives horizontal.
      setOrientation(
          array.getInt(R.styleable.IndicatorTransformer_indicator_orientation, -1) == 1 ?
              LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
      int gravity =
          array.getInt(R.styleable.IndicatorTransformer_indicator_gravity, -1);
      // A missing attribute reads as -1 and becomes CENTER; any non-negative value is passed on as
      // Gravity flags.
      setGravity(gravity < 0 ? Gravity.CENTER : gravity);
      array.recycle();

      widthDelta = selectedWidth - normalWidth;
      heightDelta = selectedHeight - normalHeight;
    }
  }

  private void applyDefaults(Context context) {
    normalWidth = normalWidth < 0 ? dpToPx(5) : normalWidth;
    normalHeight = normalHeight < 0 ? dpToPx(5) : normalHeight;
    selectedWidth = selectedWidth < 0 ? dpToPx(5) : selectedWidth;
    selectedHeight = selectedHeight < 0 ? dpToPx(5) : selectedHeight;
    itemMargin = itemMargin < 0 ? dpToPx(5) : itemMargin;
    // A 0 id means no resource; the normal drawable then falls back to the selected one, so both
    // states still draw.
    selectedDrawableRes = selectedDrawableRes == 0 ? R.drawable.white_radius : selectedDrawableRes;
    normalDrawableRes = normalDrawableRes == 0 ? selectedDrawableRes : normalDrawableRes;

    // Recomputed from the final sizes, since initAttributes may have used -1 placeholders; normal
    // 10px and selected 16px give widthDelta 6.
    widthDelta = selectedWidth - normalWidth;
    heightDelta = selectedHeight - normalHeight;
  }

  public int dpToPx(float dp) {
    float scale = getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to nearest: 5dp at density 1.5 is 7.5 + 0.5 = 8px.
    return (int) (dp * scale + 0.5f);
  }

  /**
   * 与viewPager建立联系
   */
  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    // Without a pager or adapter nothing is built or registered, though the pager is still stored.
    if (this.viewPager != null && this.viewPager.getAdapter() != null) {
      createIndicators();
      // Removing before adding keeps a single registration when the same pager is set again.
      this.viewPager.removeOnPageChangeListener(pageChangeListener);
      this.viewPager.addOnPageChangeListener(pageChangeListener);
      // Syncs the new children to the pager's real page, because createIndicators always marks
      // child 0.
      pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
    }
  }

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      // Children map one to one onto pages. Every child is reset here: the selected one gets the
      // selected size and background, all others the normal ones.
      for (int index = 0; index < getChildCount(); index++) {
        View indicator = getChildAt(index);
        boolean selected = index == position;
        indicator.setBackgroundResource(selected ? selectedDrawableRes : normalDrawableRes);
        // normalWidth + widthDelta equals selectedWidth; the params are changed in place, so
        // requestLayout is needed to apply them.
        indicator.getLayoutParams().width = selected ? normalWidth + widthDelta : normalWidth;
        indicator.getLayoutParams().height = selected ? normalHeight + heightDelta : normalHeight;
        indicator.requestLayout();
      }
    }

    @Override
    public void onPageScrolled(int position, float scrollPercent, int pixelOffset) {
      // scrollPercent runs 0 to 1 from page position toward position + 1. Example: normal 5px,
      // selected 15px, delta 10, scrollPercent 0.4 make the arriving child 5 + 4 = 9px and the
      // leaving child 15 - 4 = 11px, truncated by the int cast.
      float pastProportion = scrollPercent;

      View pastIndicator = getChildAt(position);
      // getChildAt returns null past the last child, so on the last page only the leaving child is
      // resized.
      View futureIndicator = getChildAt(position + 1);

      if (futureIndicator != null) {
        futureIndicator.getLayoutParams().width =
            (int) (normalWidth + widthDelta * pastProportion);
        futureIndicator.getLayoutParams().height =
            (int) (normalHeight + heightDelta * pastProportion);
        futureIndicator.requestLayout();
      }

      if (pastIndicator != null) {
        pastIndicator.getLayoutParams().width =
            (int) (selectedWidth - widthDelta * pastProportion);
        pastIndicator.getLayoutParams().height =
            (int) (selectedHeight - heightDelta * pastProportion);
        pastIndicator.requestLayout();
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  private void createIndicators() {
    if (viewPager != null) {
      // Clearing first keeps exactly one child per page when this runs again.
      removeAllViews();
      int itemCount = viewPager.getAdapter().getCount();
      if (itemCount > 0) {
        int orientation = getOrientation();
        for (int index = 0; index < itemCount; index++) {
          // Child 0 starts in the selected look; setViewPager then corrects it to the current
          // item.
          if (index == 0) {
            addIndicator(orientation, selectedDrawableRes, selectedWidth, selectedHeight);
          } else {
            addIndicator(orientation, normalDrawableRes, normalWidth, normalHeight);
          }
        }
      }
    }
  }

  private void addIndicator(int orientation, @DrawableRes int drawableRes, int width, int height) {
    View indicator = new View(getContext());
    indicator.setBackgroundResource(drawableRes);
    // This addView overload builds LinearLayout.LayoutParams from this layout, so the cast below
    // holds.
    addView(indicator, width, height);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
    // Margins sit on both sides along the stacking axis, so neighbours end up 2 * itemMargin
    // apart.
    if (orientation == LinearLayout.HORIZONTAL) {
      params.leftMargin = itemMargin;
      params.rightMargin = itemMargin;
    } else {
      params.topMargin = itemMargin;
      params.bottomMargin = itemMargin;
    }
    indicator.setLayoutParams(params);
  }

}
