package com.dortabex.center.ui.widget;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dortabex.center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pad tip with its confirm and cancel controls. */
@RunWith(RobolectricTestRunner.class)
public class GattTipTest {

    /** Its cancel control puts the tip away. */
    @Test
    public void cancelHidesTheTip() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GattTip tip = new GattTip(screen);
        screen.setContentView(tip);
        tip.findViewById(R.id.gatt_cancle).performClick();
        assertFalse(tip.isShown());
    }
}
