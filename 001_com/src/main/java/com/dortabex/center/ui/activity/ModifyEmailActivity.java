/*
 * Collects a new email address and a verification code, then passes both to a statically
 * registered listener and closes. Tapping get-code validates the email, disables that button and
 * sends a send-code request. On success it starts a 120-second countdown that reposts itself
 * through ZApplication once a second until it reaches zero and re-enables the button. Submit
 * validates the email and code again, notifies the listener, cancels the pending tick and
 * finishes. The listener is static, so it must be set through setListener before this screen is
 * used, and it stays set after the activity ends.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ResultData;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.network.http.request.RequestBuilder;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.api.ApiClient;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.InputValidator;
import com.dortabex.center.utils.KeyboardUtil;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号邮箱
 */
public class ModifyEmailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Static and shared by every instance, so a caller can register it before calling start; it is
     * never cleared here.
     */
    private static EmailChangeListener sListener;
    private String accountName;
    private String email;
    private String code;

    private EditText emailInput;

    private EditText codeInput;

    public static void start(Context context, String accoutName) {
        Intent intent = new Intent(context, ModifyEmailActivity.class);
        // The extra key must be spelled exactly as onCreate reads it, or accountName arrives null
        // and the label shows nothing.
        intent.putExtra("accoutName", accoutName);
        context.startActivity(intent);
    }

    Button submitButton;

    private TextView currentNameText;

    private TextView getCodeButton;

    private Map<String, String> requestParams = new HashMap<>();

    /**
     * Remaining seconds. Each tick decrements before it checks, so from 120 the label shows 119
     * after the first second and the button re-enables after the 120th tick.
     */
    private int countdownSeconds = 120;

    /**
     * Data from the last send-code response that returned data.
     */
    private ResultData resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_email_dialog);
        accountName = getIntent().getStringExtra("accoutName");
        initViews();

    }

    @Override
    protected void onDestroy() {
        // countdownTask stays null until the first countdown starts. Removing it here stops a
        // later tick from touching views after destruction.
        if (countdownTask != null) {
            ZApplication.removeCallbacks(countdownTask);
        }
        super.onDestroy();
    }

    private void initViews() {
        currentNameText = (TextView) findViewById(R.id.tv_current_name_email);
        currentNameText.setText(accountName);
        getCodeButton = (TextView) findViewById(R.id.mod_getidentfy);
        emailInput = (EditText) findViewById(R.id.modefy_email);
        codeInput = (EditText) findViewById(R.id.modefy_identify);
        submitButton = (Button) findViewById(R.id.modefy_emailok);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        rootLayout = findViewById(R.id.bgLayout);
        adjustLayoutForKeyboard();

    }


    /**
     * Each call creates a fresh Runnable and stores it before posting it. countdownTask therefore
     * always holds the latest pending tick, which is the one that onDestroy and submit cancel.
     */
    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                // Reaching exactly zero ends the chain: the button is re-enabled, its label is
                // restored and no further tick is posted.
                if (countdownSeconds == 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.register_get_code);
                } else {
                    getCodeButton
                            .setText(String.format(
                                    ResourceUtils.getString(R.string.register_code_count),
                                    countdownSeconds));
                    startCountdown();
                }
            }
        };

        ZApplication.postDelayed(countdownTask, 1000L);
    }

    /**
     * type is sent as the first int parameter, and onClick passes 2 for an email. The request is
     * tagged with a per-activity key built by buildRequestKey.
     */
    private void sendCode(int type, String account) {
        HashMap<String, String> wrapper = ApiClient.buildParams(AppContext.getInstance(), "sendcode",
                new RequestBuilder.ParamsBuilder().begin().putInt(type).putString(account));
        new RequestBuilder.HttpRequest().tag(buildRequestKey(ApiClient.joinKey("bind", "modify")))
                .params(wrapper).build()
                .execute(new ResponseCallback<ResultItem>() {

                    @Override
                    public void onSuccess(ResultItem result, boolean fromCache) {
                        // A reply with no data counts as a refusal: the button is re-enabled, the
                        // server message is shown and no countdown starts.
                        if (result.getData() != null) {
                            resultData = result.getData();
                            ToastUtils
                                    .showRes(R.string.register_send_code_success);
                            // Resetting lets a later send start again from 120. The label is set
                            // at once because the first tick fires only after a second.
                            countdownSeconds = 120;
                            getCodeButton
                                    .setText(String.format(
                                            ResourceUtils
                                                    .getString(R.string.register_code_count),
                                            countdownSeconds));

                            startCountdown();
                        } else {
                            getCodeButton.setEnabled(true);
                            ToastUtils.show(result.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(ResultItem error) {

                        // A failure only re-enables the button so the user can retry; no message
                        // is shown.
                        getCodeButton.setEnabled(true);
                    }

                }, "sendcode");
    }

    /**
     * Joins this activity's toString and each part with commas, so parts "a" and "b" give
     * "<toString>,a,b". The key is also recorded in requestParams with a null value.
     */
    protected String buildRequestKey(String... key) {
        StringBuilder keyBuilder = new StringBuilder(this.toString());
        if (key != null) {
            for (String k : key) {
                keyBuilder.append(",").append(k);
            }
        }
        String requestKey = keyBuilder.toString();
        requestParams.put(requestKey, null);
        return requestKey;
    }

    private View rootLayout;

    /**
     * Activity跟布局
     */
    public void adjustLayoutForKeyboard() {
        // Adds a one-shot global-layout listener on rootLayout. It does nothing when no current
        // activity exists. rootLayout must be assigned first, as initViews does.
        final Activity activity = ZApplication.getCurrentActivity();
        if (activity != null) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so KeyboardUtil adjusts the
                            // layout once rather than on every later layout pass.
                            rootLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            KeyboardUtil.adjustLayout(ModifyEmailActivity.this,
                                    activity.getWindow().getDecorView(),
                                    rootLayout);
                        }
                    });
        }
    }

    /**
     * Latest pending countdown tick, or null before any code has been sent.
     */
    private Runnable countdownTask;

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.mod_getidentfy) {
            email = emailInput.getText().toString();
            code = codeInput.getText().toString();

            if (TextUtils.isEmpty(email)) {
                ToastUtils.showRes(R.string.modify_email_null);
            } else if (!InputValidator.isEmail(email)) {
                ToastUtils.showRes(R.string.modify_email_error);
            } else {
                // The button is disabled before the request so repeated taps cannot send twice.
                // The failure and no-data paths re-enable it at once, and success re-enables it
                // when the countdown ends.
                getCodeButton.setEnabled(false);
                sendCode(2, email);
            }

        } else if (i == R.id.modefy_emailok) {
            email = emailInput.getText().toString();
            code = codeInput.getText().toString();

            if (TextUtils.isEmpty(email)) {
                ToastUtils.showRes(R.string.modify_email_null);
            } else if (!InputValidator.isEmail(email)) {
                ToastUtils.showRes(R.string.modify_email_error);
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.showRes(R.string.register_error_code_empty);
            } else {
                // The countdown is removed here only when a listener exists. Without one the
                // screen just finishes, and onDestroy still removes the pending tick.
                if (sListener != null) {
                    sListener.onEmailChanged(view, email, code);
                    ZApplication.removeCallbacks(countdownTask);
                }
                finish();
            }

        }
    }

    /**
     * 邮箱变更监听器
     */
    public interface EmailChangeListener {
        void onEmailChanged(View view, String email, String code);
    }

    /**
     * Replaces the shared listener. With null, a valid submit only closes the screen.
     */
    public static void setListener(EmailChangeListener listener) {
        ModifyEmailActivity.sListener = listener;
    }
}
