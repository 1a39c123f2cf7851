package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dortabex.center.bean.MedalListData;
import com.dortabex.center.ui.widget.dialog.MedalWearDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A medal tapped on my medals opens the wear dialog under its title, a title with no number too; it closes when the phone turns. */
@RunWith(RobolectricTestRunner.class)
public class MedalWearDialogTest {

    @Test
    public void showsTheMedalsTitle() {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MedalWearDialog dialog = new MedalWearDialog(new MedalListData.MedalListDTO(1, "First post", "", 1, 2, 10, 0, ""), 1, false);
        dialog.show(page.getSupportFragmentManager(), "MedalWearDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First post", ((TextView) dialog.getDialog().findViewById(R.id.tv_medal_title)).getText().toString());
    }

    @Test
    public void closesWhenThePhoneTurns() {
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        new MedalWearDialog(new MedalListData.MedalListDTO(1, "First post", "", 1, 2, 10, 0, ""), 1, false).show(page.get().getSupportFragmentManager(), "MedalWearDialog");
        shadowOf(Looper.getMainLooper()).idle();
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("MedalWearDialog"));
    }
}
