/*
 * Binds a mobile number to an account using a verification code. sendVerifyCode checks the number
 * and requests a code, then locks its button for a 120-second countdown. Submitting is allowed
 * only once both fields hold text. On a successful bindAccount call, the returned user data,
 * encrypted account name and verification status are saved to DefaultPrefs, and the third-party
 * login setup runs when bindType is 2. The screen then finishes with RESULT_OK, after which the
 * user token and privacy settings are refreshed in the background.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.TokenEvent;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PushUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

public class BindPhoneActivity extends BaseImmersiveFragmentActivity {

    private TextView getCodeButton;
    private TextView submitButton;

    private EditText phoneInput;
    private EditText codeInput;

    private String accountName;
    /**
     * Stays 1 unless the "bindType" extra says otherwise. A value of 2 takes the account name from
     * the "account" extra when present and runs onThirdPartyBound after a successful bind.
     */
    private int bindType = 1;

    /**
     * Seconds left before a new code can be requested; reset to 120 on each successful send and
     * counted down by startCountdown.
     */
    private int countdownSeconds = 120;
    /**
     * Both start true to match the empty inputs, so the submit button starts unselected. The text
     * watchers keep them current, and submit is selected only when both are false.
     */
    private boolean phoneEmpty = true;
    private boolean codeEmpty = true;

    @Override
    protected void bindViews() {
        TextView titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.bind_phone));
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        findViewAttachOnclick(R.id.ivBack);

        // The stored name is the default account. For bindType 2, a non-null "account" extra
        // replaces it below, while a null one keeps it.
        accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));

        Intent intent = getIntent();
        bindType = intent.getIntExtra("bindType", 1);
        if (bindType == 2) {
            String account = intent.getStringExtra("account");
            if (account != null) {
                accountName = account;
            }
        }

        phoneInput = (EditText) findView(R.id.et_phone);
        codeInput = (EditText) findView(R.id.et_code);

        getCodeButton = (TextView) findViewAttachOnclick(R.id.btn_get_code);
        submitButton = (TextView) findViewAttachOnclick(R.id.btn_submit);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneEmpty = s.length() == 0;
                // Selection doubles as the enabled state: onClick refuses to submit and shows the
                // empty-input toast while submit is unselected.
                submitButton.setSelected(!phoneEmpty && !codeEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeEmpty = s.length() == 0;
                submitButton.setSelected(!phoneEmpty && !codeEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_get_code:
                sendVerifyCode();
                break;
            case R.id.btn_submit:
                if (!submitButton.isSelected()) {
                    ToastUtils.showReplacingToastRes(R.string.find_error_input_empty);
                    return;
                }
                bindPhone();
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void sendVerifyCode() {
        String phone = phoneInput.getText().toString();
        if (!EmailUtil.isMobileNumber(phone)) {
            ToastUtils.showReplacingToastRes(R.string.register_error_name_phone);
            return;
        }

        // Disabled before the request so repeated taps cannot send several codes. Every failure
        // path below enables it again, while success keeps it disabled until the countdown ends.
        getCodeButton.setEnabled(false);

        ApiClient.getInstance().sendCode(1, phone, 3, new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem result, boolean isCache) {
                // A success callback with null data counts as not sent: the button is re-enabled
                // and no toast or countdown follows.
                if (result.getData() != null) {
                    // 发送成功
                    ToastUtils.showReplacingToastRes(R.string.register_send_code_success);

                    countdownSeconds = 120;
                    getCodeButton.setText(String.format(getResources().getString(R.string.register_code_count), countdownSeconds));
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_999999));
                    startCountdown();
                } else {
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailed(ResultItem result) {
                getCodeButton.setEnabled(true);
                ToastUtils.showReplacingToast(result.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                getCodeButton.setEnabled(true);
                // The button is re-enabled for any error code; only -9996 adds the check_network
                // toast.
                if (errorCode == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.check_network);
                }
            }
        });
    }

    /**
     * Holds the latest scheduled tick. Each tick creates, schedules and stores a new one, so
     * onDestroy cancels whichever tick is still pending.
     */
    private Runnable countdownTask;

    /**
     * Schedules one tick 1000 ms later. Each tick subtracts one and, if time remains, shows the
     * new count and calls this method again. Starting at 120, the first tick shows 119, and the
     * 120th tick, about 120 seconds after the send, reaches 0, enables the button and restores its
     * label and color.
     */
    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdownSeconds -= 1;
                if (countdownSeconds == 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.register_error_code_empty1);
                    getCodeButton.setTextColor(getResources().getColor(R.color.login_text1));
                } else {
                    getCodeButton.setText(String.format(getResources().getString(R.string.register_code_count), countdownSeconds));
                    startCountdown();
                }
            }
        };
        ZApplication.runDelayed(countdownTask, 1000);
    }

    private void bindPhone() {
        // Sends the account name chosen in bindViews together with the code and number the user
        // typed.
        ApiClient.getInstance().bindAccount(accountName, codeInput.getText().toString(), 1,
                phoneInput.getText().toString(), new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result, boolean isCache) {
                UserInfo.DataBean infoBean = result.getData();
                // 绑定手机号成功
                ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.bind_success));
                Gson gson = new Gson();

                String json = gson.toJson(infoBean);
                DefaultPrefs.getInstance().put("key_account_info", json);

                String aidName = result.getData().getAccount();
                // Encryption and the verification status share one try block. If encrypt throws,
                // neither the new account name nor the verify status is saved, but the bind still
                // completes.
                try {
                    DefaultPrefs.getInstance().put("key_account_name", StringUtils.encrypt(aidName));
                    UserVerifyStatusData statusData = new UserVerifyStatusData(infoBean.getIsVerify(),
                            infoBean.getRealName(), infoBean.getIdentityCard(), infoBean.getBindPhone());
                    DefaultPrefs.getInstance().put("key_account_verify", new Gson().toJson(statusData));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Runs after key_account_name was written above, because onThirdPartyBound reads
                // the name back from DefaultPrefs for the push alias.
                if (bindType == 2) {
                    onThirdPartyBound(infoBean);
                }

                setResult(RESULT_OK);
                finish();

                // These requests start after finish. Their callbacks only write DefaultPrefs or
                // post to the bus, so they do not need this screen's views.
                refreshUserToken();

                // 刷新隐私设置信息
                loadPrivacySettings();
            }

            @Override
            public void onFailed(UserInfo result) {
                ToastUtils.showReplacingToast(result.getMsg());
            }
        });
    }

    // 刷新user token
    private void refreshUserToken () {
        // On success with data, the token and its expiry are saved and a TokenEvent tells
        // subscribers a new token is stored. Null data or a failure leaves the previous token in
        // place.
        ApiClient.getInstance().getUserToken(new ResponseCallback<BaseDataResult<AppUserTokenData>>() {
            @Override
            public void onSuccess(BaseDataResult<AppUserTokenData> result, boolean isCache) {
                AppUserTokenData data = result.getData();
                LogUtils2.saveLogFile("getUserToken ：11", "testLog");

                if (data != null) {
                    String token = data.getToken();
                    LogUtils2.saveLogFile("getUserToken ：", "testLog");
                    long expireTime = data.getExpireTime();
                    DefaultPrefs.getInstance().put("user_token", token);
                    DefaultPrefs.getInstance().put("expireTime", expireTime);
                    BusProvider.post(new TokenEvent());
                }
            }

            @Override
            public void onFailed(BaseDataResult<AppUserTokenData> result) {

            }
        });
    }

    /**
     * Saves only recShowStatus from the privacy response; null data or a failure keeps the
     * previously stored value.
     */
    public void loadPrivacySettings() {
        ApiClient.getInstance().getUserPrivacy(new ResponseCallback<BaseDataResult<PrivacySettingData>>() {
            @Override
            public void onSuccess(BaseDataResult<PrivacySettingData> result, boolean isCache) {
                PrivacySettingData data = result.getData();
                if (data != null) {
                    DefaultPrefs.getInstance().put("recShowStatus", data.getRecShowStatus());
                }
            }

            @Override
            public void onFailed(BaseDataResult<PrivacySettingData> result) {
            }
        });
    }

    /**
     * Marks the login as third-party and stores the encrypted user id; a failed encryption is only
     * printed and the rest continues. It then registers the stored account name as push alias
     * through PushUtils and PushAgent, ignoring the PushAgent result. The collect list is fetched
     * only if CollectManager is not ready, and then InjectKeyManager.checkAccount and
     * KeyboardInjectManager.reset run.
     */
    private void onThirdPartyBound(UserInfo.DataBean infoBean) {
        DefaultPrefs.getInstance().put("is_login_third", true);
        try {
            DefaultPrefs.getInstance().put("key_user_id", StringUtils.encrypt(infoBean.getId()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String aidName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));

        PushUtils.registerAlias(aidName);

        PushAgent.getInstance(getApplicationContext()).setAlias(aidName, "kUMessageAliasTypeBetop", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {

            }
        });

        if (!CollectManager.ready) {
            CollectManager.getInstance().fetchCollectList();
        }

        InjectKeyManager.getInstance().checkAccount();
        KeyboardInjectManager.getInstance().reset();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending countdown tick so it cannot update views of a destroyed screen.
        ZApplication.cancelRunnable(countdownTask);
    }
}
