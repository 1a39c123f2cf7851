package com.dortabex.center;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/** Deleting the account (page 4227): the code sent to the e-mail address, Submit, and the confirmation's Delete delete it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest extends LiveBackend {

    @Test
    public void theConfirmationDeletesTheAccount() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        SubActivity page = LiveBackend.openPage(0x1083, new Intent());
        ((EditText) page.findViewById(R.id.et_email)).setText("demo@example.com");
        // the code reaches the mailbox; the backend's replacement prints it
        ((EditText) page.findViewById(R.id.et_verify_code)).setText(LiveBackend.sentCode(page.findViewById(R.id.tv_verify_code)));
        page.findViewById(R.id.btn_apply).performClick();
        LiveBackend.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("DeleteUserCheckDialog") != null);
        DialogFragment check = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DeleteUserCheckDialog");
        assertNotNull(LiveBackend.reading(LiveBackend.phone(check.getDialog().getWindow().getDecorView()), "Delete"));

        check.getDialog().findViewById(R.id.btn_delete_user).performClick();
        LiveBackend.waitFor(page::isFinishing);
        // the replacement no longer knows the account
        SubActivity login = LiveBackend.openPage(4098, new Intent());
        ((EditText) login.findViewById(R.id.et_login_name)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("demo123");
        login.findViewById(R.id.ll_protocol).performClick();
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        LiveBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(login.isFinishing());
    }

    /** Offline, asking for the code leaves the page usable: the sending dialog goes and the code can be asked for again. */
    @Test
    public void askingForTheCodeOfflineLeavesThePageUsable() throws Exception {
        LiveBackend.logIn("player2@example.com", "secret2");
        SubActivity page = LiveBackend.openPage(0x1083, new Intent());
        shadowOf(page.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        ((EditText) page.findViewById(R.id.et_email)).setText("player2@example.com");
        page.findViewById(R.id.tv_verify_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page.findViewById(R.id.tv_verify_code).isEnabled());
    }
}
