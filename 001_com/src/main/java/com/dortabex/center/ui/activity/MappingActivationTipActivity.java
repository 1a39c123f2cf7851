/*
 * Shows the tip screen for activating mapping. Its open button starts the shared WifiAdbController
 * and then sends the user to the system developer settings, while the back button closes the
 * screen. An Otto subscriber method receives pin code events.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.WifiAdbPinCodeEvent;
import com.dortabex.center.iwifiadbtest.WifiAdbController;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.tools.PermissionHelper;

/**
 * 映射 - 激活映射界面
 */
public class MappingActivationTipActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {


    private final int activationRequestCode = 0x120;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MappingActivationTipActivity.class));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initImmersive(this);
        setContentView(R.layout.activity_mapping_activation_tip);
        // Must follow setContentView, because the listeners are attached to views looked up in the
        // inflated layout.
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindClickListeners() {
        ((View) findView(R.id.open)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is started before the settings screen opens, and this activity
                // stays underneath it.
                WifiAdbController.getInstance().start();
                PermissionHelper.openDeveloperSettings(MappingActivationTipActivity.this);
            }
        });


        /**返回键*/
        findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MappingActivationTipActivity.this.finish();
            }
        });
    }

    /**
     * Otto calls this for each posted WifiAdbPinCodeEvent while this object is registered on a
     * bus; a null event is skipped.
     */
    @Subscribe
    public void wifiAdbPinCode(WifiAdbPinCodeEvent event) {
        if (event != null) {
            event.getPinCode();
        }
    }
}
