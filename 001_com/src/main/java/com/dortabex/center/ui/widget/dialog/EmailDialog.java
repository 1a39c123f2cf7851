/*
 * Collects an email address and a verification code, then hands both to an EmailSubmitListener.
 * The get-code text validates the address, disables itself and calls ApiClient.sendCode. On a
 * reply with data it starts a once-per-second countdown through ZApplication.runDelayed; on
 * failure or empty data it is enabled again. The OK button checks presence, format and code in
 * that order and shows one toast for the first problem found. countdownTask is shared by
 * startCountdown, the submit path and onDestroy, and the last two cancel the pending tick so it
 * stops after the dialog is gone.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ResultData;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class EmailDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText emailEdit;
    private EditText codeEdit;
    private TextView getCodeView;

    /**
     * Set once by the constructor; when null the OK button only dismisses, and the countdown is
     * then cancelled by onDestroy instead.
     */
    private EmailSubmitListener listener;

    public EmailDialog(EmailSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView2(View view) {
        emailEdit = (EditText) ViewFinder.findView(view, R.id.et_email);
        codeEdit = (EditText) ViewFinder.findView(view, R.id.et_verify_code);
        getCodeView = (TextView) ViewFinder.findViewAndBind(view, R.id.tv_get_code, this);
        ViewFinder.findViewAndBind(view, R.id.btn_ok, this);
        ViewFinder.findViewAndBind(view, R.id.btn_cancel, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (view.getId() == R.id.btn_ok) {
            String email = emailEdit.getText().toString();
            String code = codeEdit.getText().toString();
            // Only the first failing check shows a toast, e.g. a valid address with an empty code
            // gives the empty-code message and keeps the dialog open.
            if (TextUtils.isEmpty(email)) {
                ToastUtils.showReplacingToastRes(R.string.modify_email_null);
            } else if (!EmailUtil.isValidEmail(email)) {
                ToastUtils.showReplacingToastRes(R.string.modify_email_error);
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.showReplacingToastRes(R.string.register_error_code_empty);
            } else {
                if (listener != null) {
                    listener.onSubmit(email, code);
                    // Stops the pending tick before dismissal; onDestroy cancels it again as well.
                    ZApplication.cancelRunnable(countdownTask);
                }
                dismiss();
            }
        } else if (view.getId() == R.id.tv_get_code) {
            String email = emailEdit.getText().toString();
            if (TextUtils.isEmpty(email)) {
                ToastUtils.showReplacingToastRes(R.string.modify_email_null);
            } else if (!EmailUtil.isValidEmail(email)) {
                ToastUtils.showReplacingToastRes(R.string.modify_email_error);
            } else {
                // Disabled before the request so repeated taps send nothing more while it is in
                // flight. Only a successful reply with data keeps it disabled, until the countdown
                // reaches zero.
                getCodeView.setEnabled(false);
                requestCode(2, email);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_modify_email;
    }

    /**
     * Seconds left before the get-code text is enabled again; reset to 120 on each successful
     * send.
     */
    private int countdown = 120;

    private ResultData result;

    private Map<String, String> params = new HashMap<String, String>();

    private Runnable countdownTask;

    private void requestCode(final int mode, String email) {
        ApiClient.getInstance().sendCode(mode, email, 3, new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem response, boolean isCacheData) {
                // A reply without data is treated as a refusal: the button comes back and the
                // server message is shown.
                if (response.getData() != null) {
                    result = response.getData();
                    ToastUtils.showReplacingToastRes(R.string.register_send_code_success);
                    countdown = 120;
                    getCodeView.setText(String.format(StringHelper.getStringRes(R.string.register_code_count), countdown));
                    startCountdown();
                } else {
                    getCodeView.setEnabled(true);
                    ToastUtils.showReplacingToast(response.getMsg());
                }
            }

            @Override
            public void onFailed(ResultItem errorMsg) {
                getCodeView.setEnabled(true);
            }
        });
    }

    /**
     * Schedules one tick a second later, and each tick that does not reach zero schedules the
     * next. countdownTask is replaced each time, so cancelling it reaches the pending tick. From
     * 120 the label shows 119 after one second. The 120th tick reaches 0 and restores the get-code
     * text, about two minutes after sending.
     */
    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown == 0) {
                    getCodeView.setEnabled(true);
                    getCodeView.setText(R.string.register_get_code);
                } else {
                    getCodeView.setText(String.format(StringHelper.getStringRes(R.string.register_code_count), countdown));
                    startCountdown();
                }
            }
        };
        ZApplication.runDelayed(countdownTask, 1000L);
    }

    @Override
    public void onDestroy() {
        ZApplication.cancelRunnable(countdownTask);
        super.onDestroy();
    }

    public interface EmailSubmitListener {
        void onSubmit(String email, String code);
    }
}
