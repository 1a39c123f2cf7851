/*
 * Row or column of dot views that tracks a ViewPager. The selected dot gets a larger size and its
 * own background, and during a swipe the sizes of the two dots involved are interpolated by the
 * scroll offset. Sizes, margin, backgrounds, orientation and gravity come from XML attributes,
 * where -1 means unset, and applyDefaults fills in 5dp for any unset size or margin. setViewPager
 * builds one dot per adapter page, or indicatorCount dots when that is positive, then registers
 * the page listener and marks the current page. Page events are forwarded to an optional
 * PageListener.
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

public class TransformerIndicator extends LinearLayout {
    /**
     * -1 marks a size not given in XML; applyDefaults replaces it before any dot is built.
     */
    private int normalWidth = -1;
    private int normalHeight = -1;

    private int selectedWidth = -1;
    private int selectedHeight = -1;

    /**
     * Selected size minus normal size, which is how much a dot grows over one full swipe. It is
     * recomputed after the defaults are applied, so it never uses the -1 markers.
     */
    private int widthStep = 0;
    private int heightStep = 0;

    private int margin = 0;

    private int gravity;

    private int selectedBgRes = R.drawable.bg_splash_indicator;
    private int unselectedBgRes = R.drawable.bg_splash_indicator1;

    private ViewPager viewPager;

    /**
     * When positive, this fixes the number of dots and makes page positions wrap modulo it; 0
     * means one dot per adapter page.
     */
    private int indicatorCount = 0;

    private PageListener pageListener;

    public TransformerIndicator(Context context) {
        this(context, null);
    }

    public TransformerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyDefaults(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attrs, orientation and gravity are not set here, and the backgrounds from the
        // field initializers stay in place.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TransformerIndicator);
        normalWidth = typedArray.getDimensionPixelSize(3, -1);
        normalHeight = typedArray.getDimensionPixelSize(2,
                -1);
        // The selected sizes fall back to the normal sizes, which may still be -1 and are then
        // replaced in applyDefaults.
        selectedWidth = typedArray.getDimensionPixelSize(1,
                normalWidth);
        selectedHeight = typedArray.getDimensionPixelSize(0,
                normalHeight);
        // Indices are positions in the TransformerIndicator styleable array.
        margin = typedArray.getDimensionPixelSize(7, -1);
        selectedBgRes = typedArray.getResourceId(4,
                R.drawable.bg_splash_indicator2);
        unselectedBgRes = typedArray.getResourceId(5,
                R.drawable.bg_splash_indicator3);
        int orientation = typedArray.getInt(8,
                LinearLayout.HORIZONTAL);
        // An attribute value of 1 means vertical; any other value gives horizontal.
        setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        int gravity = typedArray.getInt(6, -1);
        // A missing gravity (-1) centers the dots.
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
        typedArray.recycle();
        widthStep = selectedWidth - normalWidth;
        heightStep = selectedHeight - normalHeight;
    }

    public void setIndicatorGravity(int gravity) {
        this.gravity = gravity;
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
    }

    private void applyDefaults(Context context) {

        // Each unset dimension becomes 5dp, so without attributes the normal and selected dots are
        // the same size and both steps are 0.
        if (normalWidth < 0) normalWidth = dpToPx(5);
        if (normalHeight < 0) normalHeight = dpToPx(5);

        if (selectedWidth < 0) selectedWidth = dpToPx(5);
        if (selectedHeight < 0) selectedHeight = dpToPx(5);

        if (margin < 0) margin = dpToPx(5);

        // A resource id of 0 means none; the unselected background then falls back to the selected
        // one.
        if (selectedBgRes == 0) selectedBgRes = R.drawable.white_radius;
        if (unselectedBgRes == 0) unselectedBgRes = selectedBgRes;

        widthStep = selectedWidth - normalWidth;
        heightStep = selectedHeight - normalHeight;
    }

    public int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.
        return (int) (dp * scale + 0.5f);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Without an adapter nothing is built or registered, so call this after the adapter has
        // been set.
        if (pager != null && pager.getAdapter() != null) {
            rebuildIndicators();
            // Removing the listener first keeps repeated calls from registering it twice.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Applies the selected style to the current page straight away, because the listener
            // only fires on later changes.
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
    }

    /**
     * Read only by rebuildIndicators and the listener, so set it before setViewPager for it to
     * shape the dots.
     */
    public void setIndicatorCount(int count) {
        indicatorCount = count;
    }

    private void rebuildIndicators() {
        if (viewPager == null) {
            return;
        }
        removeAllViews();
        // A positive indicatorCount overrides the adapter's page count; with zero pages no dots
        // are added.
        int childCount = indicatorCount > 0 ? indicatorCount : viewPager.getAdapter().getCount();
        if (childCount <= 0)
            return;

        int orientation = getOrientation();
        for (int i = 0; i < childCount; i++) {
            // The first dot starts with the selected style; onPageSelected then moves it to the
            // pager's real position.
            if (i == 0) {
                addDot(orientation, selectedBgRes, selectedWidth, selectedHeight);
            } else {
                addDot(orientation, unselectedBgRes, normalWidth, normalHeight);
            }
        }
    }

    private void addDot(int orientation, @DrawableRes int bgRes, int width, int height) {
        View child = new View(getContext());
        child.setBackgroundResource(bgRes);
        // addView with a width and height gives the child LinearLayout params, which the cast
        // below relies on.
        addView(child, width, height);
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        // Margins go on both sides along the main axis, so adjacent dots end up 2 × margin apart.
        if (orientation == LinearLayout.HORIZONTAL) {
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        } else {
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
        }
        child.setLayoutParams(layoutParams);
    }

    public interface PageListener {
        public void onPageSelected3(int index);

        public void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);
    }

    public void setmUnSelectedBgRes(int res) {
        unselectedBgRes = res;
    }

    public void setmSelectedBgRes(int res) {
        selectedBgRes = res;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View leftCircle;
            View rightCircle;
            if (indicatorCount > 0) {
                // With indicatorCount 3 and position 2, the left dot is 2 and the right dot wraps
                // to 0.
                leftCircle = getChildAt(position % indicatorCount);
                rightCircle = getChildAt((position % indicatorCount + 1) % indicatorCount);
            } else {
                leftCircle = getChildAt(position);
                // On the last page, position + 1 has no child, so rightCircle is null and only the
                // left dot changes.
                rightCircle = getChildAt(position + 1);
            }

            if (rightCircle != null) {
                // Growth is linear in positionOffset. With a normal width of 15, a selected width
                // of 30 and an offset of 0.4, the right dot becomes 15 + 15 × 0.4 = 21 and the
                // left dot 30 − 6 = 24.
                rightCircle.getLayoutParams().width = (int) (normalWidth + widthStep * positionOffset);
                rightCircle.getLayoutParams().height = (int) (normalHeight + heightStep * positionOffset);
                rightCircle.requestLayout();
            }

            if (leftCircle != null) {
                leftCircle.getLayoutParams().width = (int) (selectedWidth - widthStep * positionOffset);
                leftCircle.getLayoutParams().height = (int) (selectedHeight - heightStep * positionOffset);
                leftCircle.requestLayout();
            }
            if (pageListener != null) {
                pageListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // With indicatorCount 0, every dot present is used, one per page.
            int count = indicatorCount > 0 ? indicatorCount : getChildCount();
            if (count > 0) {
                // Page 4 with 3 dots selects dot 1.
                int pos = position % count;
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (i != pos) {
                        int width = child.getWidth();
                        int height = child.getHeight();
                        if (width != normalWidth) {
                            child.getLayoutParams().width = normalWidth;
                        }
                        if (height != normalHeight) {
                            child.getLayoutParams().height = normalHeight;
                        }
                        child.requestLayout();
                    } else {
                        child.getLayoutParams().width = selectedWidth;
                        child.getLayoutParams().height = selectedHeight;
                        child.requestLayout();
                    }
                    // Every dot is reset to the unselected background first; after the loop, only
                    // the dot at position % count gets the selected one.
                    child.setBackgroundResource(unselectedBgRes);
                }

                View child = getChildAt(position % count);
                if (child != null) {
                    child.setBackgroundResource(selectedBgRes);
                }
                if (pageListener != null) {
                    // Receives the raw pager position, not the wrapped dot index.
                    pageListener.onPageSelected3(position);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
