/*
 * Collects a real name and an ID card number, submits them for identity verification, and then
 * shows them read-only. On start it reads a cached verification record, stored as JSON under
 * "key_account_verify", and locks the form when that record has isVerify 1. Submitting sends the
 * decoded account name together with the form values. On success the form locks and the status is
 * fetched again, which rewrites the cache so the next launch opens already locked.
 */
package com.dortabex.center.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.ToastUtils;

public class NameVerifyActivity extends BaseImmersiveFragmentActivity {

    private EditText realNameEdit;
    private EditText idNumberEdit;
    private TextView verifiedText;
    private Button submitButton;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_name_verify;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        findViewAttachOnclick(R.id.ivBack);
        submitButton = (Button) findViewAttachOnclick(R.id.btn_save);
        realNameEdit = (EditText) findView(R.id.et_real_name);
        idNumberEdit = (EditText) findView(R.id.et_id_number);
        verifiedText = (TextView) findView(R.id.tv_verified);

        // An empty string means nothing is cached yet, and the form stays editable.
        String verifyString = DefaultPrefs.getInstance().getString("key_account_verify", "");
        if (!TextUtils.isEmpty(verifyString)) {
            UserVerifyStatusData data = new Gson().fromJson(verifyString, UserVerifyStatusData.class);
            if (data.getIsVerify() == 1) {
                lockFields();
                realNameEdit.setText(data.getRealName());
                idNumberEdit.setText(data.getIdentityCard());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_save) {
            // The name is only checked for being non-empty; the card number must pass
            // EmailUtil.isIdCardNumber before any request is made.
            String realName = realNameEdit.getText().toString();
            String cardNumber = idNumberEdit.getText().toString();
            if (!TextUtils.isEmpty(realName)) {
                if (EmailUtil.isIdCardNumber(cardNumber)) {
                    submitVerify(realName, cardNumber);
                } else {
                    ToastUtils.showReplacingToast("身份证号不标准：身份证号为空或者不符合校验规范");
                }
            } else {
                ToastUtils.showReplacingToast("姓名不能为空");
            }
        }
    }

    private void submitVerify(String realName, String cardNumber) {
        // The account name is kept encoded in preferences and is decoded here before it is sent.
        String user = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // After the device id, the parameters are added in this order: account, real name, card
        // number.
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder().addDeviceId().addParam(user).addParam(realName).addParam(cardNumber);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userVerify", builder);

        // Forces a network request rather than any cached response; the request is tagged
        // "userVerify".
        new HttpRequester.RequestBuilder().setRequestUrl(url).setForceNetwork(true).build().executeWithTag(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult entity, boolean isLoaded) {
                ToastUtils.showReplacingToast("实名认证成功");
                // The form locks as soon as submission succeeds, before the status reload returns.
                lockFields();
                loadVerifyStatus();
            }

            @Override
            public void onFailed(BaseResult entity) {
                // A failure response shows the server's message and leaves the form editable for
                // another try.
                ToastUtils.showReplacingToast(entity.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                // An error code shows the same ID card message as the local check.
                ToastUtils.showReplacingToast("身份证号不标准：身份证号为空或者不符合校验规范");
            }

            @Override
            public void onResponse(String json, int method) {
                super.onResponse(json, method);
            }
        }, "userVerify");
    }

    /**
     * Makes the form read-only: both fields are disabled, the submit button is hidden and the
     * verified label is shown.
     */
    private void lockFields() {
        realNameEdit.setEnabled(false);
        idNumberEdit.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        verifiedText.setVisibility(View.VISIBLE);
    }

    public void loadVerifyStatus() {
        String user = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Skips the request when no account name is stored.
        if (!TextUtils.isEmpty(user)) {
            ApiClient.getInstance().getUserVerifyStatus(user, new ResponseCallback<BaseDataResult<UserVerifyStatusData>>() {
                @Override
                public void onSuccess(BaseDataResult<UserVerifyStatusData> entity, boolean isLoaded) {
                    UserVerifyStatusData data = entity.getData();
                    // Caches the record so bindViews can restore the locked state on the next
                    // launch; the fields are then refilled with the server's values.
                    DefaultPrefs.getInstance().putString("key_account_verify", new Gson().toJson(data));
                    realNameEdit.setText(data.getRealName());
                    idNumberEdit.setText(data.getIdentityCard());
                }

                @Override
                public void onFailed(BaseDataResult<UserVerifyStatusData> entity) {
                    ToastUtils.showReplacingToast(entity.getMsg());
                }
            });
        }
    }
}
