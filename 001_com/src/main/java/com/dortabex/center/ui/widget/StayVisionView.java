/*
 * Edits two stored flags, the instant-view switch and its hint toggle, and reports the outcome
 * through StayVisionCallback. initViews loads both flags from DefaultPrefs into fields, and the
 * switch and the hint image change only those fields. Confirming writes both flags back, calls
 * InjectGameManager.sendStayVision and then reports the edited value. Closing reports the stored
 * value and leaves the edits unsaved.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectGameManager;

/**
 * 立即视角设置
 */
public class StayVisionView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private SwitchButton visionSwitch;
    private Button closeButton;
    private Button okButton;
    private TextView explainView;
    private ImageView hintSwitchView;
    /**
     * In-memory copy of the switch state; it is written to preferences only on confirm.
     */
    private boolean visionEnabled;
    /**
     * In-memory hint flag, which defaults to true when nothing is stored.
     */
    private boolean hintEnabled;
    /**
     * Optional; when it is null, both buttons still act but no caller is told the result.
     */
    private StayVisionCallback callback;

    public interface StayVisionCallback {
        /**
         * @param isEnable 立即视角是否开启
         */
        void onResult(boolean isEnable);
    }

    public StayVisionView(Context context) {
        this(context, null);
    }

    public StayVisionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StayVisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.stay_vision_view, this);
        initViews();
    }

    public void setCallBack(StayVisionCallback callBack) {
        this.callback = callBack;
    }

    private void initViews() {
        visionSwitch = findViewById(R.id.stay_vision_switch);
        closeButton = findViewById(R.id.btn_close);
        okButton = findViewById(R.id.dialog_ok);
        explainView = findViewById(R.id.stay_vision_explain);
        hintSwitchView = findViewById(R.id.stay_vision_hint_switch);

        visionSwitch.setOnCheckedChangeListener(this);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        hintSwitchView.setOnClickListener(this);
        // Defaults are switch off and hint on. setChecked runs after the listener is attached, so
        // onCheckedChanged may fire and write the same value back into visionEnabled.
        visionEnabled = DefaultPrefs.getInstance().getBoolean("wzry_stayvision_switch", false);
        hintEnabled = DefaultPrefs.getInstance().getBoolean("wzry_stayvision_hint_switch", true);
        visionSwitch.setChecked(visionEnabled);
        hintSwitchView.setBackgroundResource(hintEnabled ? R.mipmap.vision_hint_open : R.mipmap.vision_hint_close);
        explainView.setText(Html.fromHtml(getResources().getString(R.string.stay_vision_explain)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Records the switch state without saving it.
        visionEnabled = isChecked;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                if (callback != null) {
                    // Reports the persisted value rather than visionEnabled, so a cancelled edit
                    // is not reported as applied.
                    callback.onResult(DefaultPrefs.getInstance().getBoolean("wzry_stayvision_switch", false));
                }
                break;
            case R.id.dialog_ok:
                //保存
                DefaultPrefs.getInstance().putBoolean("wzry_stayvision_switch", visionEnabled);
                DefaultPrefs.getInstance().putBoolean("wzry_stayvision_hint_switch", hintEnabled);
                //同步
                InjectGameManager.getInstance().sendStayVision();
                if (callback != null) {
                    callback.onResult(visionEnabled);
                }
                break;
            case R.id.stay_vision_hint_switch:
                // The hint toggle only flips the field and its image; the new value is saved on
                // confirm.
                hintEnabled = !hintEnabled;
                hintSwitchView.setBackgroundResource(hintEnabled ? R.mipmap.vision_hint_open : R.mipmap.vision_hint_close);
                break;
        }

    }
}
