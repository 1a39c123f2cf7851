/*
 * Runs the second step of password recovery for an account passed in the fragment arguments. It
 * takes an SMS code and a new password, checks the password rules locally, and submits them to the
 * "findpwd" endpoint. A one-second countdown on the main thread keeps the resend button disabled
 * for 120 seconds after entering the screen and after each successful "sendcode" request. The
 * countdown chain is stored in countdownTask so onDestroy can cancel it. A successful change
 * returns result 8194 to the activity and closes it.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.network.http.base.ResponseCallback;
import com.dortabex.center.business.network.http.base.request.RequestBuilder;
import com.dortabex.center.business.network.http.base.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.AccountUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * 账户密码的提交修改
 */
public class FindPwdCommitFragment extends BaseFragment {

    private TextView sendTipText; // 提示信息
    private TextView sendHostText; // 接受 信息的账号
    private TextView sendCodeButton; // 发送验证码

    private TextView commitButton; // 提交验证码

    private EditText newPwdEdit;
    private String account, smsCode;
    /**
     * numberType comes from the arguments and picks the tip text and a request parameter;
     * passwordVisible is 1 while the password is shown as plain text and 0 while masked.
     */
    private int numberType, passwordVisible = 1;
    private EditText codeEdit;

    private Runnable countdownTask;
    /**
     * Seconds left before resending; each countdown tick lowers it by one.
     */
    private int countdownSeconds = 120;
    private ImageView pwdToggle;

    public static FindPwdCommitFragment newInstance() {
        return new FindPwdCommitFragment();
    }

    @Override
    public void onPreCreate() {
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            // All three values are read only if arguments exist; otherwise account and smsCode
            // stay null and numberType stays 0.
            account = mArgs.getString("account");
            smsCode = mArgs.getString("smscode");
            numberType = mArgs.getInt("numberType");
        }
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.login_search_pwd);
        commitButton = (TextView) findClickableView(R.id.btn_commit);
        newPwdEdit = (EditText) findView(R.id.et_find_pwd_new);
        codeEdit = (EditText) findView(R.id.et_code);
        sendCodeButton = (TextView) findClickableView(R.id.bt_code);
        sendTipText = (TextView) findView(R.id.tv_send_tip);
        sendHostText = (TextView) findView(R.id.tv_send_host);
        // Only numberType 1 uses the first tip; every other value, including a missing one, uses
        // the second.
        if (numberType == 1) {
            sendTipText.setText(R.string.find_pwd_commit_tip1);
        } else {
            sendTipText.setText(R.string.find_pwd_commit_tip2);
        }
        sendHostText.setText(account);

        // The screen opens with the send button disabled and the countdown running, so a new code
        // cannot be requested for 120 seconds.
        startCountdown();
        sendCodeButton.setEnabled(false);

        pwdToggle = (ImageView) findView(R.id.pwd_image);
        // The password starts visible, matching passwordVisible = 1; each tap on the toggle
        // switches the transformation and the icon together.
        newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        pwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible == 0) {
                    passwordVisible = 1;
                    pwdToggle.setBackground(getContext().getResources().getDrawable( R.mipmap.icon_pwd_show));
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdToggle.setBackground(getContext().getResources().getDrawable( R.mipmap.icon_pwd_hide));
                    passwordVisible = 0;
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_commit:

                String pwd = newPwdEdit.getText().toString();
                String smscode = codeEdit.getText().toString();
                if (!TextUtils.isEmpty(smscode)) {
                    // Length must be 6 to 20 inclusive and contain both letters and digits:
                    // "abc123" passes this check, while "abcdef" or a 21-character string gets the
                    // format toast.
                    if (pwd.length() >= 6 && pwd.length() <= 20 && AccountUtils.hasLetterAndDigit(pwd)) {
                        // Passwords that pass the length and letter/digit check still go through
                        // isPasswordValid before anything is sent.
                        if (!AccountUtils.isPasswordValid((CharSequence) pwd)) {
                            //密码输入有误
                            ToastUtils.showToastResourceReplacing(R.string.modify_pwd_format_error);
                        } else {
                            submitNewPassword();
                        }
                    } else {
                        ToastUtils.showToastReplacing("密码大于等于6位，不超过20位，同时包含数字以及字母");
                    }

                } else {
                    ToastUtils.showToastResourceReplacing(R.string.register_error_code);
                }

                break;

            case R.id.bt_code:
                sendCode();
                break;

            default:
                break;
        }
    }

    private void sendCode() {
        // Disabled before the request so repeated taps cannot send several codes; every failure
        // path enables it again.
        sendCodeButton.setEnabled(false);
        final RequestBuilder builder = new RequestBuilder()
                .withCommonParams()
                .add(numberType)
                .add(account);
        final String url = UrlBuilder.buildUrl(AppContext.get(), "sendcode", builder);
        RequestExecutor requestExecutor = new RequestExecutor();
        requestExecutor.setRequestKey(createRequestKey(new String[]{UrlBuilder.getApiName("sendcode")}))
                .setUrl(url)
                .setCacheEnabled(false)
                .build()
                .execute(new ResponseCallback<ResultItem>(this) {
                    @Override
                    public void onSuccess(ResultItem response, boolean isCache) {
                        // Success with data resets the count to 120 and starts a new chain;
                        // success without data only re-enables the button.
                        if (null != response.getData()) {
                            smsCode = response.getData().getSmscode();
                            ToastUtils.showToastResourceReplacing(R.string.register_send_code_success);
                            countdownSeconds = 120;
                            sendCodeButton.setText(String.format(getResources().getString(R.string.register_code_count), countdownSeconds));
                            startCountdown();
                        } else {
                            sendCodeButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(ResultItem response) {
                        sendCodeButton.setEnabled(true);
                        ToastUtils.showToastReplacing(response.getMsg());
                    }

                    @Override
                    public void onError(int errorType) {
                        super.onError(errorType);
                        sendCodeButton.setEnabled(true);
                        if (errorType == -9996) {
                            ToastUtils.showToastResourceReplacing(R.string.check_network);
                        }
                    }
                }, "sendcode");
    }

    /**
     * Each run schedules the next run one second later, so from 120 the button text counts down
     * 119, 118 and so on. After the run that reaches 0 (about 120 seconds) the button is enabled
     * and shows its normal label.
     */
    private void startCountdown() {
        // Reassigned on every tick so the field always holds the runnable still waiting, which is
        // the one onDestroy removes.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                // The equality test works because the button stays disabled while counting, so a
                // new chain only starts after the previous one stopped at zero.
                if (countdownSeconds == 0) {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.register_get_code);
                } else {
                    sendCodeButton.setText(String.format(getResources().getString(R.string.register_code_count), countdownSeconds));
                    startCountdown();
                }
            }
        };
        ZApplication.runOnMainThreadDelayed(countdownTask, 1000L);
    }

    private void submitNewPassword() {
        // Disabled during the request; onFailure and onError enable it again.
        commitButton.setEnabled(false);
        // The code is read from the input field rather than from smsCode; account appears both
        // before and after startExtraParams.
        final RequestBuilder builder = new RequestBuilder()
                .withCommonParams()
                .add(account)
                .add(codeEdit.getText().toString())
                .startExtraParams()
                .add(numberType)
                .add(account)
                .add(newPwdEdit.getText().toString());
        final String url = UrlBuilder.buildUrl(AppContext.get(), "findpwd", builder);
        RequestExecutor requestExecutor = new RequestExecutor();
        requestExecutor.setRequestKey(createRequestKey(new String[]{UrlBuilder.getApiName("findpwd")}))
                .setUrl(url)
                .build()
                .execute(new ResponseCallback<ResultItem>(this) {
                    @Override
                    public void onSuccess(ResultItem response, boolean isCache) {
                        // Success needs code "1" and non-null data. Any other response is passed
                        // to onFailure, which re-enables the button and shows the server message.
                        if (response.getCode().equals("1")) {
                            if (null != response.getData()) {
                                try {
                                    PreferenceManager
                                            .getInstance()
                                            .putString( "key_account_pwd", StringUtils.encrypt(account));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ToastUtils.showToastResourceReplacing(R.string.find_pwd_success);
                                getActivity().setResult(8194);
                                getActivity().finish();
                                return;
                            }
                        }
                        onFailure(response);
                    }

                    @Override
                    public void onFailure(ResultItem response) {
                        commitButton.setEnabled(true);
                        ToastUtils.showToastReplacing(response.getMsg());
                    }

                    @Override
                    public void onError(int errorType) {
                        super.onError(errorType);
                        commitButton.setEnabled(true);
                        if (errorType == -9996) {
                            ToastUtils.showToastResourceReplacing(R.string.check_network);
                        }
                    }
                }, "findpwd");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown tick so it cannot touch views after the fragment is
        // destroyed.
        ZApplication.removeMainThreadCallback(countdownTask);
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_find_commit_pwd;
    }
}
