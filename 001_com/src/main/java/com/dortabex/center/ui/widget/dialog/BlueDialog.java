/*
 * Modal dialog that shows a picture chosen by type and sends the user to the system Bluetooth
 * settings. Pressing the go button opens the settings screen, notifies the optional listener, and
 * closes the dialog.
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

public class BlueDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button goButton;
    private OnGoSettingsListener listener;
    private int type;
    private ImageView imageView;

    /**
     * The context is kept to start the settings activity; type chooses the picture in bindViews.
     */
    public BlueDialog(Context context, int type) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blue_dialog);
        // Outside taps do not close it, but the back key still can, since cancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);
        bindViews();
    }


    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.bg);
        goButton = (Button) findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);

        // Types 0, 1 and 2 each pick a picture; any other value keeps the image that the layout
        // sets.
        switch (type) {
            case 0:
                imageView.setImageResource(R.mipmap.unpair_w1);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.unpair_p1);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.unpair_bn3);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            context.startActivity(intent);
            // The listener is optional; when set, it runs after the settings activity is started
            // and before the dismiss.
            if (listener != null) {
                listener.onGoSettings();
            }

            dismiss();
        }
    }


    public void setOnGoSettingsListener(OnGoSettingsListener listener) {
        this.listener = listener;
    }


    public interface OnGoSettingsListener {
        void onGoSettings();
    }
}
