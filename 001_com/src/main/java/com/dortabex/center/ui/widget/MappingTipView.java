/*
 * Shows a tip card for one activation route and sends a tap on its click area to an
 * overlay-permission prompt, the system Wi-Fi settings or the activation guide activity. show
 * chooses the icon and the visible parts from the route number and the inject socket's connection
 * flag. The view registers with the event bus when it is attached to a window and unregisters when
 * it is detached.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.business.network.NetworkState;
import com.dortabex.center.business.otto.BusProvider;

import com.dortabex.center.business.network.NetworkManager;
import com.dortabex.center.ui.activity.MappingActivationTipActivity;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.FloatWindowTools;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.dialog.TipDialog;

public class MappingTipView extends LinearLayout {
    private ImageView iconView;
    private View statusView;
    private View clickableView;
    // mDNS service types of ADB over TLS (connect and pairing)
    private byte[] primaryServiceName = {'_', 'a', 'd', 'b', '-', 't', 'l', 's', '-', 'c', 'o', 'n', 'n', 'e', 'c', 't', '.', '_', 't', 'c', 'p', '.', 'l', 'o', 'c', 'a', 'l', '.'};
    private byte[] secondaryServiceName = {'_', 'a', 'd', 'b', '-', 't', 'l', 's', '-', 'p', 'a', 'i', 'r', 'i', 'n', 'g', '.', '_', 't', 'c', 'p', '.', 'l', 'o', 'c', 'a', 'l', '.'};

    public MappingTipView(Context context) {
        this(context, null);
    }

    public MappingTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MappingTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this view as root attaches the layout's children so findViewById can find
     * them, and the single click listener is set here.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(com.dortabex.center.R.layout.layout_mapping_tip, this);
        iconView = (ImageView) findViewById(R.id.image);
        statusView = findViewById(com.dortabex.center.R.id.image_mapping_status);
        clickableView = findViewById(com.dortabex.center.R.id.layout_mapping_clickable);
        clickableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay permission is checked first on every tap. Without it, only the
                // dialog appears and no screen is opened on this tap.
                if (!FloatWindowTools.canDrawOverlays(getContext())) {
                    TipDialog dialog = new TipDialog(getContext());
                    // The permission request runs only when the user confirms the dialog, so
                    // dismissing it changes nothing.
                    dialog.setListener(new TipDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionHelper.requestFloatPermission(getContext(), null);
                        }
                    });
                    dialog.show();
                } else {
                    // Any state other than WIFI opens the system Wi-Fi settings. Only a Wi-Fi
                    // connection reaches the Wi-Fi activation guide.
                    if (NetworkManager.getNetworkState() != NetworkState.WIFI) {
                        getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        MappingActivationTipActivity.start(getContext());
                    }
                }
            }
        });
    }

    /**
     * Shows the tip for the chosen activation route (1 activator, 2 PC, 3 wireless). Only the
     * wireless route leads on to Wi-Fi, so the click area shows for it alone; the status mark
     * shows once the inject server is connected.
     */
    public void show(int position, String packageName) {
        // Position 1 shows the activator icon and 2 the Windows icon. Every other value, such as 3
        // or 0, falls through to the Wi-Fi icon.
        iconView.setImageResource(position == 1 ? R.mipmap.icon_course_jihuoqi
                : position == 2 ? R.mipmap.icon_course_windows : R.drawable.ic_cir_wifi_2);
        // For any position other than 3 the click area is GONE, so the tap handling above cannot
        // be reached.
        clickableView.setVisibility(position == 3 ? VISIBLE : GONE);
        // SocketClient.isConnect is read once per call, so the mark does not follow later
        // connection changes until show runs again.
        statusView.setVisibility(SocketClient.isConnect ? VISIBLE : GONE);
        // Setting the whole view visible lets show reveal a view that started hidden or that a
        // caller hid.
        setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        // Each registration on attach is paired with one removal on detach, so the bus does not
        // keep a reference to a detached view.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }
}
