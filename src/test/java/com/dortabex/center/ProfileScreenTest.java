package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dortabex.center.ui.activity.BindPhoneActivity;
import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    /** Offline, the profile can't load; a touch on the nickname row leaves the person on the page. */
    @Test
    public void nicknameRowOfflineStaysOnThePage() throws Exception {
        LiveBackend.logIn("player2@example.com", "secret2");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        SubActivity page = LiveBackend.openPage(4100, new Intent());
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.rl_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }
}
