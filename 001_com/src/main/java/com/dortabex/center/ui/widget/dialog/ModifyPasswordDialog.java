/*
 * Fragment dialog that checks an old and a new password against the locally stored account
 * password. It then either saves the new one locally or passes the change to a listener. initView2
 * binds the two fields and the buttons and loads and decodes the stored value once. onClick runs
 * the checks in order and stops at the first failure with a toast.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dortabex.center.R;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.ToastUtils;

/**
 * 修改密码
 */
@SuppressLint("ValidFragment")
public class ModifyPasswordDialog extends BaseDialogFragment implements View.OnClickListener {


    private OnPasswordChangeListener listener;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    /**
     * The decoded stored password, read once when the view is set up and compared against both
     * inputs.
     */
    private String savedPwd;
    private String inputOldPwd;
    private String inputNewPwd;

    public ModifyPasswordDialog(OnPasswordChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView2(View view) {
        oldPwdEdit = (EditText) ViewFinder.findView(view, R.id.et_pwd_old);
        newPwdEdit = (EditText) ViewFinder.findView(view, R.id.et_pwd_new);

        ViewFinder.bindClick(view, R.id.btn_ok, this);
        ViewFinder.bindClick(view, R.id.btn_cancel, this);
        savedPwd = DefaultPrefs.getInstance().getString("key_account_pwd", "");
        savedPwd = StringUtils.decrypt(savedPwd);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_modify_password;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            inputOldPwd = oldPwdEdit.getText().toString();
            inputNewPwd = newPwdEdit.getText().toString();
            // The checks run in a fixed order: both fields filled, old password matches, new
            // length 6 to 20, then format. For example, a 5-character new password fails the
            // length check before the format check runs.
            if (TextUtils.isEmpty(inputOldPwd)) {
                ToastUtils.showReplacingToast(getString(R.string.modify_input_old));
                return;
            }

            if (TextUtils.isEmpty(inputNewPwd)) {
                ToastUtils.showReplacingToast(getString(R.string.modify_input_new));
                return;
            }

            if (!inputOldPwd.equals(savedPwd)) {
                ToastUtils.showReplacingToast(getResources().getString(R.string.modify_old_pass_wrong));
                return;
            }
            if (inputNewPwd.length() < 6 || inputNewPwd.length() > 20) {
                ToastUtils.showReplacingToastRes(R.string.register_error_pwd_len);
                return;
            }

            if (!EmailUtil.isValidPassword(inputNewPwd)) {
                ToastUtils.showReplacingToast(getResources().getString(R.string.modify_pwd_format_error));
                return;
            }
            // When the new password equals the stored one, it is saved again locally and the
            // dialog closes without notifying the listener.
            if (inputNewPwd.equals(savedPwd)) {
                ToastUtils.showReplacingToast(getResources().getString(R.string.modify_success));
                try {
                    // A failure while encoding or saving is only logged; the success toast has
                    // already shown and the dialog still closes.
                    DefaultPrefs.getInstance().putString("key_account_pwd", StringUtils.encrypt(inputNewPwd));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                return;
            }

            // Otherwise the stored password and the new one go to the listener; nothing is written
            // to preferences in this path.
            if (listener != null) {
                listener.onPasswordChanged(savedPwd, inputNewPwd);
            }
            dismiss();
        }
    }


    /**
     * callback for a requested password change
     */
    public interface OnPasswordChangeListener {
        /**
         * Receives the current stored password first, then the requested new one.
         */
        public void onPasswordChanged(String pwd, String newPwd);
    }


}
