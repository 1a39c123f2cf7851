package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dortabex.center.ui.widget.dialog.ProgressDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The keyboard firmware update's progress dialog at 100%, whose dots cycle every 200 ms. Robolectric runs its endless
 * fade frame after frame at one instant, so the cases drop the fade and watch the dots alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialog2Test {

    /** Dismissed, the dialog's dots stop. */
    @Test
    public void dismissedDialogStopsItsDots() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog2 dialog = new ProgressDialog2(page);
        dialog.show();
        dialog.setProgress(100);
        dialog.findViewById(R.id.progress_bar).clearAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        dialog.dismiss();
        TextView dots = dialog.findViewById(R.id.textd);
        String shown = dots.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(shown, dots.getText().toString());
    }

    /** 100% reported twice still steps the dots once each 200 ms. */
    @Test
    public void hundredTwiceRunsOneDotLoop() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog2 dialog = new ProgressDialog2(page);
        dialog.create();
        dialog.setProgress(100);
        dialog.setProgress(100);
        dialog.findViewById(R.id.progress_bar).clearAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(".", ((TextView) dialog.findViewById(R.id.textd)).getText().toString());
    }
}
