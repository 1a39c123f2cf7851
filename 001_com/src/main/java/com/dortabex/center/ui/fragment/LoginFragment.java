/*
 * Runs the sign-in screen: a phone-and-password form, a phone-and-SMS-code form, a QQ sign-in
 * chain and a WeChat authorization request. Text watchers keep three "empty" flags, and those
 * flags set the login button's selected state; the protocol checkbox gates each login path through
 * checkProtocolAccepted. Password and code logins share loginCallback, which stores encrypted
 * account data in PrefsManager, registers a push alias, fires follow-up requests and posts Otto
 * events before closing the host activity. QQ sign-in is a chain of callbacks (SDK login, handler,
 * unionid request, QQ user-info request, server third-party login) that passes state through the
 * tencentAuth, unionId, nickname and avatarUrl fields. Results from child screens and the QQ SDK
 * arrive in onActivityResult, and onDestroy cancels the code countdown and releases the QQ
 * objects.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.LoginFlag;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.ThemeBeanList;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.StringResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FinishLoginEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.TokenEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.business.otto.YouBIChangeEvent;
import com.dortabex.center.common.util.EncodeUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.PrefsManager;
import com.dortabex.center.ui.activity.BindPhoneActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.dialog.InjectDialogFragment;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.PushUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseFragment drives the setup order used here: onPreCreate reads arguments, getLayoutRes
 * supplies the layout, and initViews binds views. Views fetched with findViewWithListener deliver
 * their clicks to onClick below.
 */
public class LoginFragment extends BaseFragment {


    /**
     * A click from a view with this id is handled exactly like btn_register in onClick and opens
     * the same register screen.
     */
    private final int registerViewId = 74565;

    private TextView loginButton;
    private LinearLayout protocolLayout;
    private TextView codeButton;

    private LinearLayout thirdLoginLayout;
    private TextView loginAccountText;
    private View loginAccountLine;
    private TextView loginPasswordText;
    private View loginPasswordLine;

    private LinearLayout passwordEditLayout;
    private LinearLayout codeEditLayout;

    private ImageView passwordShowImage;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView protocolCheck;

    /**
     * Request code for BindPhoneActivity, started after a QQ login that returned no bound phone.
     * onActivityResult finishes the host when that screen returns RESULT_OK.
     */
    private final int loginRequestCode = 2001;

    //qq
    private String nickname;
    /**
     * nickname and avatarUrl are filled by qqUserInfoListener and then read by thirdPartyLogin.
     * unionId is set only when the unionid response parses, so it can still be null when
     * thirdPartyLogin sends it.
     */
    private String avatarUrl;
    /**
     * qqLogin creates this lazily. It is set back to null after an auth error or cancel and after
     * each third-party login outcome, so the next QQ tap builds a fresh instance. While it is
     * non-null, onActivityResult forwards results to the QQ SDK.
     */
    private Tencent tencentAuth;
    private String unionId;


    /**
     * Optional package name taken from the fragment arguments. onDestroy launches it when the
     * value is non-empty.
     */
    private String pkgName;

    /**
     * Seconds left before another SMS code may be requested. sendLoginCode resets it to 120 and
     * each countdown tick subtracts one.
     */
    private int countdownSeconds = 120;

    /**
     * All three flags start true to match the empty inputs, so the login button starts unselected.
     * Each flag is updated by its field's TextWatcher.
     */
    private boolean phoneEmpty = true;
    private boolean codeEmpty = true;
    private boolean passwordEmpty = true;

    /**
     * Tracks the eye icon's state. It is false at start, so the first tap reveals the password.
     */
    private boolean passwordVisible;

    //是否是密码登录
    private boolean passwordLoginMode = true;


    /**
     * Moves the QQ SDK listener results into a handler on the thread that created the fragment.
     * what 0 carries the login JSON, what 1 an error and what 2 a cancel, matching the three
     * tencentListener methods.
     */
    Handler tencentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProgressDialogUtil.show(getContext(), getString(R.string.logining));
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    String openID;
                    String accessToken = "";
                    String expires_in;
                    // ret defaults to 0. If "ret" is missing from the JSON, the exception is
                    // swallowed and the openid/token fields are still read.
                    int ret = 0;
                    try {
                        ret = jsonObj.getInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only a zero ret copies the openid and token into tencentAuth. With any other
                    // ret, accessToken stays empty, but fetchUnionId below is still called.
                    if (ret == 0) {
                        try {
                            openID = jsonObj.getString("openid");
                            accessToken = jsonObj.getString("access_token");
                            expires_in = jsonObj.getString("expires_in");
                            // tencentAuth can already be null here, for example after onDestroy,
                            // so the SDK calls are guarded.
                            if (tencentAuth != null) {
                                tencentAuth.setOpenId(openID);
                                tencentAuth.setAccessToken(accessToken, expires_in);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Starts the second step of the QQ chain. The progress dialog shown above
                    // stays up until qqUserInfoListener or thirdPartyLogin dismisses it.
                    fetchUnionId(accessToken);
                    break;
                case 1:
                    // Dropping the instance makes the next qqLogin call create a new one. It also
                    // stops onActivityResult from forwarding to the SDK.
                    tencentAuth = null;
                    ToastUtils.showReplacingToastRes(R.string.authorization_fails);
                    break;
                case 2:
                    tencentAuth = null;
                    ToastUtils.showReplacingToastRes(R.string.authorization_cancle);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Treats the user as logged in when the stored account name decrypts to non-empty text.
     * onResume uses this to close the screen once a login has been saved.
     */
    private boolean isLoggedIn() {
        String userName = StringUtils.decrypt(PrefsManager.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(userName);
    }

    /**
     * Requests a user token after login. The token and its expiry are written to prefs, and a
     * TokenEvent is posted. A failure or null data leaves the stored values unchanged.
     */
    private void fetchUserToken() {
        ApiClient.getInstance().getUserToken(new ResponseCallback<BaseDataResult<AppUserTokenData>>() {
            @Override
            public void onSuccess(BaseDataResult<AppUserTokenData> baseDtaResult, boolean fromCache) {
                AppUserTokenData data = baseDtaResult.getData();
                LogUtils2.saveLogFile("getUserToken ：11", "testLog");
                if (data != null) {
                    String token = data.getToken();
                    // Logs only whether the token is present, not its value.
                    LogUtils2.saveLogFile("getUserToken ：" + (TextUtils.isEmpty(token) ? "empty" : "received"), "testLog");
                    long expireTime = data.getExpireTime();
                    PrefsManager.getInstance().put("user_token", token);
                    PrefsManager.getInstance().put("expireTime", expireTime);
                    // The event is posted after both values are stored, so subscribers that read
                    // prefs see the new token.
                    BusProvider.post(new TokenEvent());
                }

            }

            @Override
            public void onFailed(BaseDataResult<AppUserTokenData> baseDataResult) {
            }
        });
    }


    /**
     * Opens WebViewActivity with the address, the bar title and showTitleBar=true. It does nothing
     * when the fragment is detached.
     */
    private void openWebView(String url, String title) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("barTitle", title);
        intent.putExtra("showTitleBar", true);
        getActivity().startActivity(intent);

    }


    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // pkgName stays null when no arguments are passed, and onDestroy then skips the
            // launch.
            pkgName = arguments.getString("pkgName");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    public void initViews(View view) {
        // Pans the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        loginButton = findViewWithListener(R.id.btn_login);


        protocolLayout = (LinearLayout) findViewWithListener(R.id.ll_protocol);

        // Both tab headers route to onClick, which maps them to switchLoginTab.
        findViewWithListener(R.id.login_account_linear);
        findViewWithListener(R.id.login_password_linear);
        findViewWithListener(R.id.tv_login_search_pwd);
        findViewWithListener(R.id.tv_login_search_pwd);
        findViewWithListener(R.id.btn_register);
        findViewWithListener(R.id.tv_user_agreement);
        findViewWithListener(R.id.tv_privacy_policy);
        passwordShowImage = findViewWithListener(R.id.login_pwd_show_img);

        passwordEdit = findViewById(R.id.et_login_pwd);
        phoneEdit = findViewById(R.id.et_login_name);
        codeEdit = findViewById(R.id.et_login_code);
        protocolCheck = findViewById(R.id.iv_select_protocol);
        thirdLoginLayout = findViewById(R.id.ll_third);

        loginAccountText = findViewById(R.id.login_account_text);
        loginAccountLine = findViewById(R.id.login_account_line);
        loginPasswordText = findViewById(R.id.login_password_text);
        loginPasswordLine = findViewById(R.id.login_password_line);

        passwordEditLayout = findViewById(R.id.login_pass_edit_linear);
        codeEditLayout = findViewById(R.id.login_code_edit_linear);
        // codeButton is the send-code text. sendLoginCode and the countdown switch it between
        // enabled and disabled.
        codeButton = findViewWithListener(R.id.login_text_code);

        ((View) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Both calls need the views bound above. The watchers update loginButton, and the icons
        // are added into thirdLoginLayout.
        addThirdPartyLoginIcons();
        addTextWatchers();
    }

    /**
     * Factory with no arguments. pkgName then stays null, so nothing is launched on destroy.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register:
            case registerViewId:

                // Request code 4097 returns to onActivityResult, where resultCode 8192 finishes
                // this screen too.
                FragmentLauncher.openFragment4099ForResult(getActivity(), 4097);//4097 register
                break;
            case R.id.btn_login:
                // Selection, not enablement, shows whether the required fields hold text. An
                // unselected button still gets clicks and shows the mode's empty-input toast
                // instead of sending.
                if (loginButton.isSelected()) {
                    if (passwordLoginMode) {
                        loginByPassword();
                    }else {
                        loginByCode();
                    }

                } else {
                    if (passwordLoginMode) {
                        ToastUtils.showReplacingToastRes(R.string.login_error_empty);
                    }else {
                        ToastUtils.showReplacingToastRes(R.string.find_error_input_empty);
                    }

                }
                break;
            // Tapping the protocol row toggles the checkbox that checkProtocolAccepted reads.
            case R.id.ll_protocol:
                protocolCheck.setSelected(!protocolCheck.isSelected());
                break;
            case R.id.login_account_linear:
                // false selects SMS-code mode: the code input is shown and the password input is
                // hidden.
                switchLoginTab( false);
                break;
            case R.id.login_password_linear:
                switchLoginTab(true);
                break;
            case R.id.login_pwd_show_img:
                // Switches between masked and plain text and swaps the eye icon. The flag flips
                // after the branch, so it always describes the state just applied.
                if (passwordVisible) {
                    passwordShowImage.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_hide_w));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }else {
                    // 显示密码
                    passwordShowImage.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_show_w));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
                passwordVisible =!passwordVisible;
                break;
            case R.id.login_text_code:
                sendLoginCode();
                 break;

            // The tv_dialog_* ids belong to the privacy dialog built in checkProtocolAccepted,
            // which sets this fragment as their click listener. The dialog links therefore open
            // the same pages as the on-screen links.
            case R.id.tv_dialog_agreement:
            case R.id.tv_user_agreement:
                if (getActivity() != null) {
                    // The agreement page address is whatever SystemUtils.getVersionLabel returns.
                    // The bar title is the tapped text.
                    openWebView(SystemUtils.getVersionLabel(getActivity()), ((TextView) v).getText().toString());
                }
                break;
            case R.id.tv_privacy_policy:
            case R.id.tv_dialog_policy:
                openWebView(AppState.privacyPolicyUrl, ((TextView) v).getText().toString());
                break;
            case R.id.tv_login_search_pwd:
                // Request code 4098 comes back in onActivityResult; with resultCode 8194 the
                // stored account name is put into the phone field.
                FragmentLauncher.openFragment4103ForResult(getActivity(), 4098);
                break;

        }
    }

    /**
     * Checks that the phone field holds a phone number, then disables the send button so a second
     * tap cannot fire a second request. The button is enabled again when the server returns no
     * data, on failure and on error. On success it stays disabled while the 120-second countdown
     * runs.
     */
    private void sendLoginCode() {
        String nameOripwd = phoneEdit.getText().toString().trim();
        if (!EmailUtil.isPhoneNumber(nameOripwd)) {
            ToastUtils.showReplacingToastRes(R.string.login_error_phone);
            return;
        }
        codeButton.setEnabled(false);
        ApiClient.getInstance().sendCode(1, nameOripwd, 4, new ResponseCallback<ResultItem>(this) {

            @Override
            public void onSuccess(ResultItem resultItem, boolean b) {
                if (resultItem.getData() != null) {
                    ToastUtils.showReplacingToastRes(R.string.register_send_code_success);

                    // Resetting to 120 makes a send after an earlier countdown start from the full
                    // length again.
                    countdownSeconds = 120;
                    codeButton.setText(String.format(getResources().getString(R.string.register_code_count), countdownSeconds));
                    codeButton.setTextColor(getResources().getColor(R.color.color_999999));

                    startCountdown();

                } else {
                    codeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailed(ResultItem resultItem) {
                codeButton.setEnabled(true);
                ToastUtils.showReplacingToast(resultItem.getMsg());
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                codeButton.setEnabled(true);
                // Only error code -9996 gets a message, the check-network toast. Other codes just
                // re-enable the button.
                if (code == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.check_network);
                }
            }
        });
    }

    /**
     * The code itself is not checked here. onClick reaches this method only when the button is
     * selected, and in code mode that requires the code field to hold text.
     */
    private void loginByCode() {
        String nameOripwd = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (!EmailUtil.isPhoneNumber(nameOripwd)) {
            ToastUtils.showReplacingToastRes(R.string.login_error_phone);
            return;
        }
        // checkProtocolAccepted re-enables loginButton itself, so returning here leaves the button
        // usable.
        if (!checkProtocolAccepted()) {
            return;
        }
        // The button is disabled only after both checks pass. loginCallback enables it again on
        // status, failure and error.
        loginButton.setEnabled(false);
        ApiClient.getInstance().codeLogin(code, nameOripwd, loginCallback);

    }
    /**
     * The button is disabled first, so each early exit below must enable it again. The empty and
     * format branches do this here, and the protocol branch does it inside checkProtocolAccepted.
     */
    private void loginByPassword() {
        loginButton.setEnabled(false);
        String accountOrMobi = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(accountOrMobi) || TextUtils.isEmpty(password)) {
            loginButton.setEnabled(true);
            ToastUtils.showReplacingToastRes(R.string.login_error_empty);
            return;
        }
        if (!checkProtocolAccepted()) {
            return;
        }
        // The account must be an email or a phone number; other text gets a format toast and no
        // request.
        if (!EmailUtil.isEmail(accountOrMobi) && !EmailUtil.isPhoneNumber(accountOrMobi)) {
            loginButton.setEnabled(true);
            ToastUtils.showReplacingToastRes(R.string.find_error_format);
        } else {
            ProgressDialogUtil.show(getContext(), getString(R.string.logining));
            // The parameter order is common params, then account, then password. ApiUrlBuilder
            // puts them into the "login" endpoint URL under the public base URL.
            ParamBuilder params = new ParamBuilder().addCommonParams().add(accountOrMobi).add(password);
            String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "login", params);
            new RequestBuilder().setTag(createRequestKey(new String[]{ApiUrlBuilder.getPath("login")})).setUrl(url).build()
                    .execute(loginCallback, "login");
        }
    }

    /**
     * Shared result handler for password and code login. On success it stores the account,
     * registers the push alias, starts the follow-up requests, sets result 8193 and finishes the
     * host. The other branches re-enable the button and dismiss the progress dialog.
     */
    private final ResponseCallback<UserInfo> loginCallback = new ResponseCallback<UserInfo>() {
        @Override
        public void onSuccess(UserInfo userInfo, boolean b) {
            ToastUtils.showReplacingToast("登录成功");
            LogUtils2.logDebug("active-log-login-ss", new Gson().toJson(userInfo));

            LogUtils2.saveLogFile("请求地址 ：" + (userInfo == null || userInfo.getData() == null ? "empty" : "received"), "testLog");
            // Storage sits in one try block. If the data bean is null or encryption throws, the
            // remaining keys are skipped, but the method goes on to dismiss the dialog, post
            // events and finish.
            try {
                UserInfo.DataBean dataBean = userInfo.getData();
                // Clears the status message that onUserStatus stores under this key.
                PrefsManager.getInstance().put("usergag", "");
                PrefsManager.getInstance().put("key_user_id", StringUtils.encrypt("" + dataBean.getId()));
                PrefsManager.getInstance().put("key_account_name", StringUtils.encrypt("" + dataBean.getAccount()));
                // The value saved is the password field's text at success time, read after the
                // request returned.
                PrefsManager.getInstance().put("key_account_pwd", StringUtils.encrypt("" + passwordEdit.getText().toString()));
                String userInfoStr = new Gson().toJson(dataBean);
                PrefsManager.getInstance().put("key_account_info", userInfoStr);
                PrefsManager.getInstance().put("is_login_third", false);
                // The account name itself is the key, and it holds that account's isSynchronous
                // flag.
                PrefsManager.getInstance().put(dataBean.getAccount(), dataBean.isSynchronous());
                UserVerifyStatusData statusData = new UserVerifyStatusData(dataBean.getIsVerify(),
                        dataBean.getRealName(), dataBean.getIdentityCard(), dataBean.getBindPhone());
                PrefsManager.getInstance().put("key_account_verify", new Gson().toJson(statusData));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ProgressDialogUtil.dismiss();
            InjectKeyManager.getInstance().checkAccount();
            KeyboardInjectManager.getInstance().reset();
            // If the fragment is detached, the method returns here: push registration, events,
            // follow-up requests and the token fetch are skipped.
            if (getActivity() == null) {
                return;
            }
            //注册友盟推送
            String userName = StringUtils.decrypt(PrefsManager.getInstance().getString("key_account_name", ""));
            PushUtils.registerAlias(userName);
            PushAgent.getInstance(getContext()).setAlias(userName, "kUMessageAliasTypeBetop", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean issucess, String message) {
                }
            });

            BusProvider.post(new YouBIChangeEvent());
            activateDevice();
            loadPrivacySettings();
            loadThemes();
            BusProvider.post(new LoginEvent());
            // The result is set before finish so the caller receives 8193. The collect list is
            // fetched only when CollectManager is not yet ready.
            if (getActivity() != null) {
                getActivity().setResult(8193);
                if (!CollectManager.ready) {
                    CollectManager.getInstance().fetchCollectList();
                }
                getActivity().finish();
            }
            // Runs after finish is requested. Its callback touches only prefs and the bus, so it
            // works without the fragment's views.
            fetchUserToken();

        }

        // Branch for a server-reported account status: the message is stored under "usergag" and
        // shown in a one-button dialog, and the screen stays open.
        @Override
        public void onUserStatus(String Message) {
            LogUtils2.logDebug("active-log-login-Fa", "" + Message);
            PrefsManager.getInstance().put("usergag", Message);
            loginButton.setEnabled(true);
            ProgressDialogUtil.dismiss();
            InjectDialogFragment singleDialog = InjectDialogFragment.newInstance(true);
            singleDialog.setMessage(Message);
            singleDialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
            singleDialog.show(getFragmentManager(), "");
            BusProvider.post(new UserInfoChangeEvent());
        }

        @Override
        public void onFailed(UserInfo userInfo) {
            LogUtils2.logDebug("active-log-login-Fa1", "" + userInfo);
            loginButton.setEnabled(true);
            ProgressDialogUtil.dismiss();
            ToastUtils.showReplacingToast(userInfo.getMsg());

        }

        @Override
        public void onErrorCode(int i) {
            super.onErrorCode(i);
            LogUtils2.logDebug("active-log-login-er", "" + i);
            loginButton.setEnabled(true);
            ProgressDialogUtil.dismiss();
            if (i == -9996) {
                ToastUtils.showReplacingToastRes(R.string.check_network);
            }
        }

        @Override
        public void onResponse(String s, int i) {
            super.onResponse(s, i);
            LogUtils2.logDebug("active-log-login-re", "" + s);
            if (LogUtils2.logEnabled) {
                LogUtils2.writeResLog(StringUtils.decrypt(s), "login");
            }
        }
    };
    /**
     * Calls the "activate" endpoint without parameters. On success it copies the returned home
     * page into AppState.channelName; failure is ignored.
     */
    private void activateDevice() {
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activate", null);
        new RequestBuilder().setTag("activate").setUrl(url).build().execute(new ResponseCallback<ResultItem>() {

            @Override
            public void onFailed(ResultItem arg0) {

            }

            @Override
            public void onSuccess(ResultItem resultItem, boolean arg1) {
                // The response data must be non-null here, or this line throws inside the
                // callback.
                AppState.channelName= resultItem.getData().getHomePage();
                LogUtils2.logDebug("active-log-a", new Gson().toJson(resultItem));
            }
            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);
                LogUtils2.logDebug("active-log-a-re", new Gson().toJson(s));
            }
        });
    }
    /**
     * Fetches privacy settings and stores only recShowStatus. A missing data object or a failure
     * leaves the pref unchanged.
     */
    public void loadPrivacySettings() {
        ApiClient.getInstance().getUserPrivacy(new ResponseCallback<BaseDataResult<PrivacySettingData>>(){
            @Override
            public void onSuccess(BaseDataResult<PrivacySettingData> baseDataResult, boolean b) {
                PrivacySettingData data = baseDataResult.getData();
                if (data != null) {
                    PrefsManager.getInstance().put("recShowStatus", data.getRecShowStatus());
                }
            }

            @Override
            public void onFailed(BaseDataResult<PrivacySettingData> baseDataResult) {
            }

        });
    }


    /**
     * Fetches the user's skin list and hands its rows to ThemeManager. Failure is ignored.
     */
    private void loadThemes() {
        ApiClient.getInstance().getUserSkinList(new ResponseCallback<BaseDataResult<ThemeBeanList>>() {
            @Override
            public void onSuccess(BaseDataResult<ThemeBeanList> baseDataResult, boolean b) {
                ThemeBeanList data = baseDataResult.getData();
                ThemeManager.getInstance().saveThemeBeanList(data.getRows());

            }

            @Override
            public void onFailed(BaseDataResult<ThemeBeanList> baseDataResult) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4097 && resultCode == 8192) {
            getActivity().setResult(8192);

            getActivity().finish();
        }
        // Any request other than 8201 that returns 8193 turns into result 8192 for the caller and
        // opens the next screen through FragmentLauncher.openFragment4130.
        if (requestCode != 8201 && resultCode == 8193) {
            getActivity().setResult(8192);
            FragmentLauncher.openFragment4130(getContext(), null);
            getActivity().finish();
        }

        // 8201 with 8193 passes 8193 on and opens screen 4149 instead.
        if (requestCode == 8201 && resultCode == 8193) {
            getActivity().setResult(8193);
            FragmentLauncher.startFragment(getContext(), 4149);
            getActivity().finish();
        }

        // Refills the phone field with the account name that the other screen saved in prefs.
        if (requestCode == 4098 && resultCode == 8194) {
            String userName = StringUtils.decrypt(PrefsManager.getInstance().getString("key_account_name", ""));
            phoneEdit.setText(userName);
        }
        // 提供给QQ登录
        if (tencentAuth != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
        }

        // RESULT_OK from BindPhoneActivity, started with loginRequestCode, closes the login
        // screen.
        if (requestCode == loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }else if (requestCode == 10100) {
            // For request 10100, only these three result codes are passed to
            // Tencent.handleResultData with the same listener.
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, tencentListener);
            }
        }
    }
    /**
     * Sends a WeChat authorization request for the user-info scope when the app is installed, and
     * shows a toast otherwise. AppState.pageIndex is set to 0 before sending.
     */
    private void sendWechatAuth() {
        if (ZApplication.wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            AppState.pageIndex = 0;
            ZApplication.wxApi.sendReq(req);
        } else {
            ToastUtils.showReplacingToastRes(R.string.wechat_not_installed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Creates the QQ instance on first use and starts authorization for all scopes. The result
     * reaches tencentListener.
     */
    private void qqLogin() {
        if (tencentAuth == null) { //appid
            tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", ZApplication.getAppContext());
        }
        tencentAuth.login(getActivity(), "all", tencentListener);
    }

    /**
     * Each callback only posts to tencentHandler: onComplete with the JSON (what 0), onError with
     * the UiError (what 1), onCancel with no object (what 2).
     */
    IUiListener tencentListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Message msg = tencentHandler.obtainMessage();

            msg.obj = o;
            msg.what = 0;
            tencentHandler.sendMessage(msg);
        }

        @Override
        public void onError(UiError uiError) {
            Message msg = tencentHandler.obtainMessage();
            msg.obj = uiError;
            msg.what = 1;
            tencentHandler.sendMessage(msg);
        }

        @Override
        public void onCancel() {
            Message msg = tencentHandler.obtainMessage();
            msg.what = 2;
            tencentHandler.sendMessage(msg);
        }
    };

    /**
     * Third step of the QQ chain: it asks the QQ SDK for the profile using the token held by
     * tencentAuth and answers through qqUserInfoListener. It does nothing when the instance was
     * already cleared.
     */
    private void fetchQqUserInfo() {
        if (tencentAuth == null) {
            return;
        }
        com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(getContext(), tencentAuth.getQQToken());
        info.getUserInfo(qqUserInfoListener);
    }

    /**
     * 先通过access_token换取unionID
     */
    private void fetchUnionId(String qqToken) {
        // Asks graph.qq.com for the openid response with unionid included. The token is appended
        // as is, and caching is turned off so each attempt reaches the server.
        String url = "https://graph.qq.com/oauth2.0/me?access_token=" + qqToken + "&unionid=1";
        new RequestBuilder().setUrl(url).setCache(false).build().execute(new StringResponseCallback<String>() {
            @Override
            public void onSuccess(String s, boolean b) {
                try {
                    // The unionid is cut from between the last colon and the last double quote, so
                    // it must be the last quoted value. Example: for {"unionid":"AB"} the last
                    // colon is at index 10, so the start is 12; the last quote is at 14;
                    // substring(12, 14) gives AB.
                    if (!TextUtils.isEmpty(s) && s.contains("unionid")) {
                        int lastScr = s.lastIndexOf("\"");
                        int unionidScr = s.lastIndexOf(":") + 2;
                        unionId = s.substring(unionidScr, lastScr);
                        LogUtils2.logDebug("unionid", "onSuccess: " + unionId);
                    }
                    LogUtils2.logDebug("unionid", "onSuccess: " + s);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block, together with onFailed and onErrorCode, always moves on
                    // to the user-info step, whether or not a unionid was parsed.
                    fetchQqUserInfo();
                }
            }

            @Override
            public void onFailed(String s) {
                fetchQqUserInfo();
            }

            @Override
            public void onErrorCode(int i) {
                fetchQqUserInfo();
            }
        });
    }

    /**
     * Last QQ step before the server call. On success it takes the nickname and the figureurl_2
     * avatar and calls thirdPartyLogin. A missing field throws, is caught and only dismisses the
     * progress dialog.
     */
    IUiListener qqUserInfoListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showReplacingToast(uiError.errorCode + uiError.errorMessage + uiError.errorDetail);
            ProgressDialogUtil.dismiss();
        }

        @Override
        public void onComplete(Object o) {
            if (o == null) {
                return;
            }
            try {
                JSONObject json = (JSONObject) o;
                nickname = json.getString("nickname");
                avatarUrl = json.getString("figureurl_2");
                thirdPartyLogin();
            } catch (Exception ignored) {
                ProgressDialogUtil.dismiss();
            }
        }

        @Override
        public void onCancel() {
            ProgressDialogUtil.dismiss();
        }
    };

    /**
     * Parameter order: common params, extra params, 1, 2, the QQ openid, the encoded nickname
     * bytes, the avatar URL and the unionid. The request goes to "thirdlogin" with caching off.
     */
    private void thirdPartyLogin() {
        ParamBuilder params = new ParamBuilder().addCommonParams().addExtraParams().add(1)
                .add(2).add(tencentAuth.getOpenId()).add(EncodeUtils.encode(nickname.getBytes()))
                .add(avatarUrl).add(unionId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "thirdlogin", params);
        new RequestBuilder().setUrl(url).setCache(false).build().execute(new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo, boolean isFromcache) {
                // activateDevice and loadThemes run for each successful response, whether or not a
                // phone is bound.
                UserInfo.DataBean user = userInfo.getData();

                activateDevice();

                loadThemes();

                // Account data is saved only when the server returns a bound phone. Without one,
                // nothing is stored, and the user is sent to BindPhoneActivity below.
                if (user.getBindPhone() != null && !user.getBindPhone().equals("")) {


                    try {
                        PrefsManager.getInstance().put("key_account_name", StringUtils.encrypt(user.getAccount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String userInfoStr = new Gson().toJson(user);
                    PrefsManager.getInstance().put("key_account_info", userInfoStr);
                    PrefsManager.getInstance().put("is_login_third", true);
                    PrefsManager.getInstance().put(user.getAccount(), user.isSynchronous());
                    try {
                        PrefsManager.getInstance().put("key_user_id", StringUtils.encrypt(user.getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UserVerifyStatusData statusData = new UserVerifyStatusData(user.getIsVerify(),
                            user.getRealName(), user.getIdentityCard(), user.getBindPhone());
                    PrefsManager.getInstance().put("key_account_verify", new Gson().toJson(statusData));

                    //注册友盟推送
                    String userName = StringUtils.decrypt(PrefsManager.getInstance().getString("key_account_name", ""));
                    PushUtils.registerAlias(userName);
                    PushAgent.getInstance(getContext()).setAlias(userName, "kUMessageAliasTypeBetop", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean issucess, String message) {
                        }
                    });

                    if (!CollectManager.ready) {
                        CollectManager.getInstance().fetchCollectList();
                    }

                    InjectKeyManager.getInstance().checkAccount();
                    KeyboardInjectManager.getInstance().reset();
                }

                // After 300 ms, the dialog is dismissed and the QQ instance is released. Then the
                // user either goes to phone binding or gets result 8193, the login events and
                // finish. This only happens while the fragment is still attached.
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.dismiss();
                        tencentAuth = null;
                        if (getActivity() != null) {
                            if (user.getBindPhone()==null||user.getBindPhone().equals("")) {
                                Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                                intent.putExtra("account", user.getAccount());
                                intent.putExtra("bindType", 2);
                                // Uses loginRequestCode, so a RESULT_OK from the bind screen
                                // finishes this one in onActivityResult.
                                startActivityForResult(intent, loginRequestCode);
                            }else {
                                ToastUtils.showReplacingToast("登录成功");

                                getActivity().setResult(8193);
                                BusProvider.post(new YouBIChangeEvent());
                                BusProvider.post(new LoginEvent());
                                getActivity().finish();
                            }
                        }
                    }
                }, 300);
                // These two start right away, before the delayed step, whether or not a phone was
                // bound.
                fetchUserToken();
                loadPrivacySettings();
            }


            @Override
            public void onFailed(UserInfo userInfo) {
                LogUtils2.logInfo("onFailed", "test");
                ToastUtils.showReplacingToast(userInfo.getMsg());
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.dismiss();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 200);
                tencentAuth = null;
            }

            @Override
            public void onUserStatus(String s) {
                LogUtils2.logInfo("onUserFailed", "test");
                PrefsManager.getInstance().put("usergag", s);
                ProgressDialogUtil.dismiss();
                InjectDialogFragment singleDialog = InjectDialogFragment.newInstance(true);
                singleDialog.setMessage(s);
                singleDialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                singleDialog.show(getFragmentManager(), "");
                BusProvider.post(new UserInfoChangeEvent());

            }
            @Override
            public void onErrorCode(int i) {
                super.onErrorCode(i);
                LogUtils2.logInfo("onError", "test");
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.dismiss();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 200);
                tencentAuth = null;
                if (i == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.check_network);
                }
            }

            @Override
            public void onResponse(String result, int operationId) {
                super.onResponse(result, operationId);
            }
        }, "thirdlogin");
    }

    /**
     * Switches between password mode (true) and code mode (false). The active tab gets white text,
     * the px52 size and a visible underline, while the other tab gets login_text2, px44 and an
     * invisible underline. The matching input row is shown and the other is gone. The button state
     * is then recomputed for the new mode.
     */
    private void switchLoginTab(boolean isPassword) {
        if (passwordLoginMode == isPassword) {
            return;
        }
        passwordLoginMode = isPassword;

        loginAccountText.setTextColor(isPassword ?getResources().getColor(R.color.login_text2): getResources().getColor(R.color.ffffff));
        loginAccountLine.setVisibility(isPassword?View.INVISIBLE:View.VISIBLE);
        loginAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(isPassword ? R.dimen.px44 : R.dimen.px52));
        loginPasswordText.setTextColor(isPassword ?  getResources().getColor(R.color.ffffff):getResources().getColor(R.color.login_text2));
        loginPasswordLine.setVisibility(isPassword?View.VISIBLE:View.INVISIBLE);
        loginPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(isPassword ? R.dimen.px52 : R.dimen.px44));

        codeEditLayout.setVisibility(isPassword ?View.GONE :View.VISIBLE);
        passwordEditLayout.setVisibility(isPassword ?View.VISIBLE :View.GONE);

        updateLoginButtonState();

    }

    /**
     * Holds the latest scheduled tick so onDestroy can cancel it. Each tick replaces it before
     * rescheduling, so the field always points at the pending one.
     */
    private Runnable countdownRunnable;

    /**
     * Schedules one tick one second ahead, and each tick schedules the next. With countdownSeconds
     * at 120, the label reads 119, 118 and so on. On the 120th tick the value hits 0, the button
     * is enabled again and the send label returns.
     */
    private void startCountdown() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // The decrement runs before the check, so the count reaches exactly 0 and stops;
                // the label never shows 0.
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    codeButton.setEnabled(true);
                    codeButton.setText(R.string.register_error_code_empty1);
                    codeButton.setTextColor(getResources().getColor(R.color.login_text1));

                } else {
                    codeButton.setText(String.format(getResources().getString(R.string.register_code_count), countdownSeconds));
                    startCountdown();
                }
            }
        };

        ZApplication.runDelayed(countdownRunnable,1000);
    }

    /**
     * Reads the stored third-party flags JSON. When no flags are stored, Gson yields null and no
     * icon is added. Each icon is added only when its flag equals 1, in the order WeChat, QQ,
     * Weibo.
     */
    private void addThirdPartyLoginIcons() {
        String loginInfoStr = PrefsManager.getInstance().getString("third_login_is_show", "");
        LoginFlag loginFlags = new Gson().fromJson(loginInfoStr, LoginFlag.class);
        if (loginFlags == null) {
            return;
        }

        // All three icons are px140 squares. The second and third get a px50 left margin to space
        // them from the icon before.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px140), getResources().getDimensionPixelSize(R.dimen.px140));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px140), getResources().getDimensionPixelSize(R.dimen.px140));
        params2.setMargins(getResources().getDimensionPixelSize(R.dimen.px50), 0, 0, 0);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px140), getResources().getDimensionPixelSize(R.dimen.px140));
        params3.setMargins(getResources().getDimensionPixelSize(R.dimen.px50), 0, 0, 0);

        ImageView wxIcon = new ImageView(getContext());
        wxIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wechat));
        wxIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        wxIcon.setLayoutParams(params);
        wxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat and QQ taps go through the same protocol check as the login button before
                // starting authorization.
                if (checkProtocolAccepted()) {
                    sendWechatAuth();
                }
            }
        });
        ImageView qqIcon = new ImageView(getContext());
        qqIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_qq));
        qqIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        qqIcon.setLayoutParams(params2);
        qqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkProtocolAccepted()) {
                    qqLogin();
                }
            }
        });
        ImageView wbIcon = new ImageView(getContext());
        wbIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_weibo));
        wbIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        wbIcon.setLayoutParams(params3);

        int qq = loginFlags.getQq();
        int weibo = loginFlags.getWb();
        int wechat = loginFlags.getWx();
        if (wechat == 1) {
            thirdLoginLayout.addView(wxIcon);
        }
        if (qq == 1) {
            thirdLoginLayout.addView(qqIcon);
        }
        if (weibo == 1) {
            thirdLoginLayout.addView(wbIcon);
        }

    }

    /**
     * Each watcher updates one empty flag from the raw text length and recomputes the button
     * state. Spaces count as content here, though the login methods trim before sending.
     */
    private void addTextWatchers() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneEmpty = s.length() == 0;
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeEmpty = s.length() == 0;
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEmpty = s.length() == 0;
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Password mode needs phone and password, and code mode needs phone and code. Only the
     * selected state changes; the enabled state is left to the login methods.
     */
    private void updateLoginButtonState() {
        boolean state=false;
        if(this.passwordLoginMode)
        {
            state =  !phoneEmpty && !passwordEmpty;
        }else {
            state =  !phoneEmpty && !codeEmpty;
        }
        loginButton.setSelected(state);
    }

    /**
     * Returns true when the protocol box is ticked. Otherwise it re-enables the login button,
     * shakes the protocol row and shows a dialog with agreement and policy links, then returns
     * false. The caller must stop, and the user has to tap login again after accepting.
     */
    private boolean checkProtocolAccepted() {
        if (protocolCheck.isSelected()) {
            return true;
        }
        loginButton.setEnabled(true);
        // Keyframes -5, 0, 5 px with a repeat count of 2 play three times at 70 ms each, about 210
        // ms in total.
        ObjectAnimator animator = ObjectAnimator.ofFloat(protocolLayout, "translationX", -5, 0, 5);
        animator.setRepeatCount(2);
        animator.setDuration(70);
        animator.start();
        WxBindFailDialog successDialog = new WxBindFailDialog(getActivity());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy_policy, null);
        contentView.findViewById(R.id.tv_dialog_agreement).setOnClickListener(LoginFragment.this);
        contentView.findViewById(R.id.tv_dialog_policy).setOnClickListener(LoginFragment.this);
        successDialog.setTitle(getString(R.string.login_policy_title))
                .setContent(null)
                .setCustomView(contentView)
                .setCancelText(getString(R.string.login_policy_left_button))
                .setOkText(getString(R.string.login_policy_right_button))
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the dialog's ok button ticks the box. It does not retry the login
                        // that was blocked.
                        if (v.getId() == R.id.ok) {
                            protocolCheck.setSelected(true);
                        }
                    }
                })
                .show();
        return false;
    }

    /**
     * Otto subscriber: when a FinishLoginEvent arrives, result 8193 is set and the host activity
     * is finished.
     */
    @com.squareup.otto.Subscribe
    public void finish(FinishLoginEvent event) {
        getActivity().setResult(8193);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Releases the QQ listeners and instance, logging out first if one exists. It empties the icon
     * row and drops pending handler messages so no queued QQ result runs after destroy.
     */
    @Override
    public void onDestroy() {

        qqUserInfoListener = null;
        tencentListener = null;
        if (tencentAuth != null) {
            tencentAuth.logout(getActivity());
            tencentAuth = null;
        }
        if (thirdLoginLayout != null) {
            thirdLoginLayout.removeAllViews();
            thirdLoginLayout = null;
        }
        tencentAuth = null;
        loginButton = null;
        passwordEdit = null;
        phoneEdit = null;
        tencentHandler.removeCallbacksAndMessages(null);

        // 刷新一下用户信息
        BusProvider.post(new UserInfoChangeEvent());
        if (!TextUtils.isEmpty(pkgName)) {
            PackageUtils.launchGame(ZApplication.getAppContext(), pkgName);
        }
        // Cancels the pending countdown tick so it cannot touch codeButton after destroy.
        ZApplication.cancelRunnable(countdownRunnable);
        super.onDestroy();
    }

}
