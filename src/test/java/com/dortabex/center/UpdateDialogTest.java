package com.dortabex.center;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.ui.widget.dialog.UpdateDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** An update that need not be taken (flag 1), offered as the main screen and the settings offer it, is declined with the dialog's close. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void closeDeclinesTheUpdate() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateInfo update = new Gson().fromJson("{\"appver\":411,\"flag\":1,\"msg\":\"Fixes\",\"updateappver\":\"4.1.1\"}", UpdateInfo.class);
        UpdateDialog dialog = new UpdateDialog(page, update, page.getWindow().getDecorView());
        dialog.show();
        // the close drops taps within a second of the last one, counted from the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        AppHost.tap(dialog.findViewById(R.id.iv_mapping_cancle));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
