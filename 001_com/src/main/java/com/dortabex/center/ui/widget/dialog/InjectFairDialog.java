/*
 * Shows a notice activity with a tick box, and the agreed flag, toggled by the select row, decides
 * whether leaving the notice stores inject_fair_window as true. Cancel and the acknowledge button
 * just close it, while the activate button first opens fragment 4229 with arguments chosen by
 * DeviceUtils.isSpecialDevice.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.common.prefs.SettingsStore;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.DeviceUtils;

public class InjectFairDialog extends Activity implements View.OnClickListener {
    private ImageView selectIcon;
    /**
     * Starts false and is changed only by the select row; when true, leaving through any of the
     * three buttons writes inject_fair_window.
     */
    private boolean agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inject_fair);
        initViews();
    }

    private void initViews() {
        selectIcon = findViewById(R.id.iv_select);

        findViewById(R.id.action_cancel).setOnClickListener(this);
        findViewById(R.id.to_active).setOnClickListener(this);
        findViewById(R.id.tv_know).setOnClickListener(this);
        findViewById(R.id.rl_select).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_cancel:
            case R.id.tv_know:
                // The flag is written only when agreed; leaving unticked stores nothing, so any
                // earlier value is kept.
                if (agreed) {
                    SettingsStore.getInstance().putBoolean("inject_fair_window", true);
                }
                finish();
                // finish() only schedules the close, so refreshState still runs in this same
                // click.
                AccessUtils.refreshState();
                break;
            case R.id.rl_select:
                agreed = !agreed;
                updateSelectIcon();
                break;
            case R.id.to_active:
                // Special devices get activation mode 4 with enter mode 1, and others get
                // isFromTutor false; both open the same fragment id.
                if (DeviceUtils.isSpecialDevice()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ACTIVATION_MODE", 4);
                    bundle.putInt("ACTIVATION_ENTER_MODE", 1);
                    FragmentLauncher.startFragment(InjectFairDialog.this, 4229, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromTutor", false);
                    FragmentLauncher.startFragment(InjectFairDialog.this, 4229, bundle);
                }
                if (agreed) {
                    SettingsStore.getInstance().putBoolean("inject_fair_window", true);
                }
                finish();
                break;
        }
    }

    private void updateSelectIcon() {
        selectIcon.setVisibility(agreed ? View.VISIBLE : View.GONE);
    }
}
