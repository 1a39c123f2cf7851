/*
 * Turns a firmware upgrade log into a numbered list of tips in a dialog that closes on an outside
 * tap or the close icon. The log string is split on && into lines, and each line becomes a
 * TipsView numbered from 1, stacked with a small top gap after the first.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.ui.widget.TipsView;

public class FirmwareTipsDialog extends Dialog implements View.OnClickListener {
    private LinearLayout contentLayout;
    private ImageView closeImage;
    private FirmwareBean firmware;
    private String[] logLines;

    public FirmwareTipsDialog(@NonNull Context context, FirmwareBean firmwareBean) {
        super(context, R.style.MyDialog);
        firmware = firmwareBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_tips_dialog);
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        closeImage = (ImageView) findViewById(R.id.ad_cancle);
        closeImage.setOnClickListener(this);
        showUpgradeLog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ad_cancle:
                dismiss();
                break;
        }
    }

    private void showUpgradeLog() {
        // With a null bean or an empty log, logLines stays null and the content layout is left as
        // the layout file defines it.
        if (firmware != null) {
            String upgradeLog = firmware.getUpgradeLog();
            if (!TextUtils.isEmpty(upgradeLog) && upgradeLog.contains("&&")) {
                // For example, a&&b gives two lines numbered 1 and 2; split drops trailing empty
                // pieces, so a&& gives one line, while &&b keeps an empty first line.
                logLines = upgradeLog.split("&&");
            } else if (!TextUtils.isEmpty(upgradeLog) && !upgradeLog.contains("&&")) {
                logLines = new String[1];
                logLines[0] = upgradeLog;
            }
        }
        if (logLines != null) {
            // Old rows are removed first, so each call rebuilds the list.
            contentLayout.removeAllViews();
            contentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < logLines.length; i++) {
                TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, logLines[i]);
                if (i == 0) {
                    contentLayout.addView(tipsView);
                } else {
                    // Rows after the first get a px5 top margin; the first is added with default
                    // params, so it sits flush at the top.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.px5), 0, 0);
                    contentLayout.addView(tipsView, layoutParams);
                }
            }
        }
    }
}
