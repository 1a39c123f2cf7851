package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.DfuDevicesBean;

import java.util.List;

/**
 * Lets the user pick the hardware revision of a controller before a firmware update: one row per
 * revision, with its name and the label text that tells it apart. A tap reports the row's bean and
 * closes the dialog.
 */
public class VersionSelectDialog extends Dialog {
    private final List<DfuDevicesBean> versions;
    private OnVersionSelectListener onVersionSelectListener;

    public VersionSelectDialog(Activity activity, List<DfuDevicesBean> versions) {
        super(activity, R.style.dimDialog);
        this.versions = versions;
    }

    public void setOnVersionSelectListener(OnVersionSelectListener onVersionSelectListener) {
        this.onVersionSelectListener = onVersionSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_select);
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.version_list);
        for (final DfuDevicesBean bean : versions) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_version_select, listLayout, false);
            ((TextView) item.findViewById(R.id.tv_version_name)).setText(bean.getDeviceName());
            ((TextView) item.findViewById(R.id.tv_version_desc)).setText(bean.getDesc());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onVersionSelectListener != null) {
                        onVersionSelectListener.onVersionSelected(v, bean);
                    }
                }
            });
            listLayout.addView(item);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnVersionSelectListener {
        void onVersionSelected(View v, DfuDevicesBean bean);
    }
}
