/*
 * Dialog-style screen that shows a tip text from the intent. Depending on the type extra, its main
 * button either closes the screen or starts a Bluetooth enable flow. After the first layout it
 * positions its root view against the decor view of the activity beneath it. The Bluetooth flow
 * registers a state receiver and asks the system to enable Bluetooth with request code 4112. The
 * screen finishes once the result shows Bluetooth enabled, and the receiver is unregistered there
 * or in onDestroy.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.PopupPositioner;

public class TipsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View rootView;
    private TextView tipsView;
    private String tips;
    /**
     * Comes from the type extra and defaults to 1. A value of 1 makes the main button close the
     * screen; any other value starts the Bluetooth enable flow.
     */
    public int type;
    /**
     * Non-null only between registering and unregistering. Setting it back to null after
     * unregistering means onDestroy and onActivityResult unregister it at most once.
     */
    private BluetoothStateBroadcastReceive bluetoothReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect_tips);
        tips = this.getIntent().getStringExtra("tips");
        type= this.getIntent().getIntExtra("type",1);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        rootView=findViewById(R.id.bg_layout);
        findViewAttachOnclick(R.id.button);
        findViewAttachOnclick(R.id.iv_close_icon);
        tipsView = (TextView) findView(R.id.tips_text);
        // Because of the string concatenation, a missing tips extra is shown as the text null.
        tipsView.setText("" + tips);
        adjustLayout();
    }

    public void adjustLayout(){
        // With no penultimate activity the listener is never added, and the root view keeps its
        // layout position.
        Activity activity=ZApplication.getPenultimateActivity();
        if (activity!=null){
            rootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {

                    // now we can retrieve the width and height
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The listener has already removed itself, so PopupPositioner runs once, after
                    // the root view has been measured.
                    PopupPositioner.position(TipsActivity.this, activity.getWindow().getDecorView(), rootView);
                }
            } );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                if (type==1){
                    finish();
                }else {
                    scheduleBluetoothEnable();
                }
                break;
            case R.id.iv_close_icon:
                finish();
                break;
        }
    }

    public void scheduleBluetoothEnable() {
        // The receiver is registered before the enable request is made, so it is in place for
        // state changes that follow the request. Both steps run 200 ms after the tap.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                registerBluetoothReceiver();
                TipsActivity.this.enableBluetooth();
            }
        }, 200);
    }

    private void registerBluetoothReceiver() {
        // This guard stops repeated button taps from registering a second receiver.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateBroadcastReceive();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            registerReceiver(bluetoothReceiver, intentFilter);
        }
    }
    private void enableBluetooth() {
        BluetoothScanner scanner = BluetoothScanner.getInstance();
        // If Bluetooth already reports enabled, the scanner's setEnabled(false) is called and no
        // request is started. Otherwise the system enable request is launched with code 4112,
        // which onActivityResult matches.
        if (scanner.isBluetoothEnabled()) {
            scanner.setEnabled(false);
        } else {
            Intent i = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            TipsActivity.this.startActivityForResult(i, 4112);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes only when Bluetooth is enabled and the receiver is still registered;
        // if the receiver was already unregistered, the screen stays open.
        if (4112 == requestCode) {
            if (BluetoothScanner.getInstance().isBluetoothEnabled()) {
                if (bluetoothReceiver != null) {
                    unregisterReceiver(bluetoothReceiver);
                    bluetoothReceiver = null;
                    finish();
                }
            }
        }
    }

    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // A missing extra defaults to 0, which never matches. Each broadcast reporting
                // state 10 launches the enable request again with the same code 4112.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                if (state == 10) {
                    Intent i = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    TipsActivity.this.startActivityForResult(i, 4112);
                }
            }
        }
    }

}
