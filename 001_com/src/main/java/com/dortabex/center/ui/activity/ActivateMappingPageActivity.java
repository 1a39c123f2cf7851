/*
 * Guides the user through the three steps needed before mapping can be used: turning on developer
 * options, turning on USB debugging, and activating the connection reported by
 * SocketClient.isConnect. bindViews records the starting developer and ADB states and loads a
 * banner. onCreate then starts two one-second polling loops on a main-thread handler. Each loop
 * compares its stored flag with the live setting and, when the setting turns on, reports to
 * WifiActivateTracker and launches this activity again. refreshViews runs on resume and on every
 * inject status event; it shows a check image for each step that is done and the guidance panel
 * for the first step that is not.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.manager.WifiActivateTracker;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.ActivateTipEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.WifiActivateEvent;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.ActivateTipDialog;
import com.dortabex.center.ui.widget.ActivatingDialog;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

// 激活映射引导页：开发者模式、USB调试与激活三个步骤的状态

public class ActivateMappingPageActivity extends BaseImmersiveFragmentActivity {

    /**
     * These hold the last observed states. The polling loops compare against them, so they react
     * only when a setting changes, not on every tick.
     */
    private boolean developerEnabled, adbEnabled;
    private ImageView developerOpenImage, usbOpenImage,  activateOpenImage;
    private View developerBottomView, usbBottomView, activateBottomView;
    private View lineView;
    private BannerView bannerView;
    /**
     * Set just before developer settings are opened from the tip dialog, so onResume can tell that
     * the settings page came back within 300 ms.
     */
    private long lastActivateTime;

    /**
     * Created on the first wireless activation event and reused after that. The auto-tutorial path
     * dismisses it.
     */
    private ActivatingDialog activatingDialog;

    public static void start(Context context) {
        // A null context is ignored, so nothing is started.
        if (context != null) {
            context.startActivity(new Intent(context, ActivateMappingPageActivity.class));
        }
    }

    /**
     * Message 1 polls developer options and message 2 polls ADB. Each case posts itself again
     * after 1000 ms, so both loops keep running until onDestroy removes their messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://开发者模式
                    // Only a change from the stored flag is handled. For example, stored false and
                    // now on leads to the tracker call and a relaunch, while stored true and now
                    // off only updates the flag.
                    if (developerEnabled != isDevelopmentEnabled()) {
                        if (isDevelopmentEnabled()) {
                            if (WifiActivateTracker.getInstance().isDeveloperOpened()) {
                                WifiActivateTracker.getInstance().onOpenDeveloperSuccess();
                            }
                            try {
                                // Launches this activity again to refresh the page. Any exception
                                // from startActivity is swallowed, so the loop keeps running.
                                Intent thisIntent = new Intent(ActivateMappingPageActivity.this, ActivateMappingPageActivity.class);//刷新页面
                                thisIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(thisIntent);
                            } catch (Exception e) {
                            }
                        }
                        developerEnabled = isDevelopmentEnabled();
                    }
                    // Posted again whether or not the state changed.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2://ADB
                    checkAdbState(true);
                    handler.sendEmptyMessageDelayed(2, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pending poll messages are cleared before scheduling, so only one of each is queued.
        handler.removeMessages(1);
        handler.removeMessages(2);

        scheduleDevelopmentCheck();
        scheduleAdbCheck();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 跳转设置后立即返回时，改用备用方式打开
        if (System.currentTimeMillis() - lastActivateTime < 300) {
            // Resetting to 0 makes the check fail on later resumes, so the fallback opens at most
            // once per attempt. For example, opened at t and resumed at t+150 ms gives 150 < 300,
            // so the fallback settings page opens.
            lastActivateTime = 0;
            PermissionHelper.openSettings(ActivateMappingPageActivity.this);
        }
        // Settings are read live here, so returning from system settings updates the check images
        // right away instead of waiting for the next poll.
        refreshViews();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_activate_mapping_page;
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

        TextView tipTextView = findView(R.id.tip);
        // The text is HTML with red font tags and br line breaks. Html.fromHtml turns it into
        // styled text on the next step.
        String tip = "<font color=\"#E6002D\">映射</font>指的是将外设按键转换为屏幕上的对应触点。不同于电脑或游戏主机，进行映射操作需要手机的高级权限，需要您<font color=\"#E6002D\">自主决定</font>。"
                + "<br />激活映射后，在游戏内可使用<font color=\"#E6002D\">自定义按键</font>与<font color=\"#E6002D\">手势、按键录制</font>等高级功能。"
                + "<br />最后我们向您保证，获取到的权限仅用于游戏功能，<font color=\"#E6002D\">不会获取您的隐私信息。</font>";

        tipTextView.setText(Html.fromHtml(tip));

        LinearLayout adLayout = findView(R.id.adLayout);
        bannerView = findView(R.id.index_banner_view);
        // The banner height and corner radius come from dimension resources. The ad layout is
        // passed as the nesting parent.
        bannerView.setViewHeight(getResources().getDimensionPixelSize(R.dimen.px568));
        bannerView.setIndicatorGravity(Gravity.CENTER);
        bannerView.setNestParent(adLayout);
        bannerView.setImageRadius(getResources().getDimensionPixelSize(R.dimen.px32));



        developerOpenImage = findView(R.id.developer_open_image);
        usbOpenImage = findView(R.id.usb_open_image);
        activateOpenImage = findView(R.id.activate_open_image);

        developerBottomView = findView(R.id.developer_bottom_view);
        usbBottomView = findView(R.id.usb_bottom_view);
        activateBottomView = findView(R.id.activate_bottom_view);
        lineView = findView(R.id.line);


        // Each help link opens ActivateTipDialogActivity with a step type: 1 for developer options
        // and 2 for USB debugging.
        TextView developerTextView = findViewById(R.id.developer_textView);//如何开启开发者模式
        developerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivateTipDialogActivity.start(ActivateMappingPageActivity.this, 1);
            }
        });

        TextView usbTextView = findViewById(R.id.usb_textView);//开启USB调试
        usbTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivateTipDialogActivity.start(ActivateMappingPageActivity.this, 2);
            }
        });

        TextView activateTextView = findViewById(R.id.activate_textView);
        activateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivateMappingSelectPageActivity.start(ActivateMappingPageActivity.this);
            }
        });

        // These starting values feed the polling comparison. If they were left false, an option
        // that is already on would look like a change on the first poll and relaunch the page.
        developerEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        adbEnabled = isAdbActive();

        loadBanner();
    }

    private void loadBanner() {
        // Requests the banner list with argument 5. On success the rows fill the banner; onFailed
        // does nothing, so the banner stays empty.
        ApiClient.getInstance().getBannerList(5, new ResponseCallback<PageItem<UnifyBannerBean>>() {
            @Override
            public void onSuccess(PageItem<UnifyBannerBean> result, boolean isCache) {
                List<UnifyBannerBean> itemData = result.getData().getRows();

                bannerView.setData(itemData, new BannerBinder() {
                    @Override
                    public <T> void bind(View view, int position, T t) {
                        final UnifyBannerBean bean = (UnifyBannerBean) t;

                        RoundImageView imgView = view.findViewById(R.id.iv_index_banner);
                        GlideUtils.loadImageWithDrawable(imgView, bean.getImagePath(), null);

                        // 触摸防误触
                        final float[] x = new float[1];
                        // One-element arrays let the anonymous listener keep the touch-down
                        // position between events.
                        final float[] y = new float[1];
                        imgView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        x[0] = event.getX();
                                        y[0] = event.getY();
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        float endX = event.getX();
                                        float endY = event.getY();
                                        float distanceX = Math.abs(endX - x[0]);
                                        float distanceY = Math.abs(endY - y[0]);
                                        // If the finger is released more than 10 px from where it
                                        // went down on either axis, the gesture counts as a swipe
                                        // and the up event is consumed, so no click fires. For
                                        // example, down at x 100 and up at x 115 gives 15, which
                                        // is consumed. Returning false otherwise lets normal click
                                        // handling go on.
                                        if (distanceX > 10 || distanceY > 10) {
                                            //不处理
                                            return true;
                                        }
                                        break;
                                }
                                return false;
                            }
                        });

                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The clicked banner's bean goes to BannerJumper with the argument
                                // 1.
                                BannerJumper.jumpPage(ActivateMappingPageActivity.this, bean, 1);
                            }
                        });
                    }
                });

            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The raw response text is shown as a message after the default handling.
                StringUtils.showMessage(response);
            }

            @Override
            public void onFailed(PageItem<UnifyBannerBean> errorResult) {
            }
        });
    }

    @Subscribe
    public void activateTipDialogClickEvent(ActivateTipEvent activateTipEvent) {
        // Only type 2 opens developer settings. The timestamp is recorded first so onResume can
        // spot an immediate return.
        if (activateTipEvent.getType() == 2) {
            lastActivateTime = System.currentTimeMillis();
            PermissionHelper.openDeveloperSettings(ActivateMappingPageActivity.this, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void scheduleDevelopmentCheck() {
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void scheduleAdbCheck() {
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Works like the developer case in the handler, but uses isAdbActive. It relaunches the page
     * only when ADB goes from inactive to active.
     */
    private void checkAdbState(boolean notify) {
        if (adbEnabled != isAdbActive()) {
            if (isAdbActive()) {
                if (WifiActivateTracker.getInstance().isUsbOpened()) {
                    WifiActivateTracker.getInstance().onOpenUsbSuccess();
                }
                try {
                    Intent thisIntent = new Intent(ActivateMappingPageActivity.this, ActivateMappingPageActivity.class);//刷新页面
                    thisIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(thisIntent);
                } catch (Exception e) {
                }
            }
            adbEnabled = isAdbActive();
        }
    }

    public boolean isDevelopmentEnabled() {
        // Returns false when the setting is absent, because 0 is the default.
        return Settings.Secure.getInt(getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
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
        // removeCallbacksAndMessages(null) clears every pending message, including both polls.
        // This stops the loops so they don't call into a destroyed activity.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 刷新各个步骤控件状态
     */
    private void refreshViews() {
        // The line is hidden first. Each show*Step method makes it visible again, so it stays
        // hidden only when every step is complete.
        lineView.setVisibility(View.GONE);
        // 检查开发者模式是否打开
        developerEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        if (developerEnabled) {
            showDeveloperOpen();
        } else {
            hideDeveloperOpen();
        }
        // 检查USB调试是否打开
        boolean usbDebugEnabled = isAdbActive();
        if (usbDebugEnabled) {
            showUsbOpen();
        } else {
            hideUsbOpen();
        }
        // 检查是否已激活
        if (SocketClient.isConnect) {
            showActivateOpen();
        } else {
            hideActivateOpen();
        }
        // 根据开发者模式、USB调试和激活状态显示对应的操作指引
        if (!developerEnabled) {
            // Only the first unfinished step's panel is shown, in the order developer, USB,
            // activation. For example, with developer on and USB off, the USB panel shows whatever
            // the activation state is.
            showDeveloperStep();
        } else if (!usbDebugEnabled) {
            showUsbStep();
        } else if (!SocketClient.isConnect) {
            showActivateStep();
        } else {
            hideAllSteps();
        }
    }

    /**
     * 无线激活时显示激活中弹窗
     */
    @Subscribe
    public void wifiActivate(WifiActivateEvent ev) {
        // Type 1 events show the dialog only while not connected. The isShowing check keeps
        // repeated events from showing it twice.
        if (ev.getType() == 1) {
            if (!SocketClient.isConnect) {
                LogUtils2.writeLogBoth("activatingDialog.show()", "wifiAdbActiveLog.txt");
                if (activatingDialog == null) {
                    activatingDialog = new ActivatingDialog(ActivateMappingPageActivity.this);
                }
                if (!activatingDialog.isShowing()) {
                    activatingDialog.show();
                }
            }
        }
    }

    /**
     * 激活和断开时刷新状态
     */
    @Subscribe
    public void injectStatusChangeByOtto(InjectStatusEvent injectStatusEvent) {
        // Any inject status event, whether connect or disconnect, refreshes the steps first.
        refreshViews();

        // Runs only during the auto tutorial. The flag is cleared at the end, so later events only
        // refresh.
        if(AppState.isAutoTutorial){
            if (activatingDialog != null && activatingDialog.isShowing()){
                activatingDialog.dismiss();
            }
            WifiActivateTracker.getInstance().onSuccess();
            ActivateTipDialog activateTipDialog = new ActivateTipDialog(ActivateMappingPageActivity.this);
            activateTipDialog.show();
            AppState.isAutoTutorial = false;
        }
    }

    public boolean isAdbActive() {
        // Starts from ADB_ENABLED and narrows it by the first matching device rule from
        // DeviceUtils. If no rule matches, the result is ADB_ENABLED > 0.
        boolean adbOpen = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
        boolean usbPrompt = Settings.Secure.getInt(getContentResolver(), "usb_conn_prompt", 0) > 0;
        if (DeviceUtils.needsUsbConnPrompt()) {//USB调试模式 + usb_conn_prompt=1
            // On these devices the usb_conn_prompt setting must also be above 0.
            adbOpen = adbOpen && usbPrompt;
        } else if (DeviceUtils.needsAdbInputPermission()) {
            //需要调试模式打开，且 persist.security.adbinput 值如果大于 0  表示授权 才能adb 输入，否则不能adb输入
            String valueStr = DeviceUtils.getSystemProperty("persist.security.adbinput");
            // A missing property gives false. A value that isn't a number leaves the ADB_ENABLED
            // result unchanged. For example, with ADB on, "1" gives true and "0" gives false.
            if (valueStr != null) {
                try {
                    int value = Integer.parseInt(valueStr);
                    adbOpen = adbOpen && value > 0;
                } catch (Exception e) {
                }
            } else {
                adbOpen = false;
            }
        } else if (DeviceUtils.needsUsbTransferMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // USB调试模式 + （文件传输或照片传输）
            String magicVersion = DeviceUtils.getSystemProperty("sys.usb.state");
            // For example, with ADB on, "mtp,adb" gives true while "adb" alone gives false. Below
            // API 26 this branch is skipped and the ADB_ENABLED result stands.
            if (!TextUtils.isEmpty(magicVersion) && magicVersion.contains("adb") && (magicVersion.contains("mtp") || magicVersion.contains("rndis") || magicVersion.contains("ptp")) && adbOpen) {
                adbOpen = true;
            } else {
                adbOpen = false;
            }
        }
        return adbOpen;
    }

    /**
     * 显示开发者模式操作步骤
     */
    private void showDeveloperStep() {
        // Exactly one of the three panels is visible, together with the separating line.
        lineView.setVisibility(View.VISIBLE);
        developerBottomView.setVisibility(View.VISIBLE);
        usbBottomView.setVisibility(View.GONE);
        activateBottomView.setVisibility(View.GONE);
    }

    /**
     * 显示USB调试模式操作步骤
     */
    private void showUsbStep() {
        lineView.setVisibility(View.VISIBLE);
        developerBottomView.setVisibility(View.GONE);
        usbBottomView.setVisibility(View.VISIBLE);
        activateBottomView.setVisibility(View.GONE);
    }

    /**
     * 显示激活操作步骤
     */
    private void showActivateStep() {
        lineView.setVisibility(View.VISIBLE);
        developerBottomView.setVisibility(View.GONE);
        usbBottomView.setVisibility(View.GONE);
        activateBottomView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏所有底部操作步骤视图
     */
    private void hideAllSteps() {
        lineView.setVisibility(View.GONE);
        developerBottomView.setVisibility(View.GONE);
        usbBottomView.setVisibility(View.GONE);
        activateBottomView.setVisibility(View.GONE);
    }

    // 各种状态视图的显示/隐藏方法
    private void showDeveloperOpen() {
        // The check images mark finished steps separately from the guidance panels.
        developerOpenImage.setVisibility(View.VISIBLE);
    }

    private void hideDeveloperOpen() {
        developerOpenImage.setVisibility(View.GONE);
    }

    private void showUsbOpen() {
        usbOpenImage.setVisibility(View.VISIBLE);
    }

    private void hideUsbOpen() {
        usbOpenImage.setVisibility(View.GONE);
    }

    private void showActivateOpen() {
        activateOpenImage.setVisibility(View.VISIBLE);
    }

    private void hideActivateOpen() {
        activateOpenImage.setVisibility(View.GONE);
    }

}
