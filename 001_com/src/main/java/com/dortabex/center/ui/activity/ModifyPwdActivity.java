/*
 * Checks a password change against the password saved in SettingsStore under key_account_pwd,
 * which is decoded once at setup. On click, the text of the first input must equal the stored
 * password, and the text of the second must be 6 to 20 characters long and pass InputValidator. If
 * the second text equals the stored password, the screen saves an encrypted copy itself. Otherwise
 * it passes the stored and new passwords to the static listener. It finishes in both cases.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.SettingsStore;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.InputValidator;
import com.dortabex.center.utils.KeyboardUtil;
import com.dortabex.center.utils.ToastUtils;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Static and shared across instances; it is set through setListener and kept after the
     * activity finishes.
     */
    private static PasswordChangeListener sListener;
    private String oldPassword;

    private EditText newPasswordInput;

    private EditText confirmInput;

    private String oldInput;

    private String newInput;

    private Button submitButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd_dialog);
        initViews();
    }

    private void initViews() {
        // The stored password is read only once, so a change saved while this screen is open is
        // not seen by onClick.
        oldPassword = StringUtils.decode(SettingsStore.getInstance().getString("key_account_pwd", ""));
        newPasswordInput = (EditText) ViewFinder.find(this, R.id.modefy_passnew);
        confirmInput = (EditText) ViewFinder.find(this, R.id.modefy_passagain);
        submitButton = (Button) ViewFinder.findWithClick(this, R.id.mod_pass_ok, this);
        rootLayout = findViewById(R.id.bgLayout);
        adjustLayoutForKeyboard();
    }

    private View rootLayout;

    /**
     * Activity跟布局
     */
    public void adjustLayoutForKeyboard() {
        final Activity activity = ZApplication.getCurrentActivity();
        // Also skips registration when the layout has no bgLayout view.
        if (activity != null && rootLayout != null) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            rootLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            KeyboardUtil.adjustLayout(ModifyPwdActivity.this,
                                    activity.getWindow().getDecorView(),
                                    rootLayout);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // oldInput comes from the modefy_passnew field and newInput from modefy_passagain, and the
        // checks below use them in that order.
        oldInput = newPasswordInput.getText().toString();
        newInput = confirmInput.getText().toString();

        // Only the first failing check shows a toast. For example, a first field that matches and
        // a 5-character second field stop at the length check.
        if (TextUtils.isEmpty(oldInput)) {
            ToastUtils.show(getString(R.string.modify_input_old));
        } else if (TextUtils.isEmpty(newInput)) {
            ToastUtils.show(getString(R.string.modify_input_new));
        } else if (!oldInput.equals(oldPassword)) {
            ToastUtils
                    .show(getResources().getString(R.string.modify_old_pass_wrong));
        } else if (newInput.length() < 6 || newInput.length() > 20) {
            ToastUtils.showRes(R.string.register_error_pwd_len);
        } else if (!InputValidator.isValidPassword(newInput)) {
            ToastUtils.show(getResources().getString(R.string.modify_pwd_format_error));
        } else if (newInput.equals(oldPassword)) {
            ToastUtils.show(getResources().getString(R.string.modify_success));
            try {
                SettingsStore.getInstance()
                        .putString("key_account_pwd",
                                StringUtils.encrypt(newInput));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            // With no listener set, the screen just closes.
            if (sListener != null) {
                sListener.onPasswordChanged(oldPassword, newInput);
            }
            finish();
        }
    }

    /**
     * 密码变更监听器
     */
    public interface PasswordChangeListener {
        void onPasswordChanged(String oldPwd, String newPwd);
    }

    public static void setListener(PasswordChangeListener listener) {
        ModifyPwdActivity.sListener = listener;
    }
}
