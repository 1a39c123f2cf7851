package com.dortabex.center.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.widget.LineChartView;
import com.dortabex.center.ui.widget.MacroCustomView;
import com.dortabex.center.ui.widget.PCRockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job D.17: the PC handle's settings grid opens each setting's page; the stick settings need the pad. */
@RunWith(RobolectricTestRunner.class)
public class PCHandleSettingTest {

    private static RecyclerView grid(PCHandleSettingActivity page) {
        RecyclerView grid = page.findViewById(R.id.pc_handle_recycler);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void gridItemsOpenTheirSettingsPages() {
        AppState.userIdText = "";
        PCHandleSettingActivity page = Robolectric.buildActivity(PCHandleSettingActivity.class).setup().get();
        RecyclerView grid = grid(page);
        assertEquals(8, grid.getAdapter().getItemCount());
        TextView sensitivity = grid.getChildAt(2).findViewById(R.id.item_pc_handle_name);
        assertEquals(page.getString(R.string.pc_handle_text_sensitivity), sensitivity.getText().toString());
        grid.getChildAt(2).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未连接手柄", ShadowToast.getTextOfLatestToast());

        AppState.userIdText = "BTP-KP70A";
        try {
            grid.getChildAt(2).performClick();
            assertEquals(HandleRockerSettingActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            grid.getChildAt(3).performClick();
            assertEquals(PCHandleShakeSettingActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            grid.getChildAt(6).performClick();
            assertEquals(PCHandlerCustomActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppState.userIdText = "";
        }
    }

    /** On the macro page, a press still held while an earlier row is deleted gets its hold time when it is released. */
    @Test
    public void heldPressGetsItsHoldTimeAfterAnEarlierRowIsDeleted() throws Exception {
        PCHandlerEditMacroActivity page = Robolectric.buildActivity(PCHandlerEditMacroActivity.class).setup().get();
        MacroCustomView rows = page.findViewById(R.id.macro_custom_view);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        rows.findViewById(1000).findViewById(R.id.item_macro_delete).performClick();
        Thread.sleep(100);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        EditText hold = rows.findViewById(1001).findViewById(R.id.item_macro_edit);
        assertNotEquals("0", hold.getText().toString());
    }

    /** The stick page's curve, given its first points and then the loaded ones, reports just the loaded three when a dot is let go. */
    @Test
    public void stickCurveGivenPointsTwiceReportsTheLastOnesOnce() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LineChartView chart = new LineChartView(page);
        page.setContentView(chart);
        final List<PointF> reported = new ArrayList<>();
        chart.setDateChangeListener(new LineChartView.DateChangeListener() {
            @Override
            public void onDateChanged(float percent, int position) {
            }

            @Override
            public void onPointsChanged(List<PointF> xAndYDataPoints) {
                reported.addAll(xAndYDataPoints);
            }
        });
        chart.setPoints(Arrays.asList(new PointF(95, 130), new PointF(54, 79), new PointF(255, 255)), true);
        chart.setPoints(Arrays.asList(new PointF(0, 0), new PointF(60, 60), new PointF(255, 100)), true);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        View dot = chart.getChildAt(0);
        dot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        dot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(3, reported.size());
    }

    /** The stick page's rocker, with no background, draws its rings. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickRockerWithoutBackgroundDrawsItsRings() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = drawnAt300(new PCRockerView(page));
        // the middle ring, two thirds of the way out from the centre
        assertNotEquals(0, bitmap.getPixel(250, 150));
    }

    /** The stick page's curve, with no background, draws its grid. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickCurveWithoutBackgroundDrawsItsGrid() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = drawnAt300(new LineChartView(page));
        // the y axis, half a dot in from the left edge
        int padding = page.getResources().getDimensionPixelSize(R.dimen.px20) / 2;
        assertNotEquals(0, bitmap.getPixel(padding, 150));
    }

    /** The view drawn at 300 x 300 in a frame, as a layout pass and a screen draw leave it. */
    private static Bitmap drawnAt300(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(view, new FrameLayout.LayoutParams(300, 300));
        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }
}
