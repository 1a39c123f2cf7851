/*
 * App update prompt positioned against an anchor view; neither the back key nor an outside touch
 * closes it. The download button or text asks UpdateManager to start downloading. The dialog
 * registers itself as UpdateManager's download callback, so progress, success and failure update
 * the DownloadProgressButton. The close icon stops the download and then, depending on
 * updateInfo's flag, shows a blocking alert, a skip dialog, or just dismisses. Detaching the
 * window cancels the download task.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.service.UpdateDownService;
import com.dortabex.center.ui.widget.DownloadProgressButton;
import com.dortabex.center.utils.PopupPositioner;
import com.dortabex.center.utils.StringHelper;

/**
 * 选择更新dialog框
 */

public class UpdateDialog extends Dialog implements View.OnClickListener, UpdateDownService.DownloadListener2 {

    private View bgLayout;//背景区域
    /**
     * PopupPositioner places bgLayout against this view after the first layout pass. It is also
     * passed on to any SkipUpdateDialog opened from here.
     */
    private View anchorView;//定位参照视图

    //下载进度
    private DownloadProgressButton downloadButton;

    /**
     * Uptime of the last close click that was accepted, compared against clickIntervalMs to drop
     * repeated clicks. Starting at 0 lets the first click through.
     */
    private long lastClickTime;

    //是否已请求下载
    private boolean downloadRequested;

    //连续点击时间间隔 1000ms
    private long clickIntervalMs = 1000;
    private TextView updateText;
    /**
     * May be null; both the header texts and handleUpdateFlag check for that case.
     */
    private UpdateInfo updateInfo;

    private View updateLayout;
    private Window window;

    public UpdateDialog(Context context, UpdateInfo updateInfo, View v) {
        super(context, R.style.BottomViewDialog);
        this.updateInfo = updateInfo;
        this.anchorView = v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatedialog);
        // Not cancelable, so back and outside touches cannot close it. The key listener in
        // initViews also consumes back.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The window is sized before the views are bound: full screen width from the display
        // metrics and full height, so bgLayout can later be placed anywhere on screen.
        adjustWindowSize();
        initViews();
    }

    public void adjustWindowSize() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


    }

    public void initViews() {
        if (GrayscaleManager.getInstance().isGrayMarking()) {
            // When gray marking is active, the filter is applied to the whole decor view of this
            // dialog.
            GrayscaleManager.getInstance().applyGrayFilter(getWindow().getDecorView());
        }
        TextView msgText = findViewById(R.id.update_con);
        downloadButton = findViewById(R.id.tv_update);
        downloadButton.setShowBorder(false);
        // The button starts in state 0 with the update label. onStart moves it to state 1 once a
        // download has been requested.
        downloadButton.setState(0);
        downloadButton.setCurrentText(StringHelper.getStringRes(R.string.now_update));
        updateText = findViewById(R.id.tv_update_text);
        updateText.setOnClickListener(this);
        ImageView cancel = findViewById(R.id.iv_mapping_cancle);
        TextView mVersion = findViewById(R.id.tv_version);
        cancel.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // From here on, onProgress, onSuccess and onFailure of this dialog receive UpdateManager's
        // download events.
        UpdateManager.getInstance().setDownloadCallback(this);

        if (updateInfo != null) {
            msgText.setText(updateInfo.getMsg());
            mVersion.setText("是否更新到" + updateInfo.getUpdateappver() + "版本");
        }


        // Returning true for KEYCODE_BACK consumes both its down and up events, so back never
        // closes the dialog. Other keys return false and are handled as usual.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                return false;
            }
        });
        //对位置进行调整
        bgLayout = findViewById(R.id.bg_layout);
        // Waits for the first layout pass so bgLayout has a size. It removes itself at once so
        // positioning runs a single time.
        bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                PopupPositioner.adjustPosition(getContext(), anchorView, bgLayout);
            }
        });

        updateLayout = findViewById(R.id.tv_update_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mapping_cancle: {
                long now = SystemClock.uptimeMillis();
                //是否连续点击
                if (now - lastClickTime < clickIntervalMs) {
                    return;
                }
                lastClickTime = now;
                // The download is stopped before the flag decides what comes next. The static
                // shouldCheckUpdate in MainActivity is cleared.
                UpdateManager.getInstance().stopUpdateDownload();
                MainActivity.shouldCheckUpdate = false;
                handleUpdateFlag();
            }
            break;
            case R.id.tv_update:
            case R.id.tv_update_text:
                // The flag is set before the download starts. onStart changes the button's look
                // only when this flag is already true at that point.
                downloadRequested = true;
                UpdateManager.getInstance().startUpdateDownload();
                break;

            default:
                break;


        }
    }


    private void handleUpdateFlag() {
        try {
            if (updateInfo != null) {
                // Flag 3 opens a non-cancelable alert that either starts the download or exits the
                // process with System.exit(0). This dialog stays open behind it.
                if (updateInfo.getFlag() == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(StringHelper
                                    .getStringRes(R.string.update_tip)).setMessage(StringHelper
                                    .getStringRes(R.string.update_msg))
                            .setPositiveButton(StringHelper.getStringRes(R.string.btn_commit),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadRequested = true;
                                            UpdateManager.getInstance().startUpdateDownload();
                                        }
                                    })
                            .setNegativeButton(R.string.exit_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            });
                    builder.setCancelable(false);
                    builder
                            .show();
                } else if (updateInfo.getFlag() == 2) {
                    // For flag 2, skipping stores false under "update_version" plus the app
                    // version; for example, version 2.1.0 gives the key update_version2.1.0.
                    // Either choice closes both dialogs.
                    final SkipUpdateDialog skipDialog = new SkipUpdateDialog(getContext(), anchorView);
                    skipDialog.setListener(new SkipUpdateDialog.SkipUpdateListener() {
                        @Override
                        public void onSkip(View v) {
                            DefaultPrefs.getInstance().putBoolean("update_version" + updateInfo.getAppver(), false);
                            if (skipDialog.isShowing()) {
                                skipDialog.dismiss();
                            }
                            dismiss();
                        }

                        @Override
                        public void onOnly(View v) {
                            if (skipDialog.isShowing()) {
                                skipDialog.dismiss();
                            }
                            dismiss();
                        }
                    });
                    skipDialog.show();
                } else {
                    // Any other flag, like a null updateInfo, simply closes the dialog.
                    dismiss();
                }

            } else {
                dismiss();
            }
        } catch (Exception ex) {
            // An exception while building a follow-up dialog is only printed and leaves this
            // dialog open.
            ex.printStackTrace();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Without a requested download, the initial views stay as they are. Otherwise it shows the
        // progress layout, hides the text link, and restyles the button into state 1.
        if (!downloadRequested) {
            return;
        }
        updateLayout.setVisibility(View.VISIBLE);
        updateText.setVisibility(View.GONE);
        downloadButton.setShowBorder(false);
        downloadButton.setTextColor(getContext().getResources().getColor(R.color.main_primary_red));
        downloadButton.setBackground(getContext().getResources().getDrawable(R.mipmap.bg_block));
        downloadButton.postInvalidate();
        downloadButton.setState(1);
    }

    @Override
    public void onProgress(final float progress) {
        // Callbacks may arrive off the main thread, so view updates are posted to it. The label
        // reads back the button's own getProgress after setting it.
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setProgress(progress);
                downloadButton.setProgressText("", downloadButton.getProgress());
            }
        });
    }

    @Override
    public void onSuccess() {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The label is forced to 100 percent before it switches to the finished text.
                downloadButton.setProgressText("", 100.0f);
                downloadButton.setCurrentText(StringHelper.getStringRes(R.string.tv_down_finish));
            }
        });


    }

    @Override
    public void onFailure() {
        // The error text replaces the label, while the progress value stays where it was.
        downloadButton.setCurrentText(StringHelper.getStringRes(R.string.btn_error));
    }

    @Override
    public void onDetachedFromWindow() {
        // Runs on every detach, including after dismiss, so closing the dialog cancels the
        // download task through UpdateManager.
        UpdateManager.getInstance().cancelDownloadTask();
        super.onDetachedFromWindow();
    }

}
