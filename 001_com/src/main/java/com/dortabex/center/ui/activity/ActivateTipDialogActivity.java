/*
 * Shows a dialog-styled screen that guides the user through one of four setup steps, chosen by the
 * integer "type" extra: 1 developer options, 2 USB debugging, 3 wireless activation, 4
 * notifications. The step sets the title and button text. It also sets the button's action, the
 * WifiActivateTracker event it logs, and which tutorial image list from AppState fills the banner.
 * Steps 1 to 3 close the screen 2 seconds after the tap, while step 4 leaves it open. Tapping the
 * "no find" view replaces it with a help view, and the help text opens the community page in
 * WebViewActivity.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ActivationTutorialNewBean;
import com.dortabex.center.business.manager.WifiActivateTracker;
import com.dortabex.center.business.otto.ActivateTipEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.DeviceSettingsUtils;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

public class ActivateTipDialogActivity extends BaseFragmentActivity {

    /**
     * Step read from the "type" extra. It stays 0 when the extra or intent is missing. Neither 0
     * nor any value outside 1 to 4 matches a branch, so the button does nothing and the banner
     * gets no data.
     */
    private int dialogType;

    private BannerView bannerView;

    private TextView titleView;

    private TextView actionButton;

    private View helpView;

    private View noFindView;

    /**
     * Stores the step under the "type" extra that readTypeExtra reads back. The fade applies only
     * when the context is an Activity, because overridePendingTransition exists only there.
     */
    public static void start(Context context, int dialogType) {
        Intent intent = new Intent(context, ActivateTipDialogActivity.class);
        intent.putExtra("type", dialogType);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        // The theme is set before the content view, so the layout inflated afterwards takes the
        // dialog style.
        setTheme(R.style.shareDialogStyle);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_activate_tip_dialog;
    }

    /**
     * Time of the last step-1 button tap, or 0 when no check is pending. The initial 0 makes the
     * difference in onResume far above 300, so a normal resume does nothing. A tap at time t
     * followed by a resume at t+120 ms gives 120 < 300, which resets this to 0 and calls
     * PermissionHelper.openSettings.
     */
    private long clickTime;

    @Override
    public void onResume() {
        super.onResume();
        // Returning almost at once means the developer options screen did not open
        if (System.currentTimeMillis() - clickTime < 300) {
            clickTime = 0L;
            PermissionHelper.openSettings(ActivateTipDialogActivity.this);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Must run first: the text switch and loadBannerImages below read dialogType at once,
        // while the click listeners read it only when tapped.
        readTypeExtra();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.tv_title);

        actionButton = findViewById(R.id.button_textView);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps 1 to 3 schedule finish 2000 ms after the tap. Steps 2 and 3 only post an
                // ActivateTipEvent carrying the step number and leave the action to bus
                // subscribers. Step 4 opens notification settings and keeps the dialog open.
                if (dialogType == 1) {
                    clickTime = System.currentTimeMillis();
                    PermissionHelper.openDeveloperSettings(ActivateTipDialogActivity.this, null);
                    WifiActivateTracker.getInstance().onOpenDeveloper();
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }else if (dialogType == 2) {
                    ActivateTipEvent event = new ActivateTipEvent(2);
                    BusProvider.post(event);
                    WifiActivateTracker.getInstance().onOpenUsb();
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }else if (dialogType == 3) {
                    ActivateTipEvent event = new ActivateTipEvent(3);
                    BusProvider.post(event);
                    WifiActivateTracker.getInstance().onOpenWireless();
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }else if (dialogType == 4) {
                    DeviceSettingsUtils.openNotificationSettings(ActivateTipDialogActivity.this);
                    WifiActivateTracker.getInstance().onOpenNotice();
                }
            }
        });


        // There is no default branch, so an unknown step keeps whatever title and button text the
        // layout defines.
        switch (dialogType) {
            case 1:
                actionButton.setText("开启开发者选项");
                titleView.setText("开启开发者选项");
                break;
            case 2:
                actionButton.setText("继续");
                titleView.setText("开启USB调试");
                break;
            case 3:
                actionButton.setText("开启无线激活");
                titleView.setText("开启无线激活");
                break;
            case 4:
                actionButton.setText("开启通知");
                titleView.setText("开启通知");
                break;
        }
        bannerView = findViewById(R.id.index_banner_view);
        LinearLayout adLayout = findViewById(R.id.adLayout);
        bannerView.setNestParent(adLayout);
        // getDimensionPixelSize returns pixel values for the current density, so the banner sizes
        // below scale with the device.
        int viewPagerHeight = getResources().getDimensionPixelSize(R.dimen.px709);
        int viewPagerBottom = getResources().getDimensionPixelSize(R.dimen.px70);

        bannerView.setViewHeight(viewPagerHeight);
        bannerView.setAutoPlay(false);
        bannerView.setIndicatorGravity(17);
        bannerView.setmSelectedBgRes(R.drawable.bg_splash_indicator5);
        bannerView.setmUnSelectedBgRes(R.drawable.bg_splash_indicator4);
        bannerView.setViewPagerBottomMargin(viewPagerBottom);
        bannerView.setViewPagerBg(R.drawable.bg_stroke_979797);
        int padding1px = getResources().getDimensionPixelSize(R.dimen.px1);
        bannerView.setViewPagerPd(padding1px);

        helpView = findViewById(R.id.hlpe);
        noFindView = findViewById(R.id.no_find);
        // Once tapped, this view hides itself, so the help view and the step's tutorial event fire
        // at most once per dialog.
        noFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpView.setVisibility(View.VISIBLE);
                noFindView.setVisibility(View.GONE);

                switch (dialogType) {
                    case 1:
                        WifiActivateTracker.getInstance().onOpenDeveloperTutorial();
                        break;
                    case 2:
                        WifiActivateTracker.getInstance().onOpenUsbTutorial();
                        break;
                    case 3:
                        WifiActivateTracker.getInstance().onOpenWirelessTutorial();
                        break;
                    case 4:
                        WifiActivateTracker.getInstance().onOpenNoticeTutorial();
                        break;
                }
            }
        });

        View helpTextView = findViewById(R.id.hlpe_textView);
        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the community page in WebViewActivity with a visible title bar titled by
                // the index_direction string.
                Intent intent = new Intent(ActivateTipDialogActivity.this, WebViewActivity.class);
                intent.putExtra("url", AppUrls.communityUrl);
                intent.putExtra("barTitle", getResources().getString(R.string.index_direction));
                intent.putExtra("showTitleBar", true);
                startActivity(intent);
            }
        });

        loadBannerImages();
    }

    /**
     * Fills the banner with the image list for the current step. Nothing happens when
     * AppState.activationTutorialRows has not been loaded or the step is outside 1 to 4. Each
     * binder casts its item to String, so the lists must hold strings, and loads that string into
     * the page's RoundImageView through GlideUtils.
     */
    private void loadBannerImages() {
        if (AppState.activationTutorialRows != null) {
            ActivationTutorialNewBean bean = AppState.activationTutorialRows.getRows();
            if (dialogType == 1) {
                List<String> list = bean.getOpenDeveloper();

                bannerView.setData(list, new BannerBinder() {
                    @Override
                    public <T> void bind(View view, int i, T item) {
                        RoundImageView imageView = view.findViewById(R.id.iv_index_banner);

                        GlideUtils.loadImageWithDrawable(imageView, (String) item, null);
                    }
                });
            }else if (dialogType == 2) {
                List<String> list = bean.getOpenUsb();

                bannerView.setData(list, new BannerBinder() {
                    @Override
                    public <T> void bind(View view, int i, T item) {
                        RoundImageView imageView = view.findViewById(R.id.iv_index_banner);

                        GlideUtils.loadImageWithDrawable(imageView, (String) item, null);
                    }
                });
            }else if (dialogType == 3) {
                List<String> list = bean.getWireless();

                bannerView.setData(list, new BannerBinder() {
                    @Override
                    public <T> void bind(View view, int i, T item) {
                        RoundImageView imageView = view.findViewById(R.id.iv_index_banner);

                        GlideUtils.loadImageWithDrawable(imageView, (String) item, null);
                    }
                });
            }else if (dialogType == 4) {
                List<String> list = bean.getOpenNotice();

                bannerView.setData(list, new BannerBinder() {
                    @Override
                    public <T> void bind(View view, int i, T item) {
                        RoundImageView imageView = view.findViewById(R.id.iv_index_banner);

                        GlideUtils.loadImageWithDrawable(imageView, (String) item, null);
                    }
                });
            }
        }
    }

    /**
     * A null intent leaves dialogType unchanged, which is 0 on first use; a missing extra also
     * yields 0.
     */
    private void readTypeExtra() {
        Intent intent = getIntent();
        if (intent == null) return;
        dialogType = intent.getIntExtra("type", 0);
    }

    /**
     * Only forwards to the base class; the empty switch adds no per-view handling, since every
     * button here has its own listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    /**
     * Both the close button and the delayed finish after an action end here, so leaving uses the
     * same fade that start applies on entry.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
    }
}
