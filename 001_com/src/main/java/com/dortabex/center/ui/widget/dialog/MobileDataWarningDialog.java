/*
 * Dialog warning that playback over mobile data costs traffic, built on CommonTipsView. The ok
 * button is labelled stop and cancel is labelled continue. Both dismiss before passing the tips
 * view to onPositive or onNegative on the optional listener, while the close path only dismisses.
 * The background is blurred from the penultimate activity when one exists and is otherwise opaque
 * black. The window is stretched to the screen width.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.CommonTipsView;

/**
 * 功能描述: 移动数据流量警告
 */
public class MobileDataWarningDialog extends Dialog implements View.OnClickListener {

    private Window window = null;
    private CommonTipsView tipsView;

    public MobileDataWarningDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
        fitWindowToScreenWidth();
    }

    private void initViews() {
        tipsView = (CommonTipsView) findViewById(R.id.commonTipsView);
        // Ok means stop and cancel means continue, so a listener's onPositive handles stop and
        // onNegative handles continue.
        tipsView.setOkText("停止");
        tipsView.setCancelText("继续");
        tipsView.setTipsText("你正在使用2G/3G/4G移动网络\n继续观看会产生流量费用\n是否继续观看?");
        tipsView.hideCloseIcon();
        tipsView.setCancelVisibility(View.VISIBLE);
        // The blur source is the penultimate activity rather than the top one. With none
        // available, the background falls back to opaque black.
        Activity activity = ZApplication.getPenultimateActivity();
        if (activity == null) {
            tipsView.setBackgroundColor(0xFF000000);
        } else {
            tipsView.setBlurBg(activity.getWindow().getDecorView());
        }
        tipsView.setClickCallback(new CommonTipsView.TipsClickCallback() {
            @Override
            public void onOkClick() {
                // Dismiss comes first, so the listener runs after the dialog has begun closing.
                // With no listener set, the button only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onPositive(tipsView);
                }
            }

            @Override
            public void onCloseClick() {
                // The close icon is hidden above. This path notifies no listener, unlike ok and
                // cancel.
                dismiss();
            }

            @Override
            public void onCancelClick() {
                dismiss();
                if (listener != null) {
                    listener.onNegative(tipsView);
                }
            }
        });
    }

    public void fitWindowToScreenWidth() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Only the width is forced to the screen width; the height stays as the layout gives it.
        lp.width = dm.widthPixels;

        window.setAttributes(lp);
    }


    @Override
    public void onClick(View v) {

    }

    public OnWarningActionListener listener;

    public void setOnWarningActionListener(OnWarningActionListener listener) {
        this.listener = listener;
    }

    public interface OnWarningActionListener {
        void onPositive(View view);
        void onNegative(View view);
    }

    /**
     * tipsView is assigned in onCreate, so this must be called after the dialog is created. It
     * replaces the default text: for example, title "A" and content "B" give three lines, the
     * fixed network line, then A, then B.
     */
    public void showWarning(String title, String content) {
        tipsView.setTipsText("你正在使用2G/3G/4G移动网络\n"+title+"\n"+content);
    }
}
