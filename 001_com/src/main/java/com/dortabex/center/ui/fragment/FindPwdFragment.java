/*
 * Final step of password recovery. It receives the account, SMS code and number type as arguments,
 * lets the user enter a new password, checks it locally and posts it under the findpwd request.
 * initViews prefills the account field and registers the commit, show-password and back views,
 * whose clicks onClick dispatches by id. A successful response finishes the activity with result
 * 8194.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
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

import java.util.HashMap;

public class FindPwdFragment extends BaseFragment {
    private TextView commitButton;
    /**
     * Filled from arguments in onPreCreate and sent unchanged by commitPassword. Without
     * arguments, account and smsCode stay null and numberType stays 0.
     */
    private String account, smsCode;
    private int numberType;
    private ImageView pwdImage, showPwdButton;
    /**
     * Whether the password is currently shown as plain text. It starts false, so the first tap on
     * the eye icon reveals it.
     */
    private boolean pwdVisible = false;
    private EditText pwdEdit, accountEdit;

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_find_commit_pwd;
    }

    @Override
    public void onPreCreate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getString("account");
            smsCode = bundle.getString("smscode");
            numberType = bundle.getInt("numberType");
        }
    }

    public FindPwdFragment() {
    }

    public static FindPwdFragment newInstance() {
        return new FindPwdFragment();
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.login_search_pwd);
        // Views fetched with findViewWithListener are the ones onClick below handles by id.
        commitButton = (TextView) findViewWithListener(R.id.find_pwd_commit);
        showPwdButton = (ImageView) findViewWithListener(R.id.find_pwd_show_img);
        pwdEdit = (EditText) findViewById(R.id.et_find_pwd_new);
        accountEdit = (EditText) findViewById(R.id.et_find1_pwd_account);
        pwdImage = (ImageView) findViewById(R.id.find_pwd_image);
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(getResources().getString(R.string.login_search_pwd));
        findViewWithListener(R.id.ivBack);
        accountEdit.setText(account);
        // The commit button's selected state follows whether the field has text. This only changes
        // its look; onClick still validates on every press.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                commitButton.setSelected(s.length() > 0);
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
            case R.id.find_pwd_show_img:
                // Each tap swaps the icon and the transformation method.
                // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
                // shows it, and the flag is flipped after the swap.
                if (pwdVisible) {
                    showPwdButton.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_hide_b));
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPwdButton.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_pwd_show_b));
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                pwdVisible = !pwdVisible;
                break;
            case R.id.find_pwd_commit:
                String str = pwdEdit.getText().toString();
                // Checks run in order, each with its own toast: first length 6 to 20 plus
                // matchesPasswordRule, then matchesPasswordFormat. For example, a 5-character
                // password fails the first check whatever its content.
                if (str.length() < 6 || str.length() > 20 || !EmailUtil.matchesPasswordRule(str)) {
                    ToastUtils.showReplacingToastRes(R.string.register_pwd_rule1);
                } else {
                    if (!EmailUtil.matchesPasswordFormat((CharSequence) str)) {
                        ToastUtils.showReplacingToastRes(R.string.modify_pwd_format_error);
                    } else {
                        commitPassword();
                    }
                }
                break;
            case R.id.ivBack:
                getActivity().finish();
                break;
        }
    }

    /**
     * The button is disabled to block duplicate submits; only onFailed re-enables it.
     */
    private void commitPassword() {
        commitButton.setEnabled(false);
        // Fields are positional: account appears twice, numberType goes in as an int parameter,
        // and the new password goes last as raw text.
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(account)
                .addParam(smsCode)
                .addAppInfo()
                .addIntParam(numberType)
                .addParam(account)
                .addParam(pwdEdit.getText().toString());
        HashMap<String, String> params = ApiUrlBuilder.buildParams("findpwd", paramBuilder);
        new RequestBuilder().setTag(createRequestKey(ApiUrlBuilder.getNetworkTypeCode("findpwd")))
                .setMethod(1).setRequestUrl(AppUrls.getPubUrl()).setHeaders(params).build().executeWithTag(new ResponseCallback<ResultItem>(this) {
            @Override
            public void onSuccess(ResultItem data, boolean isUsingCacheData) {
                // Success needs code "1" and non-null data. The account, encrypted, is then stored
                // under key_account_pwd. An encryption exception is only logged, so the toast,
                // result 8194 and finish still happen.
                if (data.getCode().equals("1")) {
                    if (data.getData() != null) {
                        try {
                            DefaultPrefs.getInstance().putString("key_account_pwd", StringUtils.encrypt(account));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showReplacingToastRes(R.string.find_pwd_success);
                        getActivity().setResult(8194);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailed(ResultItem data) {
                commitButton.setEnabled(true);
                ToastUtils.showReplacingToast(data.getMsg());
            }
        }, "findpwd");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
