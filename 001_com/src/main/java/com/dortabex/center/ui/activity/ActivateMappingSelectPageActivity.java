/*
 * Lets the user choose an activation method: wireless, tool, or PC, each opening
 * ActivateMappingGuideActivity with its own type, plus a help entry for failed activation. The
 * wireless option appears only on API level R and above and not on HarmonyOS; otherwise an
 * explanation panel replaces it. Choosing wireless first checks the floating-window permission. If
 * it is granted, the wireless guide opens; if not, OpenFloatDialogActivity opens, and a later
 * OpenFloatEvent makes this page request the permission.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.OpenFloatEvent;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;

// 激活方式选择页面

public class ActivateMappingSelectPageActivity extends BaseImmersiveFragmentActivity {
    private View wifiActivateView;
    private View wifiUnusableLayout;

    public static void start(Context context) {
        // Unlike the mapping page's start, this has no null check on the context.
        context.startActivity(new Intent(context, ActivateMappingSelectPageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_activate_mapping_select_page;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        findView(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wifiActivateView = findView(R.id.wifi_activate);
        wifiActivateView.setOnClickListener(new View.OnClickListener() {//打开无线激活
            @Override
            public void onClick(View v) {
                requestWifiPermission();
            }
        });

        wifiUnusableLayout = findView(R.id.wifi_activate_unusable_layout);
        TextView textTip = findView(R.id.textTip);

        // Logs the device details that decide whether wireless activation is offered.
        LogUtils2.logDebug("MobileUtils-info", "brand: " + DeviceInfo2.getManufacturer() +
                "    model: " + DeviceInfo2.getModel() + "  buildRelease: " + DeviceInfo2.getOsVersion()
                + " phoneName : " + DeviceInfo2.getBluetoothName() + " isHarmonyOs : " + DeviceInfo2.isHarmonyOs());
        //鸿蒙隐藏无线激活
        //Android 30以下隐藏无线激活功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !DeviceInfo2.isHarmonyOs()) {
            // Wireless activation and the unusable panel are exclusive: exactly one of them is
            // visible.
            wifiActivateView.setVisibility(View.VISIBLE);
            wifiUnusableLayout.setVisibility(View.GONE);
        } else {
            wifiActivateView.setVisibility(View.GONE);
            wifiUnusableLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || DeviceInfo2.isHarmonyOs()) {
                textTip.setText("鸿蒙及Android 12以下无法使用无线激活，请尝试其他方式");
            }
        }

        //guide教学页面
        findViewById(R.id.activate_tool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guide types used here: 2 for tool activation, 3 for PC activation, and 1 for
                // wireless in requestWifiPermission.
                ActivateMappingGuideActivity.start(ActivateMappingSelectPageActivity.this, 2);
            }
        });
        findViewById(R.id.pc_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivateMappingGuideActivity.start(ActivateMappingSelectPageActivity.this, 3);
            }
        });
        findView(R.id.atc_fail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a page through FragmentLauncher with the argument 4102.
                FragmentLauncher.startFragment((Context) ActivateMappingSelectPageActivity.this, 4102);
            }
        });
    }

    //无线激活权限处理
    private void requestWifiPermission(){
        // Checks the permission with the application context. The callback picks the next screen.
        PermissionHelper.checkFloatPermission(getApplicationContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                //打开成功
                ActivateMappingGuideActivity.start(ActivateMappingSelectPageActivity.this, 1);
            }

            @Override
            public void onDenied() {
                //请手动打开权限
                OpenFloatDialogActivity.start(ActivateMappingSelectPageActivity.this);
            }
        });
    }

    @Subscribe
    public void openFloat(OpenFloatEvent openFloatEvent) {
        // Requests the floating-window permission for this activity, passing a null permission
        // array.
        PermissionHelper.requestFloatPermission(this, (String[]) null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
