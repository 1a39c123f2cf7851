/*
 * Runs the reset-password screen: the user enters an account (email or phone), asks for a
 * verification code, types a new password and submits. TextWatchers track which of the three
 * fields are empty and keep the next button selected only when none is. sendCode stores
 * accountType and starts a 120-step countdown that keeps the code button disabled, and
 * submitFindPwd sends that accountType with the other inputs. A successful reset saves the
 * encrypted account, sets result 8194 and finishes the host activity.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.ToastUtils;

public class FindPwdFragment2 extends BaseFragment {


    public static FindPwdFragment2 newInstance() {
        return new FindPwdFragment2();
    }

    /**
     * Returns false; the title and back button are instead set up by initViews on the layout's own
     * tvTitle and ivBack views.
     */
    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    /**
     * Each flag is true while its field is empty. They start true to match the empty fields. The
     * watchers from bindInputWatchers update them, and updateNextButton combines them.
     */
    private boolean accountEmpty = true, codeEmpty = true, newPwdEmpty = true;
    /**
     * Its selected state, not its enabled state, means all three inputs are non-empty; enabled is
     * turned off only while a reset request is in flight.
     */
    private TextView nextButton;
    private EditText accountInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private ImageView showPwdImage;
    private EditText newPwdInput;
    /**
     * False means the new password is masked; the first tap on showPwdImage makes it readable.
     */
    private boolean pwdVisible;
    /**
     * Hidden while the password field is empty; otherwise it shows the correct or error icon from
     * the length and isPwdCharsValid check.
     */
    private ImageView pwdStatusImage;
    /**
     * Turned red when the password rule fails on submit and back to grey when it passes.
     */
    private TextView hintText;

    @Override
    public void initViews(View view) {

        headerTitleRes(R.string.login_search_pwd);
        // Views obtained with findViewWithListener, including ivBack, are the ids that onClick
        // switches on; the others are only read or restyled.
        nextButton = findViewWithListener(R.id.find_pwd_next);
        accountInput = findViewById(R.id.et_find_pwd_name);
        codeInput = findViewById(R.id.find_pwd_edit_code);
        getCodeButton = findViewWithListener(R.id.find_pwd_get_code);
        showPwdImage = findViewWithListener(R.id.find_pwd_show_img);
        newPwdInput = findViewById(R.id.et_find_pwd_new);
        pwdStatusImage = findViewById(R.id.find_pwd_image);
        hintText = findViewById(R.id.find_pwd_hint_text);
        findViewWithListener(R.id.ivBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.login_search_pwd));
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Called last because the watchers use the fields assigned above.
        bindInputWatchers();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.find_pwd_get_code:
                sendCode();
                break;
            case R.id.find_pwd_next:
                String accountStr = accountInput.getText().toString();
                // Selected only when account, code and new password are all non-empty, as set by
                // updateNextButton.
                if (nextButton.isSelected()) {
                    if (EmailUtil.isEmail(accountStr) || EmailUtil.isPhone(accountStr)) {
                        String newPwdStr = newPwdInput.getText().toString();
                        // Example: "abc12" has length 5, so this shows register_pwd_rule1 and
                        // turns the hint red; a 21-character password fails the same way.
                        if (newPwdStr.length() < 6 || newPwdStr.length() > 20 || !EmailUtil.isPwdCharsValid(newPwdStr)) {
                            ToastUtils.showToastRes(R.string.register_pwd_rule1);
                            hintText.setTextColor(getResources().getColor(R.color.color_ff0025));
                            return;
                        }
                        // Runs only after the length and character check passed, so the two toasts
                        // never show together.
                        if (!EmailUtil.isPwdFormatValid(newPwdStr)) {
                            ToastUtils.showToastRes(R.string.modify_pwd_format_error);
                            return;
                        }
                        hintText.setTextColor(getResources().getColor(R.color.color_999999));
                        submitFindPwd();
                    } else {
                        ToastUtils.showToastRes(R.string.register_error_name);
                    }
                } else {
                    // Button not selected, so at least one field is empty; if account and code
                    // both have text, the empty one must be the new password.
                    String code = codeInput.getText().toString();
                    if (!TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(code)) {
                        ToastUtils.showToastRes(R.string.find_error_pwd_empty);
                    } else {
                        ToastUtils.showToastRes(R.string.find_error_input_empty);
                    }
                }
                break;
            case R.id.find_pwd_show_img:
                // Switches between masking and plain text, then flips pwdVisible so the next tap
                // does the opposite.
                if (pwdVisible) {
                    showPwdImage.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_hide_b));
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPwdImage.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_show_b));
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                pwdVisible = !pwdVisible;
                break;
            case R.id.ivBack:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
    /**
     * 1 when sendCode saw a phone number, 2 otherwise; submitFindPwd sends whatever was last
     * stored, which stays 0 if sendCode never passed its account check.
     */
    private int accountType;

    /**
     * Each watcher reacts in onTextChanged, where s already holds the new text, and recomputes the
     * button state after updating its own flag.
     */
    private void bindInputWatchers() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountEmpty = s.length() == 0;
                updateNextButton();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeEmpty = s.length() == 0;
                updateNextButton();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPwdEmpty = s.length() == 0;
                updateNextButton();
                if(newPwdEmpty){
                    pwdStatusImage.setVisibility(View.INVISIBLE);
                }else{
                    // Same length range (6 to 20) and character check as onClick, so the icon
                    // predicts whether submit passes the first rule; isPwdFormatValid is not
                    // checked here.
                    if (s.length() < 6 || s.length() > 20 || !EmailUtil.isPwdCharsValid(s.toString())) {
                        pwdStatusImage.setBackground(getResources().getDrawable(R.mipmap.register_error));
                    } else {
                        pwdStatusImage.setBackground(getResources().getDrawable(R.mipmap.register_correct));
                    }
                    pwdStatusImage.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * All three flags must be false for the button to be selected.
     */
    private void updateNextButton() {
        boolean charged = !accountEmpty && !codeEmpty && !newPwdEmpty;
        nextButton.setSelected(charged);
    }

    private void sendCode() {
        String accountStr = accountInput.getText().toString();
        // Rejects the account before any request if it is neither an email nor a phone number.
        if (!EmailUtil.isEmail(accountStr) && !EmailUtil.isPhone(accountStr)) {
            ToastUtils.showToastRes(R.string.register_error_name);
            return;
        }
        // Phone is tested first, so an input that passes both checks gets type 1.
        if (EmailUtil.isPhone(accountStr)) {
            accountType = 1;
        } else {
            accountType = 2;
        }

        // Disabled before the request so repeated taps cannot send several codes; each non-success
        // path below turns it back on.
        getCodeButton.setEnabled(false);
        ApiClient.getInstance().sendCode(accountType, accountInput.getText().toString(), 2,
                new ResponseCallback<ResultItem>(this) {
                    @Override
                    public void onSuccess(ResultItem from, boolean isCached) {
                        // A reply without data counts as no code sent and only re-enables the
                        // button, with no toast.
                        if (from.getData() != null) {
                            ToastUtils.showToastRes(R.string.register_send_code_success);
                            // Resets the counter to 120 before the first label, so a second code
                            // request after the countdown ends starts from full again.
                            countdown = 120;
                            getCodeButton.setText(String.format(
                                    getResources().getString(R.string.register_code_count),
                                    countdown
                            ));
                            getCodeButton.setTextColor(getResources().getColor(R.color.color_999999));
                            // The button stays disabled from here; only the countdown reaching 0
                            // re-enables it.
                            startCountdown();
                        } else {
                            getCodeButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailed(ResultItem from) {
                        getCodeButton.setEnabled(true);
                        ToastUtils.showReplacingToast(from.getMsg());
                    }

                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                        // -9996 is reported when there is no network
                        if (code == -9996) {
                            ToastUtils.showToastRes(R.string.check_network);
                        }
                        getCodeButton.setEnabled(true);
                    }
                });
    }


    /**
     * Reads the inputs at tap time; accountStr is captured by the callback and later encrypted
     * into prefs.
     */
    private void submitFindPwd() {
        String code = codeInput.getText().toString();
        String accountStr = accountInput.getText().toString();
        // Disabled while the request is in flight. onFailed, onErrorCode and an unsuccessful
        // reply re-enable it.
        nextButton.setEnabled(false);
        // Values are added without names in this fixed order, with accountStr added twice around
        // accountType.
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(accountStr)
                .addParam(code)
                .addAppInfo()
                .addIntParam(accountType)
                .addParam(accountStr)
                .addParam(newPwdInput.getText().toString());
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "findpwd", paramBuilder);
        // Tagged with a key derived from "findpwd" and executed with the same name, tying the
        // request to this fragment's request handling.
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("findpwd")))
                .setRequestUrl(url)
                .build()
                .executeWithTag(
                        new ResponseCallback<ResultItem>(this) {
                            @Override
                            public void onSuccess(ResultItem from, boolean isCached) {
                                // Success needs both code "1" and non-null data; anything else is
                                // handled as a failure below.
                                if (from.getCode().equals("1") && from.getData() != null) {
                                    // Failure to encrypt or save only prints the stack trace; the
                                    // reset still reports success and finishes.
                                    try {
                                        DefaultPrefs.getInstance().put("key_account_pwd", StringUtils.encrypt(accountStr));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ToastUtils.showToastRes(R.string.find_pwd_success);
                                    // 8194 tells the caller that the password was reset
                                    getActivity().setResult(8194);
                                    getActivity().finish();
                                } else {
                                    // Routes to onFailed so the button is re-enabled and the
                                    // server message shown.
                                    onFailed(from);
                                }
                            }

                            @Override
                            public void onFailed(ResultItem from) {
                                nextButton.setEnabled(true);
                                ToastUtils.showReplacingToast(from.getMsg());
                            }

                            @Override
                            public void onErrorCode(int code) {
                                super.onErrorCode(code);
                                // -9996 is reported when there is no network
                                if (code == -9996) {
                                    ToastUtils.showToastRes(R.string.check_network);
                                }
                                nextButton.setEnabled(true);
                            }
                       },
                        "findpwd");
    }

    /**
     * Seconds left before another code can be requested; sendCode resets it to 120.
     */
    private int countdown = 120;
    /**
     * Holds the most recently scheduled tick so onDestroy can cancel the pending one.
     */
    private Runnable countdownRunnable;

    /**
     * Each tick decrements and schedules a fresh Runnable, so one tick is pending at a time.
     * Trace: sendCode shows 120, the first tick shows 119, and the 120th tick reaches 0 and
     * restores the button.
     */
    private void startCountdown() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                // At 0 no further tick is scheduled, ending the chain.
                if (countdown == 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.register_error_code_empty1);
                    getCodeButton.setTextColor(getResources().getColor(R.color.login_text1));
                } else {
                    getCodeButton.setText(String.format(
                            getResources().getString(R.string.register_code_count),
                            countdown
                    ));
                    startCountdown();
                }
            }
        };
        ZApplication.runDelayed(countdownRunnable, 1000);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_find_pwd;
    }

    /**
     * Passes a reset on upward: when a child screen opened with request code 0x1002 returns 8194,
     * this activity returns 8194 too and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x1002 && resultCode == 8194) {
            getActivity().setResult(8194);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending tick so it cannot touch this fragment's views after destroy.
        ZApplication.cancelRunnable(countdownRunnable);
    }
}
