package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dortabex.center.ui.activity.BindPhoneActivity;
import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile page (ModifyInfoFragment, page 4100): a user with no phone touches the phone row and the bind page opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest extends LiveBackend {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void phoneRowOpensTheBindPage() throws Exception {
        LiveBackend.logIn("player2@example.com", "secret2");
        SubActivity page = LiveBackend.openPage(4100, new Intent());
        String unset = page.getString(R.string.modify_no_setting);
        LiveBackend.waitFor(() -> LiveBackend.shows(page.findViewById(R.id.rl_mobilenum), unset));
        shadowOf(page).clearNextStartedActivities();
        AppHost.tap(page.findViewById(R.id.rl_mobilenum));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
