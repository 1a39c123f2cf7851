package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dortabex.center.ui.activity.BindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone (BindPhoneActivity, which the publish screens open): the code sent to the phone binds it, another is refused. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest extends LiveBackend {

    private static void submit(BindPhoneActivity page, String code) {
        ((EditText) page.findViewById(R.id.et_code)).setText(code);
        ShadowToast.reset();
        page.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void theSentCodeBindsThePhoneAndAnotherIsRefused() throws Exception {
        LiveBackend.logIn("player2@example.com", "secret2");
        BindPhoneActivity page = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_phone)).setText("13800000002");
        // the code reaches the phone; the backend's replacement prints it
        ShadowToast.reset();
        String code = LiveBackend.sentCode(page.findViewById(R.id.btn_get_code));
        LiveBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        submit(page, "secret2");
        LiveBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        submit(page, code);
        LiveBackend.waitFor(page::isFinishing);
        // the phone now names the account
        LiveBackend.logIn("13800000002", "secret2");
    }
}
