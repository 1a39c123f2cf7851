package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen (SubActivity type 4098, as FragmentLauncher opens it) against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends LiveBackend {

    private SubActivity login;

    private void open() {
        login = LiveBackend.openPage(4098, new Intent());
    }

    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_name)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void wrongPasswordShowsTheFailureAndTheRightOneStoresTheUser() throws Exception {
        open();
        login.findViewById(R.id.ll_protocol).performClick();
        type("demo@example.com", "wrong1");
        LiveBackend.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", DefaultPrefs.getInstance().getString("key_user_id", ""));

        type("demo@example.com", "demo123");
        LiveBackend.waitFor(() -> login.isFinishing());
        assertEquals(8193, shadowOf(login).getResultCode());
        assertEquals("demo", StringUtils.decrypt(DefaultPrefs.getInstance().getString("key_account_name", "")));
        assertTrue(StringUtils.decrypt(DefaultPrefs.getInstance().getString("key_user_id", "")).length() > 0);
    }

    @Test
    public void inputIsCheckedBeforeAnythingIsSent() {
        open();
        type("demo@example.com", "");
        assertEquals("an empty field", text(R.string.login_error_empty), ShadowToast.getTextOfLatestToast());
        type("demo@example.com", "demo123");
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue("the agreement is asked for first", agreement instanceof WxBindFailDialog && agreement.isShowing());
        login.findViewById(R.id.ll_protocol).performClick();
        type("demo", "demo123");
        assertEquals("neither an e-mail address nor a phone number", text(R.string.find_error_format),
                ShadowToast.getTextOfLatestToast());
    }
}
