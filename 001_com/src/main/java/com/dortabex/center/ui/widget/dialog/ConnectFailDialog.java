package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * Shown when switching the controller's mode timed out, with how many times it has: the user can
 * open the Bluetooth settings to reconnect the controller, or close the notice. It is a dialog-styled
 * activity, so it can be opened from any context.
 */
public class ConnectFailDialog extends Activity implements View.OnClickListener {

    public static void show(Context context, String count) {
        Intent intent = new Intent(context, ConnectFailDialog.class);
        intent.putExtra("count", count);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.connect_fail_title);
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.connect_fail_content,
                getIntent().getStringExtra("count")));
        ((TextView) findViewById(R.id.btn_ok)).setText(R.string.connect_fail_settings);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_cancel)).setText(R.string.close);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
        finish();
    }
}
