/*
 * Dialog shown when no paired Bluetooth controller exists. It picks one of three background images
 * from the controller type given to the constructor. Its single button opens the system Bluetooth
 * settings, notifies an optional listener and closes. Touches outside the dialog do not cancel it.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dortabex.center.R;

/**
 * 描述: 没有配对的蓝牙手柄时，弹出此Dialog
 */
public class BluetoothUnpairDialog extends Dialog implements View.OnClickListener {

    private ImageView bgImage;
    private Button goButton;
    private Context context;
    private int type;
    private OnGoSettingsListener listener;

    public BluetoothUnpairDialog(Context context, int controllerType) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.type = controllerType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blue_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        bgImage = (ImageView) findViewById(R.id.bg);
        goButton = (Button) findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);
        // Types 0, 1 and 2 each select an image. Any other value leaves the image that the layout
        // defines.
        switch (type){
            case 0:
                bgImage.setImageResource(R.mipmap.unpair_w1);
                break;
            case 1:
                bgImage.setImageResource(R.mipmap.unpair_p1);
                break;
            case 2:
                bgImage.setImageResource(R.mipmap.unpair_bn3);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_go){
            // Settings are opened first, then the listener runs, then dismiss. The listener is
            // therefore called while the dialog is still showing.
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            context.startActivity(intent);
            if(listener != null){
                listener.onGoSettings();
            }
            dismiss();
        }
    }

    /**
     * The listener is optional; with none set, the button still opens settings and closes the
     * dialog.
     */
    public void setOnGoSettingsListener(OnGoSettingsListener listener) {
        this.listener = listener;
    }

    public interface OnGoSettingsListener{
        void onGoSettings();
    }
}
