package com.dortabex.center.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tags laid out in rows, some of them hidden. */
@RunWith(RobolectricTestRunner.class)
public class FluidLayoutTest {

    private static View tag(Activity activity, FluidLayout layout, int width, int height) {
        View tag = new View(activity);
        layout.addView(tag, new FluidLayout.FluidLayoutParams(width, height));
        return tag;
    }

    /** A row whose last tag is hidden still counts in the layout's height. */
    @Test
    public void hiddenLastTagKeepsTheRowsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FluidLayout layout = new FluidLayout(activity);
        tag(activity, layout, 100, 50);
        tag(activity, layout, 100, 50);
        tag(activity, layout, 100, 50).setVisibility(View.GONE);
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(50, layout.getMeasuredHeight());
    }

    /** A tag hidden after it was shown leaves the next tag in its row, inside the layout's height. */
    @Test
    public void tagHiddenAfterShowingLeavesTheNextTagInItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FluidLayout layout = new FluidLayout(activity);
        tag(activity, layout, 100, 50);
        View wide = tag(activity, layout, 250, 50);
        View last = tag(activity, layout, 100, 50);
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(width, height);
        wide.setVisibility(View.GONE);
        layout.measure(width, height);
        layout.layout(0, 0, 300, layout.getMeasuredHeight());
        assertEquals(0, last.getTop());
        assertEquals(100, last.getLeft());
    }

    /** A tag added in code with margin params is laid out with its margin. */
    @Test
    public void tagAddedWithMarginParamsKeepsItsMargin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FluidLayout layout = new FluidLayout(activity);
        View tag = new View(activity);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(100, 50);
        params.leftMargin = 10;
        layout.addView(tag, params);
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 300, layout.getMeasuredHeight());
        assertEquals(10, tag.getLeft());
    }
}
