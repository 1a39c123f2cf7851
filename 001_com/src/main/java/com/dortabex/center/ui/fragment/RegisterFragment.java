/*
 * Drives the account sign-up screen: it binds the form, checks the account name, verification
 * code, password pair and agreement box, and sends the register request. Text watchers keep four
 * emptiness flags that mark the register button ready through refresh_btn, and set status icons
 * beside the password fields as the user types. The get-code button calls sendCode and, on
 * success, starts a 120-second countdown built from one-second runnables posted through
 * ZApplication, which onDestroy removes. A successful registration saves account data in
 * DefaultPrefs, binds the push alias, posts a UserInfoChangeEvent, finishes the activity and then
 * requests a user token.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.TokenEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PushUtils;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment {
    private ImageView pwdShowImg1;
    private ImageView pwdShowImg2;
    private EditText etUserName;
    private EditText etUserPwd;
    private EditText etCommitPwd;
    private EditText etCode;
    private EditText etInvitationCode;
    private TextView buttonGetCode;
    private TextView buttonRegiester;
    private ImageView selectArgument;
    private LinearLayout selectArgumentLayout;
    /**
     * Each flag is true while its password field shows plain text, and each click on the matching
     * eye icon flips it.
     */
    private boolean show1 = false;
    private boolean show2 = false;
    /**
     * Seconds left in the code countdown. It is reset to 120 on each successful send and
     * decremented once per posted step until it reaches 0.
     */
    private int sec = 120;
    /**
     * Holds the most recently posted countdown step. Each step builds a new Runnable and
     * overwrites this field, so onDestroy can remove the one still pending.
     */
    private Runnable r;
    /**
     * These hold the form's values as read at the start of every onClick. sendRegisterCode uses
     * name from here, so it depends on onClick having refreshed it first.
     */
    private String name;
    private String code;
    private String input_password1;
    private String input_password2;
    //输入框是否为空的标识
    private boolean is_empty_name = true;
    /**
     * The flags start true because the fields start empty. refresh_btn marks the register button
     * ready only when all four are false.
     */
    private boolean is_empty_code = true;
    private boolean is_empty_pwd = true;
    private boolean is_empty_pwd2 = true;

    /**
     * Status icons beside the two password fields. They are hidden while a field is empty and
     * otherwise show a correct or error mark set by the text watchers.
     */
    private ImageView pwdImage;
    private ImageView commitPwdImage;
    /**
     * Inline mismatch message. It is shown when register is pressed with unequal passwords and
     * hidden again once the confirm field matches.
     */
    private TextView registerPwdError;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_register;
    }

    @Override
    public void initViews(View view) {
        //输入框有焦点后，界面不会因为键盘弹出而发生形变
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        etUserName = (EditText) findViewById(R.id.et_register_name);
        etUserPwd = (EditText) findViewById(R.id.et_register_pwd);
        etCommitPwd = (EditText) findViewById(R.id.et_commit_pwd);
        etCode = (EditText) findViewById(R.id.et_code);
        etInvitationCode =(EditText) findViewById(R.id.invitation_code);
        buttonGetCode = (TextView) findViewWithListener(R.id.bt_code);
        buttonRegiester = (TextView) findViewWithListener(R.id.btn_register);
        selectArgument = (ImageView) findViewById(R.id.select_agreement);
        selectArgumentLayout = (LinearLayout) findViewWithListener(R.id.select_agreement_layout);

        // These views only need click routing, so the returned references are not kept.
        findViewWithListener(R.id.tv_user_agreement);
        findViewWithListener(R.id.tv_privacy_policy);
        findViewWithListener(R.id.ivBack);
        pwdShowImg1 = (ImageView) findViewWithListener(R.id.register_pwd_show_img1);
        pwdShowImg2 = (ImageView) findViewWithListener(R.id.register_pwd_show_img2);


        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        pwdImage = (ImageView) findViewById(R.id.pwd_image);
        commitPwdImage = (ImageView) findViewById(R.id.commit_pwd_image);
        registerPwdError = (TextView) findViewById(R.id.register_pwd_error);

        textChangedListener();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        name = etUserName.getText().toString().trim();
        input_password1 = etUserPwd.getText().toString().trim();
        input_password2 = etCommitPwd.getText().toString().trim();
        // The code is read untrimmed, unlike the name and passwords, so a code made only of spaces
        // passes the emptiness check below.
        code = etCode.getText().toString();
        switch (v.getId()) {
            case R.id.bt_code:
                sendRegisterCode();
                break;
            case R.id.btn_register:
                hideKeyboard();
                // The checks run in a fixed order and stop at the first failure with a single
                // toast: the account must be a phone or email, the code non-empty, the password
                // non-empty, 6 to 20 valid characters, in a valid format, equal to the
                // confirmation, and the agreement must be ticked. For example, a 5-character
                // password fails at the length step and shows register_pwd_rule1 without reaching
                // the format check.
                if (EmailUtil.isPhoneOrEmail(name)) {
                    if (!TextUtils.isEmpty(code)) {
                        if (!TextUtils.isEmpty(input_password1)) {
                            if (input_password1.length() >= 6 && input_password1.length() <= 20 && EmailUtil.isPasswordCharsValid(input_password1)) {//限定为6-20位
                                if (EmailUtil.isPasswordFormatValid((CharSequence) input_password1)) {
                                    if (input_password1.equals(input_password2)) {
                                        if (selectArgument.isSelected()) {
                                            doRegister();
                                        } else {
                                            // When the agreement is not ticked, the row shakes
                                            // through -5, 0 and 5 pixels over 70 ms. One run plus
                                            // two repeats makes three passes, and then a dialog
                                            // offers to accept.
                                            ObjectAnimator animator = ObjectAnimator.ofFloat(selectArgumentLayout, "translationX", -5, 0, 5);
                                            animator.setRepeatCount(2);
                                            animator.setDuration(70);
                                            animator.start();
                                            WxBindFailDialog wxBindFailDialog = new WxBindFailDialog(getActivity());
                                            View viewCustom = LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy_policy, null);
                                            TextView userPrivacyPolicy = viewCustom.findViewById(R.id.tv_dialog_agreement);
                                            // Both dialog links reuse this onClick and land in the
                                            // tv_dialog_agreement and tv_dialog_policy cases.
                                            userPrivacyPolicy.setOnClickListener(this);
                                            TextView privacyPolicyWebView = viewCustom.findViewById(R.id.tv_dialog_policy);
                                            privacyPolicyWebView.setOnClickListener(this);
                                            wxBindFailDialog.setTitle(getString(R.string.login_policy_title))
                                                    .setContent(null)
                                                    .setCustomView(viewCustom)
                                                    .setCancelText(getString(R.string.login_policy_left_button))
                                                    .setOkText(getString(R.string.login_policy_right_button))
                                                    .setOnConfirmListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Only the ok button ticks the agreement. It does
                                                            // not start registration, so the user must press
                                                            // register again.
                                                            switch (v.getId()) {
                                                                case R.id.ok:
                                                                    selectArgument.setSelected(true);
                                                                    break;
                                                            }
                                                        }
                                                    })
                                                    .show();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), R.string.register_error_pwd_equal1, Toast.LENGTH_SHORT).show();
                                        // The toast and the inline error both appear. The
                                        // confirm-field watcher hides the inline error once the
                                        // passwords match.
                                        registerPwdError.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(getContext(), R.string.modify_pwd_format_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastUtils.showToastRes(R.string.register_pwd_rule1);
                            }
                        } else {
                            ToastUtils.showToastRes(R.string.register_error_pwd_empty);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.register_error_code_empty, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.register_error_name_phone, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivBack:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.select_agreement_layout:
                // Tapping anywhere on the row flips the selected state, which is what the register
                // check reads.
                selectArgument.setSelected(!selectArgument.isSelected());
                break;

            case R.id.register_pwd_show_img1:
                // When show1 is true, plain text is showing, so this branch masks the field again
                // and sets the hide icon. The flag is flipped after either branch.
                if (show1) {
                    pwdShowImg1.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_hide_b));
                    etUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pwdShowImg1.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_show_b));
                    etUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                show1 = !show1;
                break;
            case R.id.register_pwd_show_img2:
                // Same toggle as above, for the confirmation field and tracked by show2.
                if (show2) {
                    pwdShowImg2.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_hide_b));
                    etCommitPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pwdShowImg2.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_show_b));
                    etCommitPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                show2 = !show2;
                break;
            case R.id.tv_dialog_agreement:
            case R.id.tv_user_agreement:
                //点击打开用户协议
                if (getActivity() != null) {
                    // The app's version label is passed as the url argument of openWebPage, and
                    // the tapped link's own text becomes the page title.
                    String version = SystemUtils.getVersionLabel(getActivity());
                    openWebPage(version, ((TextView) v).getText().toString());
                }
                break;
            case R.id.tv_dialog_policy:
            case R.id.tv_privacy_policy:
                //点击打开隐私政策
                openWebPage(AppState.privacyPolicyUrl, ((TextView) v).getText().toString());
                break;

        }
    }

    /**
     * Starts WebViewActivity with url, barTitle and showTitleBar extras. Returns without doing
     * anything when the fragment has no activity.
     */
    private void openWebPage(String url, String title) {
        if (getActivity() == null) {
            return;
        }
        Intent linkIntent = new Intent(getActivity(), WebViewActivity.class);
        linkIntent.putExtra("url", url);
        linkIntent.putExtra("barTitle", title);
        linkIntent.putExtra("showTitleBar", true);
        getActivity().startActivity(linkIntent);
    }

    /**
     * The name field is used only to get a window token, which the input method manager needs to
     * hide the keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etUserName.getWindowToken(), 0); //强制隐藏键盘

    }

    /**
     * Relies on name as last read in onClick. The button is disabled before the request so it
     * cannot be tapped twice, and every outcome that does not start the countdown enables it
     * again.
     */
    private void sendRegisterCode() {
        //判断账户是否为手机号或者邮箱
        if (EmailUtil.isPhoneOrEmail(name)) {
            buttonGetCode.setEnabled(false);
        } else {
            ToastUtils.showToastRes(R.string.register_error_name_phone);
            return;
        }
        // The request sends the raw field text rather than the trimmed name, together with fixed
        // integer arguments.
        ApiClient.getInstance().sendCode(1, etUserName.getText().toString(), 1, new ResponseCallback<ResultItem>(this) {
            @Override
            public void onSuccess(ResultItem result, boolean isCache) {
                // A success response with null data counts as not sent: no toast appears and the
                // button becomes usable again.
                if (result.getData() != null) {
                    ToastUtils.showToastRes(R.string.register_send_code_success);
                    // The label shows 120 immediately, and the first decrement comes one second
                    // later.
                    sec = 120;
                    buttonGetCode.setText(String.format(getResources().getString(R.string.register_code_count), sec));
                    buttonGetCode.setTextColor(getResources().getColor(R.color.color_999999));
                    startCountdown();
                } else {
                    buttonGetCode.setEnabled(true);
                }
            }

            @Override
            public void onFailed(ResultItem result) {
                buttonGetCode.setEnabled(true);
                ToastUtils.showReplacingToast(result.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                buttonGetCode.setEnabled(true);
                // Only -9996 adds the check_network toast. Other codes just enable the button
                // again after the base handling.
                if (errorCode == -9996) {
                    ToastUtils.showToastRes(R.string.check_network);
                }
            }
        });
    }

    /**
     * Posts one step a second later. Each step decrements sec and either calls startCountdown
     * again to post the next step, or, at 0, enables the button and restores its label and color.
     * Starting from 120, this gives 120 steps, the last at about two minutes.
     */
    private void startCountdown() {
        r = new Runnable() {
            @Override
            public void run() {
                sec--;
                if (sec == 0) {
                    buttonGetCode.setEnabled(true);
                    buttonGetCode.setText(R.string.register_error_code_empty1);
                    buttonGetCode.setTextColor(getResources().getColor(R.color.login_text1));
                } else {
                    buttonGetCode.setText(String.format(getResources().getString(R.string.register_code_count), sec));
                    startCountdown();
                }
            }
        };
        // The button stays disabled until sec reaches 0, so only one chain runs at a time, and its
        // single pending step is the one stored in r.
        ZApplication.postDelayed(r, 1000);
    }

    /**
     * 监听
     */
    private void textChangedListener() {
        // Adds one watcher per required field. Each watcher updates its emptiness flag and calls
        // refresh_btn, and the two password watchers also update their icons. The invitation code
        // field has no watcher and does not affect the button.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                is_empty_name = s.length() == 0;
                refresh_btn();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newStr = s.toString();
                Pattern p = Pattern.compile("[^@._a-zA-Z0-9]");
                Matcher m = p.matcher(newStr);
                String kk = m.replaceAll("").trim();
                if (!newStr.equals(kk)) {
                    etUserName.setText(kk);
                    etUserName.setSelection(kk.length());
                    ToastUtils.showReplacingToast("包含非法字符");
                }
            }
        });


        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                is_empty_code = s.length() == 0;

                refresh_btn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etUserPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                is_empty_pwd = s.length() == 0;
                refresh_btn();

                if (is_empty_pwd) {
                    pwdImage.setVisibility(View.INVISIBLE);
                } else {
                    // The icon applies the same length and character rules as the register check,
                    // but not the format check, so a correct mark does not guarantee that step
                    // passes.
                    if (s.length() >= 6 && s.length() <= 20 && EmailUtil.isPasswordCharsValid(s.toString())) {
                        pwdImage.setBackground(getResources().getDrawable(R.mipmap.register_correct));
                    } else {
                        pwdImage.setBackground(getResources().getDrawable(R.mipmap.register_error));
                    }
                    pwdImage.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCommitPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                is_empty_pwd2 = s.length() == 0;
                refresh_btn();

                if (is_empty_pwd2) {
                    commitPwdImage.setVisibility(View.INVISIBLE);
                } else {
                    // The confirm icon also needs an exact match with the first password, and only
                    // a match hides registerPwdError. Editing the first password afterwards does
                    // not re-run this check, so the icon reflects the state as of the last change
                    // to the confirm field.
                    if (s.length() >= 6 && s.length() <= 20 && EmailUtil.isPasswordCharsValid(s.toString()) && s.toString().equals(etUserPwd.getText().toString())) {
                        commitPwdImage.setBackground(getResources().getDrawable(R.mipmap.register_correct));
                        registerPwdError.setVisibility(View.GONE);
                    } else {
                        commitPwdImage.setBackground(getResources().getDrawable(R.mipmap.register_error));
                    }
                    commitPwdImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private void refresh_btn() {
        // Ready is shown through the selected state, not the enabled state. The button stays
        // clickable either way, and onClick repeats the full validation.
        boolean b = is_empty_name || is_empty_code || is_empty_pwd || is_empty_pwd2;
        buttonRegiester.setSelected(!b);
    }

    /**
     * Shows a progress dialog and disables the button until a response arrives. Every non-success
     * path enables the button again and dismisses the dialog.
     */
    private void doRegister() {
        ProgressDialogUtil.show(getContext(), getString(R.string.registering));
        buttonRegiester.setEnabled(false);

        // Parameters are appended in a fixed order that buildUrl turns into the register url:
        // device id, a fixed number, name, password, code, app info, another fixed number and the
        // optional invitation code. The field text is read raw here, not trimmed.
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(1)
                .addParam(etUserName.getText().toString())
                .addParam(etUserPwd.getText().toString())
                .addParam(etCode.getText().toString())
                .addAppInfo()
                .addIntParam(2)
                .addParam(etInvitationCode.getText().toString());  //邀请码
        String url = ApiUrlBuilder.buildUrl(AppUrls.getBaseUrl(), "register", paramBuilder);
        String requestKey = createRequestKey(AppUrls.getBaseUrl());

        RequestBuilder build = new RequestBuilder();
        build.setRequestKey(requestKey)
                .setUrl(url)
                .build()
                .enqueue(new ResponseCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result, boolean isCache) {
                        // Success needs the response code string "1". Any other code goes to the
                        // else branch, which shows the server message.
                        if (result.getCode().equals("1")) {
                            ProgressDialogUtil.dismiss();
                            ToastUtils.showToastRes(R.string.register_account_success);
                            // All account saving sits in one try block. If a step throws, the
                            // remaining writes are skipped, but the activity still finishes and
                            // the token fetch still runs.
                            try {
                                UserInfo.DataBean info = result.getData();
                                DefaultPrefs.getInstance().put("usergag", "");
                                // Name, password and user id are stored through
                                // StringUtils.encrypt, while the account info and verify status
                                // are stored as Gson JSON.
                                DefaultPrefs.getInstance().put("key_account_name", StringUtils.encrypt(etUserName.getText().toString()));
                                DefaultPrefs.getInstance().put("key_account_pwd", StringUtils.encrypt(etUserPwd.getText().toString()));
                                DefaultPrefs.getInstance().put("key_user_id", StringUtils.encrypt("" + info.getId()));
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(info);
                                DefaultPrefs.getInstance().put("key_account_info", jsonStr);
                                //标记为非三方登录
                                DefaultPrefs.getInstance().put("is_login_third", false);

                                UserVerifyStatusData userVerifyStatusData = new UserVerifyStatusData(info.getIsVerify(), info.getRealName(), info.getIdentityCard(),info.getBindPhone());
                                String userVerifyJson = gson.toJson(userVerifyStatusData);
                                DefaultPrefs.getInstance().put("key_account_verify", userVerifyJson);

                                // The alias is read back from prefs and passed through
                                // StringUtils.decode, so it depends on the name written a few
                                // lines above.
                                String alias = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
                                PushUtils.bindAlias(alias);

                                // The push agent's alias callback ignores its result.
                                PushAgent.getInstance(getContext()).setAlias(alias, "kUMessageAliasTypeBetop", new UTrack.ICallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess, String message) {
                                    }
                                });
                                BusProvider.post(new UserInfoChangeEvent());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The activity finishes with result code 8192 before fetchUserToken is
                            // called, so the token request runs after the screen has closed.
                            getActivity().setResult(8192);
                            getActivity().finish();

                            fetchUserToken();
                        } else {
                            buttonRegiester.setEnabled(true);
                            ProgressDialogUtil.dismiss();
                            ToastUtils.showReplacingToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(UserInfo result) {
                        buttonRegiester.setEnabled(true);
                        ProgressDialogUtil.dismiss();
                        ToastUtils.showReplacingToast(result.getMsg());
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        // The base error handling runs first, then the check_network toast for
                        // -9996, and then the button and dialog are reset.
                        super.onErrorCode(errorCode);
                        if (errorCode == -9996) {
                            ToastUtils.showToastRes(R.string.check_network);
                        }
                        buttonRegiester.setEnabled(true);
                        ProgressDialogUtil.dismiss();
                    }
                }, "register");
    }

    /**
     * Requests a token after registration. When data is present, it stores user_token and
     * expireTime in DefaultPrefs and posts a TokenEvent; null data or a failure leaves prefs
     * unchanged.
     */
    private void fetchUserToken() {
        ApiClient.getInstance().getUserToken(new ResponseCallback<BaseDataResult<AppUserTokenData>>() {
            @Override
            public void onSuccess(BaseDataResult<AppUserTokenData> result, boolean isCache) {
                AppUserTokenData appUserTokenData = result.getData();
                LogUtils2.logWithTag("getUserToken ："+"11","testLog");
                if (appUserTokenData!=null){
                    String token = appUserTokenData.getToken();
                    LogUtils2.logWithTag("getUserToken ："+"***","testLog");
                    long expireTime = appUserTokenData.getExpireTime();
                    DefaultPrefs.getInstance().put("user_token",token);
                    DefaultPrefs.getInstance().put("expireTime",expireTime);
                    BusProvider.post(new TokenEvent());
                }
            }

            @Override
            public void onFailed(BaseDataResult<AppUserTokenData> result) {

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ZApplication.removeCallbacks(r);
    }
}
