package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The registration screen (SubActivity type 4099, from the login screen) checks its fields in order before it sends anything. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {

    private SubActivity register;

    @Before
    @After
    public void freshProcess() throws Exception {
        LiveBackend.freshProcess();
    }

    /** Fills the form, taps register, and gives the toast it shows. */
    private String submit(String account, String code, String password, String again) {
        ((EditText) register.findViewById(R.id.et_register_name)).setText(account);
        ((EditText) register.findViewById(R.id.et_code)).setText(code);
        ((EditText) register.findViewById(R.id.et_register_pwd)).setText(password);
        ((EditText) register.findViewById(R.id.et_commit_pwd)).setText(again);
        ShadowToast.reset();
        register.findViewById(R.id.btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        register = LiveBackend.openPage(4099, new Intent());
        assertEquals(text(R.string.register_error_name_phone), submit("demo", "123456", "abc123", "abc123"));
        assertEquals(text(R.string.register_error_code_empty), submit("new@example.com", "", "abc123", "abc123"));
        assertEquals(text(R.string.register_error_pwd_empty), submit("new@example.com", "123456", "", ""));
        assertEquals("6 to 20, letters and digits", text(R.string.register_pwd_rule1), submit("13800000009", "123456", "abcdef", "abcdef"));
        assertEquals(text(R.string.register_pwd_rule1), submit("13800000009", "123456", "ab1", "ab1"));
        assertEquals(text(R.string.register_error_pwd_equal1), submit("13800000009", "123456", "abc123", "abc124"));
        assertTrue(register.findViewById(R.id.register_pwd_error).isShown());

        assertEquals(null, submit("13800000009", "123456", "abc123", "abc123"));
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue("the agreement is asked for first", agreement instanceof WxBindFailDialog && agreement.isShowing());
        assertFalse(register.isFinishing());
    }
}
