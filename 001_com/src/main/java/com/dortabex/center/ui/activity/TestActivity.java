/*
 * Shows a screen of buttons around the shared ForegroundAppMonitor instance: the stop button calls
 * stop() and shows a toast, and destroying the screen calls reset() on the monitor.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dortabex.center.R;
import com.dortabex.center.monitor.ForegroundAppMonitor;

public class TestActivity extends Activity {

    private Button btnOpenPerm;
    private Button btnStartMonitor;
    private Button btnStopMonitor;
    private ForegroundAppMonitor monitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The monitor is fetched before the listeners are bound, because stopMonitoring and
        // onDestroy both use this same instance.
        monitor = ForegroundAppMonitor.getInstance(this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        btnOpenPerm = findViewById(R.id.btn_open_perm);
        btnStartMonitor = findViewById(R.id.btn_start_monitor);
        btnStopMonitor = findViewById(R.id.btn_stop_monitor);
    }

    private void bindListeners() {
        btnStartMonitor.setOnClickListener(TestActivity::onStartClick);
        btnStopMonitor.setOnClickListener(this::stopMonitoring);
    }

    private static void onStartClick(View v) {
    }

    private void stopMonitoring(View v) {
        monitor.stop();
        Toast.makeText(this, "已停止监听", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != monitor) {
            monitor.reset();
        }
    }
}
