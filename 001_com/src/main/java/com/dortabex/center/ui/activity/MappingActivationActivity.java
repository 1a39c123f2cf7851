/*
 * Activation screen that wires up three entry points and a back button once, in onCreate, after
 * the layout is inflated. The wifi entry checks the current network state before opening the tip
 * screen. The jihuoqi and pc entries share identical logic: socket connection first, then the
 * BusinessLock check, and each path sets MainActivity.pendingSlideAnimation just before starting
 * CheckConnectActivity1.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.business.manager.BusinessLock;
import com.dortabex.center.business.network.NetworkHelper;
import com.dortabex.center.business.network.NetworkState;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.inject.SocketClient;

public class MappingActivationActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
        setContentView(R.layout.activity_mapping_activation);
        // Must follow setContentView, because the view lookups only find views once the layout has
        // been inflated.
        setupClickListeners();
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

    @Override
    public void onClick(View v) {

    }

    private void setupClickListeners() {
        View wifi_tip = findView(R.id.wifi);
        wifi_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than WIFI sends the user to the system Wi-Fi settings, and the
                // return keeps the tip screen from opening in that case.
                if (NetworkHelper.getCurrentState() != NetworkState.WIFI) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    return;
                }

                MappingActivationTipActivity.start(MappingActivationActivity.this);
            }
        });
        // Only API 30 and above force the entry visible; on older versions it keeps whatever
        // visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= 30) {
            wifi_tip.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.jihuoqi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing socket connection opens the check screen with final argument 0; with a
                // connection it opens with 1, but only if BusinessLock is available, otherwise the
                // click does nothing.
                if (!SocketClient.isConnect) {
                    MainActivity.pendingSlideAnimation = true;
                    CheckConnectActivity1.start(MappingActivationActivity.this, "启动这个游戏你还需要：", 2, "", 0);
                    return;
                }

                if (BusinessLock.getInstance().isAvailable()) {
                    MainActivity.pendingSlideAnimation = true;
                    CheckConnectActivity1.start(MappingActivationActivity.this, "启动这个游戏你还需要：", 2, "", 1);
                }
            }
        });
        // Same logic and arguments as the jihuoqi handler, so any change to one must be copied
        // here to keep them in step.
        findViewById(R.id.pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SocketClient.isConnect) {
                    MainActivity.pendingSlideAnimation = true;
                    CheckConnectActivity1.start(MappingActivationActivity.this, "启动这个游戏你还需要：", 2, "", 0);
                    return;
                }

                if (BusinessLock.getInstance().isAvailable()) {
                    MainActivity.pendingSlideAnimation = true;
                    CheckConnectActivity1.start(MappingActivationActivity.this, "启动这个游戏你还需要：", 2, "", 1);
                }
            }
        });
        findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
