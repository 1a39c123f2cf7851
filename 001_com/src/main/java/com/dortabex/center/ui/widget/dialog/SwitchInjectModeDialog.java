/*
 * A dialog fragment for choosing between two modes, held as an int: 1 goes with the inject radio
 * and 2 with the native radio. handleArguments reads the starting mode, the game name and a source
 * flag from the arguments, then sets the radios and labels using views bound in initView2. Confirm
 * reports the current mode to the listener given in the constructor and closes the dialog. The
 * close icon and the root background close it without reporting.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;

/**
 * 切换注入模式的对话框
 */
@SuppressLint("ValidFragment")
public class SwitchInjectModeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView confirmView, gameNameView, hardwareWarningView;
    private ImageView nativeRadio, injectRadio;
    private int mode;
    private String gameName;
    /**
     * Filled from getBoolean, which gives false when the key is absent, so it is not null once
     * handleArguments has run.
     */
    private Boolean fromGameList;

    private ModeSelectListener listener;

    public SwitchInjectModeDialog(ModeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_switch_inject_mode;
    }

    @Override
    protected void initView2(View view) {
        ViewUtils.find(view, R.id.root_layout, this);
        // bg_layout is registered but has no case in onClick, so its clicks do nothing.
        ViewUtils.find(view, R.id.bg_layout, this);
        ViewUtils.find(view, R.id.iv_close, this);
        ViewUtils.find(view, R.id.mode_native_layout, this);
        ViewUtils.find(view, R.id.mode_inject_layout, this);
        confirmView = (TextView) ViewUtils.find(view, R.id.tv_confirm, this);
        gameNameView = (TextView) ViewUtils.find(view, R.id.tv_current_game);
        hardwareWarningView = (TextView) ViewUtils.find(view, R.id.tv_hardware_warning);
        nativeRadio = (ImageView) ViewUtils.find(view, R.id.iv_native_radio);
        injectRadio = (ImageView) ViewUtils.find(view, R.id.iv_inject_radio);
        // The hardware warning is shown only when the firmware check returns true.
        hardwareWarningView.setVisibility(BluetoothDeviceUtils.isFirmwareSupportedAlt() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void handleArguments(Bundle args) {
        // Defaults to 1, which selects the inject radio. Any other value shows native as selected
        // but is kept as read. For example, 3 displays native yet confirm reports 3 until a row is
        // tapped.
        mode = args.getInt("mode_key", 1);
        gameName = args.getString("game_name_key", "");
        fromGameList = args.getBoolean("from_game_list_key");
        setModeSelected(mode == 1);
        gameNameView.setText(String.format("当前游戏：%s", gameName));
        // The button label depends on whether the dialog was opened from the game list.
        confirmView.setText(fromGameList ? "确认" : "启动");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.mode_native_layout:
                mode = 2;
                setModeSelected(false);
                break;
            case R.id.mode_inject_layout:
                mode = 1;
                setModeSelected(true);
                break;
            case R.id.tv_confirm:
                // The listener gets the mode before the dialog is dismissed.
                if (listener != null) {
                    listener.onModeSelected(mode);
                }
                dismiss();
                break;
        }

    }

    private void setModeSelected(boolean injectMode) {
        if (injectMode) {
            injectRadio.setSelected(true);
            nativeRadio.setSelected(false);
        } else {
            nativeRadio.setSelected(true);
            injectRadio.setSelected(false);
        }
    }

    public interface ModeSelectListener {
        void onModeSelected(int mode);
    }
}
