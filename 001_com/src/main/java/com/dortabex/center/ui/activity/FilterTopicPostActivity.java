/*
 * Shows a filter panel for topic posts in a dialog-style theme. The user picks at most one client
 * system (Android or iOS), optionally this device's model, and a game name; confirming posts the
 * result as a FilterTopicPostEvent on the bus and closes the panel. bindViews first reads the
 * FilterInfo passed by start, wires the toggles, reset and confirm, then pre-selects controls from
 * that info. Each button's selected flag holds the state, and its text colour is kept in step by
 * hand: color_ff0025 when selected, color_252525 otherwise.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.FilterInfo;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FilterTopicPostEvent;
import com.dortabex.center.ui.callback.ConfirmCallback;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.KeyboardHeightHelper;

public class FilterTopicPostActivity extends BaseFragmentActivity {
    private View contentLayout;
    private TextView iosButton;
    private TextView androidButton;
    private TextView modelButton;
    private TextView confirmButton;
    private EditText searchEditText;

    private FilterInfo filterInfo;


    /**
     * FilterInfo travels as a Serializable extra under the "filterInfo" key, which loadFilterInfo
     * reads back. The fade transition is applied only when the context is an Activity, since
     * overridePendingTransition belongs to Activity.
     */
    public static void start(Context context, FilterInfo filterInfo) {
        Intent intent = new Intent(context, FilterTopicPostActivity.class);
        intent.putExtra("filterInfo", filterInfo);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filterInfo = new FilterInfo();

        // Both callbacks are empty, so nothing in this activity reacts to the helper's confirm or
        // cancel.
        KeyboardHeightHelper.assistActivityWithListener(this, true, new ConfirmCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }

        });
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        // setTheme affects only views inflated after the call.
        setTheme(R.style.shareDialogStyle);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Has to run before the restore block at the end of this method, which reads the loaded
        // filterInfo.
        loadFilterInfo();

        contentLayout = (View) findView(R.id.layout);
        searchEditText = (EditText) findView(R.id.edSearch);

        ((View) findView(R.id.iv_close_icon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        androidButton = (TextView) findViewById(R.id.phone_sys_android);
        androidButton.setSelected(false);
        androidButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selecting Android clears iOS, so at most one system stays selected; a second
                // click only turns Android off. The colours are chosen from the old state, and the
                // flag is flipped last.
                if (!androidButton.isSelected()) {
                    iosButton.setSelected(false);
                    iosButton.setTextColor(getResources().getColor(R.color.color_252525));
                    androidButton.setTextColor(getResources().getColor(R.color.color_ff0025));
                } else {
                    androidButton.setTextColor(getResources().getColor(R.color.color_252525));
                }

                androidButton.setSelected(!androidButton.isSelected());
            }
        });

        iosButton = (TextView) findViewById(R.id.phone_sys_ios);
        iosButton.setSelected(false);
        iosButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the Android button: selecting iOS clears Android.
                if (!iosButton.isSelected()) {
                    androidButton.setSelected(false);
                    androidButton.setTextColor(getResources().getColor(R.color.color_252525));
                    iosButton.setTextColor(getResources().getColor(R.color.color_ff0025));
                } else {
                    iosButton.setTextColor(getResources().getColor(R.color.color_252525));
                }
                iosButton.setSelected(!iosButton.isSelected());
            }
        });

        modelButton = (TextView) findViewById(R.id.model);
        modelButton.setSelected(false);
        modelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the system buttons, the flag flips first and the colour follows the new
                // state. The model toggle does not depend on the system choice.
                modelButton.setSelected(!modelButton.isSelected());
                if (modelButton.isSelected()) {
                    modelButton.setTextColor(getResources().getColor(R.color.color_ff0025));
                } else {
                    modelButton.setTextColor(getResources().getColor(R.color.color_252525));
                }
            }
        });

        searchEditText = (EditText) findView(R.id.edSearch);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView searchTextView = (TextView) findViewById(R.id.tvSearch);

        TextView reset = (TextView) findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets only the controls; filterInfo and the bus are left untouched until
                // confirm.
                androidButton.setSelected(false);
                iosButton.setSelected(false);
                modelButton.setSelected(false);
                searchEditText.setText("");
                androidButton.setTextColor(getResources().getColor(R.color.color_252525));
                iosButton.setTextColor(getResources().getColor(R.color.color_252525));
                modelButton.setTextColor(getResources().getColor(R.color.color_252525));
            }
        });

        confirmButton = (TextView) findViewById(R.id.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Encodes the system as "1" for Android, "2" for iOS and an empty string for
                // neither. The restore block below reads the same codes.
                String clientType = "";
                if (androidButton.isSelected()) {
                    clientType = "1";
                } else if (iosButton.isSelected()) {
                    clientType = "2";
                }

                filterInfo.setFilterClientType(clientType);

                String model = "";
                // Stores this device's model, not a typed value, and only when the model toggle is
                // on; otherwise it stores an empty string.
                if (modelButton.isSelected()) {
                    model = DeviceInfo2.getModel();
                }
                filterInfo.setFilterPhoneModel(model);

                // The game name is sent exactly as typed, including an empty value.
                String filterGameName = searchEditText.getText().toString();
                filterInfo.setFilterGameName(filterGameName);

                // The caller gets the result only through this bus event, not through an activity
                // result.
                BusProvider.post(new FilterTopicPostEvent(filterInfo));

                finish();
            }
        });

        // Restores the previous filter. "1" or "2" selects a system, any non-empty model turns the
        // model toggle on without showing the stored text, and a non-empty game name refills the
        // search box. Example: clientType "2", model "" and name "abc" select iOS and fill in
        // "abc".
        if (filterInfo != null) {
            String clientType = filterInfo.getFilterClientType();
            if ("1".equals(clientType)) {
                androidButton.setSelected(true);
                androidButton.setTextColor(getResources().getColor(R.color.color_ff0025));
            } else if ("2".equals(clientType)) {
                iosButton.setSelected(true);
                iosButton.setTextColor(getResources().getColor(R.color.color_ff0025));
            }

            String phoneModel = filterInfo.getFilterPhoneModel();
            if (!TextUtils.isEmpty(phoneModel)) {
                modelButton.setSelected(true);
                modelButton.setTextColor(getResources().getColor(R.color.color_ff0025));
            }

            String filterGameName = filterInfo.getFilterGameName();
            if (!TextUtils.isEmpty(filterGameName)) {
                searchEditText.setText(filterGameName);
            }
        }
    }

    private void loadFilterInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Replaces the FilterInfo held so far; if the intent has no "filterInfo" extra, this
        // yields null and the restore block is skipped.
        filterInfo = (FilterInfo) intent.getSerializableExtra("filterInfo");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether from the close icon or from confirm, uses the same fade pair as
        // start.
        overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_filter_topic_post;
    }
}
