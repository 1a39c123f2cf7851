package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.iwifiadbtest.WifiAdbController;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.utils.ToastUtils;

/**
 * Guide for one way of activating the mapping, chosen on ActivateMappingSelectPageActivity:
 * 1 wireless (this phone's wireless debugging; "open" starts the pairing-code keypad and opens the
 * developer settings), 2 the activator tool, 3 a PC. The floating keypad's "back" returns here. The
 * page closes once the inject server is connected.
 */
public class ActivateMappingGuideActivity extends BaseImmersiveFragmentActivity {

    private static final String[] TITLES = {"无线激活", "激活器激活", "电脑激活"};
    private static final String[] STEPS = {
            "1. 点击下方按钮，进入开发者选项，打开“无线调试”\n2. 点击“使用配对码配对设备”\n3. 在悬浮键盘中输入配对码，等待激活完成",
            "1. 将激活器连接手机\n2. 在手机上允许USB调试\n3. 按下激活器按键，等待激活完成",
            "1. 用数据线连接手机与电脑\n2. 在手机上允许USB调试\n3. 在电脑端运行激活工具，等待激活完成"};
    private int mode;

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, ActivateMappingGuideActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_activate_mapping_guide;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        initImmersive(this);
        // The floating keypad opens this page without a mode; it comes from the wireless guide.
        mode = getIntent().getIntExtra("mode", 1);
        int index = Math.max(0, Math.min(mode, TITLES.length) - 1);
        findViewAttachOnclick(R.id.ivBack);
        ((TextView) findView(R.id.guide_title)).setText(TITLES[index]);
        ((TextView) findView(R.id.guide_steps)).setText(STEPS[index]);
        View open = findViewAttachOnclick(R.id.open);
        open.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.open) {
            WifiAdbController.getInstance().start();
            PermissionHelper.openDeveloperSettings(this);
        }
    }

    @Subscribe
    public void injectStatusChange(InjectStatusEvent event) {
        if (SocketClient.isConnect) {
            ToastUtils.showReplacingToast("激活成功");
            finish();
        }
    }
}
