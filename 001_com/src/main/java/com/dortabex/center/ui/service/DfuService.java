package com.dortabex.center.ui.service;

import android.app.Activity;

import com.dortabex.center.ui.activity.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that updates the firmware of nRF pads and keyboards (W1DFUActivity,
 * KeyBoradDFUActivity, the DFU fragments). Tapping its progress notification opens the app.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
