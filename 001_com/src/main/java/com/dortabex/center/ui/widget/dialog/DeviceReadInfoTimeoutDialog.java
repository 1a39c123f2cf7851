package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * Tells that the controller's information could not be read over Bluetooth in time. GattManager
 * opens it from the application context, so it is a dialog-styled activity in a new task. An empty
 * title hides the title line.
 */
public class DeviceReadInfoTimeoutDialog extends Activity {

    public static void show(Context context, String content, String title) {
        Intent intent = new Intent(context, DeviceReadInfoTimeoutDialog.class);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm);
        String title = getIntent().getStringExtra("title");
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
