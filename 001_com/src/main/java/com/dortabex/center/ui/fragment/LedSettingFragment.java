/*
 * Shows an LED mode label and a four-step brightness slider, both backed by shared AppState
 * fields. startHourText holds the brightness level as "00" to "03", and startMinuteText holds the
 * mode as "00", "01" or "02". Touching the slider writes the level and sends both fields through
 * SystemUtils.sendGattMode. The mode dialog writes the mode and refreshes the label. A delayed
 * task redraws both controls from AppState one second after the views are set up.
 */
package com.dortabex.center.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.CustomSeekbar;
import com.dortabex.center.ui.widget.dialog.LedDialogFragment;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;

import java.util.ArrayList;

public class LedSettingFragment extends BaseFragment {

    private TextView modeText;
    private CustomSeekbar brightnessSeekBar;
    /**
     * Slider labels, one per level. Positions 0 to 3 line up with startHourText "00" to "03".
     */
    private ArrayList<String> levelNames = new ArrayList<>();

    public static LedSettingFragment newInstance() {
        return new LedSettingFragment();
    }

    @Override
    public void initViews(View view) {
        headerTitle(StringHelper.getStringRes(R.string.led_set));

        findViewWithListener(R.id.led_setting);
        modeText = (TextView) findViewById(R.id.led_tv);
        brightnessSeekBar = (CustomSeekbar) findViewById(R.id.seekbar);
        showLedMode();
        GattManager.getInstance().flushEmpty();
        levelNames.add(getString(R.string.nothing));
        levelNames.add(getString(R.string.low));
        levelNames.add(getString(R.string.mid));
        levelNames.add(getString(R.string.high));
        // Set before showBrightnessLevel so the four levels exist when the stored one is applied.
        brightnessSeekBar.setItems(levelNames);
        showBrightnessLevel();
        brightnessSeekBar.setResponseOnTouch(new CustomSeekbar.OnTouchSelectListener() {
            @Override
            public void onTouchResponse(int position) {
                // For example, position 2 stores "02". A position outside 0 to 3 leaves the stored
                // level as it was, but the send below still runs.
                if (position == 0) {
                    AppState.startHourText="00";
                }
                if (position == 1) {
                    AppState.startHourText="01";
                }
                if (position == 2) {
                    AppState.startHourText="02";
                }
                if (position == 3) {
                    AppState.startHourText="03";
                }
                //下发亮度和模式
                SystemUtils.sendGattMode(AppState.startHourText, AppState.startMinuteText);
            }
        });
        // Redraws both controls from whatever AppState holds one second later, so they show any
        // change to those fields made in that second.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                showLedMode();
                showBrightnessLevel();
            }
        }, 1000);
    }

    private void showBrightnessLevel() {
        // Only the four known values move the slider. Any other value leaves its position
        // unchanged.
        if (AppState.startHourText.equals("00")) {
            brightnessSeekBar.setProgress(0);
        }
        if (AppState.startHourText.equals("01")) {
            brightnessSeekBar.setProgress(1);
        }
        if (AppState.startHourText.equals("02")) {
            brightnessSeekBar.setProgress(2);
        }
        if (AppState.startHourText.equals("03")) {
            brightnessSeekBar.setProgress(3);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.led_setting:// LED控制
                LedDialogFragment dialog = LedDialogFragment.newInstance(false);
                dialog.setModeListener(new LedDialogFragment.LedModeListener() {
                    @Override
                    public void onModeChanged(String mode) {
                        // The mode string from the dialog is stored as given, and only the label
                        // is refreshed. This callback makes no send.
                        AppState.startMinuteText = mode;
                        showLedMode();
                    }
                });
                dialog.show(getFragmentManager(), "");
                break;
        }
    }

    private void showLedMode() {
        //设置 LED控制
        if (AppState.startMinuteText.equals("00")) {
            modeText.setText(StringHelper.getStringRes(R.string.bright));
        }
        if (AppState.startMinuteText.equals("01")) {
            modeText.setText(StringHelper.getStringRes(R.string.breathing_lamp));
        }
        if (AppState.startMinuteText.equals("02")) {
            modeText.setText(StringHelper.getStringRes(R.string.point_touch));
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_led;
    }
}
