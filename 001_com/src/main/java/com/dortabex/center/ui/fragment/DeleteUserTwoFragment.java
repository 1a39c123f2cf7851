/*
 * Second step of account deletion: the user enters an email, asks for a verification code, then
 * enters the code and confirms. onClick checks the email before acting on either button. Sending
 * the code disables its button, calls the server and on success starts a 60-second countdown;
 * startCountdown re-posts itself once a second through ZApplication until zero. Confirming in
 * DeleteUserDialog calls deleteAccount, and a server success leads to logoutAndClearData. That
 * method removes the stored account keys, cookies, message history and collections, posts logout
 * events and opens the post-deletion screen. Both requests read the account name from the JSON
 * stored under "key_account_info".
 */
package com.dortabex.center.ui.fragment;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.manager.MessageHistory;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.NotificationEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.dialog.DeleteUserDialog;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

public class DeleteUserTwoFragment extends BaseFragment {
    private TextView sendCodeView;
    private EditText emailInput;
    private EditText verifyCodeInput;
    /**
     * Seconds left before the send-code button is enabled again. It is reset to 60 on each
     * successful send and drops by one on each tick.
     */
    private int countdownSeconds = 60;

    public static DeleteUserTwoFragment newInstance() {
        return new DeleteUserTwoFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_delete_user_two;
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.user_info_delete_user);
        findViewWithListener(R.id.btn_apply);
        sendCodeView = (TextView) findViewWithListener(R.id.tv_verify_code);
        emailInput = (EditText) findViewById(R.id.et_email);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The email checks come first for both buttons. An empty or malformed email stops both
        // sending the code and deleting, and each case shows its own toast.
        String email = emailInput.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            if (EmailUtil.isEmail(email)) {
                if (view.getId() == R.id.btn_apply) {
                    if (!TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                        showConfirmDialog();
                    } else {
                        ToastUtils.showReplacingToastRes(R.string.verify_code_empty);
                    }
                } else if (view.getId() == R.id.tv_verify_code) {
                    // Disabled before the request so repeated taps send nothing more. It is
                    // enabled again on failure, on an error code, or when the countdown reaches
                    // zero.
                    sendCodeView.setEnabled(false);
                    sendVerifyCode(email);
                }
            } else {
                ToastUtils.showReplacingToastRes(R.string.register_error_email);
            }
        } else {
            ToastUtils.showReplacingToastRes(R.string.find_error_email_empty);
        }
    }

    private void showConfirmDialog() {
        // The account is deleted only from the dialog's onDelete, after the user confirms.
        DeleteUserDialog dialog = new DeleteUserDialog(new DeleteUserDialog.DeleteUserListener() {
            @Override
            public void onDelete() {
                deleteAccount();
            }
        });
        // When the fragment is detached no dialog appears, so nothing is deleted.
        if (getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "DeleteUserCheckDialog");
        }
    }

    private void sendVerifyCode(String email) {
        // The stored account info is JSON; Gson parses it into UserInfo.DataBean only to read the
        // account name for the request.
        String accountInfoJson = DefaultPrefs.getInstance().getString("key_account_info", "");
        Gson gson = new Gson();
        UserInfo.DataBean userInfo = gson.fromJson(accountInfoJson, UserInfo.DataBean.class);
        // Every callback branch below dismisses this progress dialog.
        ProgressDialogUtil.show(getContext(), getString(R.string.registering));
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder();
        builder.addDeviceId().addParam(userInfo.getAccount()).addParam(email);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userRevokeSendCode", builder);
        HttpRequester requester = new HttpRequester.RequestBuilder()
                .setTag("userRevokeSendCode")
                .setRequestUrl(url)
                .build();
        requester.executeWithTag(new ResponseCallback<BaseResult>(this) {
            @Override
            public void onSuccess(BaseResult object, boolean fromCache) {
                ProgressDialogUtil.dismiss();
                if(getActivity() != null) {
                    sendCodeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_a7a7a7));
                }
                ToastUtils.showReplacingToastRes(R.string.delete_user_send_code_success);
                // Reset to 60 and shown before the first tick, so the label starts at the full
                // count.
                countdownSeconds = 60;
                sendCodeView.setText(String.format(StringHelper.getStringRes(R.string.delete_user_code_count), countdownSeconds));
                startCountdown();
            }

            @Override
            public void onFailed(BaseResult object) {
                ProgressDialogUtil.dismiss();
                sendCodeView.setEnabled(true);
                ToastUtils.showReplacingToast(object.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ProgressDialogUtil.dismiss();
                sendCodeView.setEnabled(true);
                // Only error code -9996 adds a network toast; other codes get only the base
                // handling from super.
                if (errorCode == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.check_network);
                }
            }
        }, "userRevokeSendCode");
    }

    /**
     * The most recently scheduled tick, kept so onDestroy can cancel it. Each tick replaces it
     * with a new Runnable.
     */
    private Runnable countdownTask;

    /**
     * Schedules one tick 1000 ms ahead. Each tick decrements the count and either finishes or
     * calls startCountdown again. Example: after a send the label shows 60, the next 59 ticks show
     * 59 down to 1, and the 60th tick reaches 0, enables the button and restores the get-code
     * label.
     */
    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText(R.string.delete_user_get_code);
                } else {
                    sendCodeView.setText(String.format(getString(R.string.delete_user_code_count), countdownSeconds));
                    startCountdown();
                }
            }
        };
        ZApplication.runDelayed(countdownTask, 1000L);
    }

    /**
     * 删除用户账号
     */
    private void deleteAccount() {
        String accountInfoJson = DefaultPrefs.getInstance().getString("key_account_info", "");
        LogUtils2.logDebug("DeleteUserTwoFragment", accountInfoJson);
        Gson gson = new Gson();
        UserInfo.DataBean userInfo = gson.fromJson(accountInfoJson, UserInfo.DataBean.class);

        ProgressDialogUtil.show(getContext(), getString(R.string.registering));
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder();
        // The code is sent exactly as typed; onClick has already made sure it is not empty.
        builder.addDeviceId().addParam(userInfo.getAccount()).addParam(verifyCodeInput.getText().toString());
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userRevoke", builder);
        HttpRequester requester = new HttpRequester.RequestBuilder()
                .setTag("userRevoke")
                .setRequestUrl(url)
                .build();
        requester.executeWithTag(new ResponseCallback<BaseResult>(this) {
            @Override
            public void onSuccess(BaseResult object, boolean fromCache) {
                ProgressDialogUtil.dismiss();
                // Local data is cleared only after the server reports success. Failures and error
                // codes leave the stored account untouched.
                logoutAndClearData();
            }

            @Override
            public void onFailed(BaseResult object) {
                ProgressDialogUtil.dismiss();
                ToastUtils.showReplacingToast(object.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ProgressDialogUtil.dismiss();
                if (errorCode == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.check_network);
                }
            }
        }, "userRevoke");
    }

    private void logoutAndClearData() {
        // The user id is read before its key is removed, because the logout call below needs it.
        String userId = DefaultPrefs.getInstance().getString("key_user_id", "");
        DefaultPrefs.getInstance().remove("key_user_id");
        DefaultPrefs.getInstance().remove("key_account_name");
        DefaultPrefs.getInstance().remove("key_account_pwd");
        DefaultPrefs.getInstance().remove("key_account_info");
        DefaultPrefs.getInstance().remove("key_account_verify");
        String nickname = StringUtils.normalize(userId);
        // logout returns without sending anything when the normalized id is empty.
        logout(nickname);
        DefaultPrefs.getInstance().remove("yz_open_id");
        DefaultPrefs.getInstance().remove("youzan_key");
        DefaultPrefs.getInstance().remove("youzan_value");
        // Clears every cookie held by the WebView CookieManager.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        MessageHistory.getInstance().clearMessages();
        CollectManager.getInstance().clear();
        // Resets the collection ready flag and the swipe and dialog app-state flags, along with
        // the stored data.
        CollectManager.ready = false;
        AppState.isSwipeEnabled = false;
        AppState.isDialogShowing = false;
        // Both events are posted on the bus for subscribers elsewhere in the app.
        BusProvider.post(new NotificationEvent());
        BusProvider.post(new LogoutEvent());
        // The next screen is opened before the hosting activity finishes; the finish is skipped
        // when the fragment is detached.
        FragmentLauncher.openAfterAccountDeleted(getActivity());
        if(getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * The result is ignored, since both callbacks are empty. The local cleanup in
     * logoutAndClearData does not wait for this request.
     */
    public void logout(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return;
        }
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder();
        builder.addDeviceId().addParam(nickname);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "yzLogout", builder);
        HttpRequester requester = new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build();
        requester.executeWithTag(new ResponseCallback<BaseResult>() {
            @Override
            public void onFailed(BaseResult object) {
            }

            @Override
            public void onSuccess(BaseResult object, boolean fromCache) {
            }
        }, "yzLogout");
    }

    @Override
    public void onDestroy() {
        // Removes any pending tick before teardown. countdownTask is still null here if no code
        // was ever sent.
        ZApplication.cancelRunnable(countdownTask);
        super.onDestroy();
    }
}
