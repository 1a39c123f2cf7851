package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.activity.KeyBoradDFUActivity;
import com.dortabex.center.ui.activity.W1DFUActivity;

/**
 * Says that new firmware is out for the connected controller and offers to update it. The type is
 * the firmware type the device page found from the controller's name (w1, p1, bdn3 or k1); Update
 * opens the upgrade screen for that type, as the device list does.
 */
public class DfuTipsDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final String type;

    public DfuTipsDialog(Activity activity, String type) {
        super(activity, R.style.dimDialog);
        this.activity = activity;
        this.type = type;
    }

    public static void showTips(Activity activity, String type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new DfuTipsDialog(activity, type).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.dfu_tips_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.dfu_tips_content);
        ((TextView) findViewById(R.id.btn_ok)).setText(R.string.update);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() != R.id.btn_ok) {
            return;
        }
        Class<?> page;
        if ("w1".equals(type)) {
            page = W1DFUActivity.class;
        } else if ("k1".equals(type)) {
            page = KeyBoradDFUActivity.class;
        } else {
            // p1 and bdn3
            page = FirmwareUpdateActivity.class;
        }
        Intent intent = new Intent(activity, page);
        intent.putExtra("handlerType", type);
        activity.startActivity(intent);
    }
}
