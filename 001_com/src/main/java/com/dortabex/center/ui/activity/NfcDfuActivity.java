/*
 * Waits for an NFC tag or an attached USB device and hands it to NfcManager, showing a success
 * text when NFC handling reports success. bindViews looks up the adapter and, when one exists,
 * registers a USB-detach receiver and builds the pending intent and filters used by foreground
 * dispatch. New intents are stored with setIntent and handled in the following onResume. There
 * each handled intent is replaced with an empty one so the same event is not processed twice.
 * onPause turns dispatch off, and onDestroy releases NfcManager and unregisters the receiver.
 */
package com.dortabex.center.ui.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.nfc.NfcManager;
import com.dortabex.center.utils.ToastUtils;

public class NfcDfuActivity extends BaseFragmentActivity {

    TextView statusText;

    //nfc
    private NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] techFilters;
    /**
     * Releases NfcManager whenever any USB device is detached while this receiver is registered.
     */
    private final BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                NfcManager.getInstance().release();
            }
        }
    };

    @Override
    protected void bindViews() {
        super.bindViews();
        findViewAttachOnclick(R.id.ivBack);
        statusText = (TextView) findView(R.id.tv_status);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Must follow the adapter lookup, because isNfcReady reads nfcAdapter.
        setupNfc();
    }

    private void setupNfc() {
        if (isNfcReady()) {
            registerReceiver(usbDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
            // SINGLE_TOP makes dispatched tags return to this instance through onNewIntent rather
            // than starting a new activity.
            pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
            IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            // The NDEF filter accepts any MIME type; the tag filter has no data constraint.
            techFilters = new IntentFilter[] { intentFilter, new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
            try {
                intentFilter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_nfc_dfu;
    }

    /**
     * Returns false only when the device has no NFC adapter, and writes that into the status text;
     * a disabled adapter shows a toast and still returns true.
     */
    private boolean isNfcReady() {
        if (nfcAdapter == null) {
            statusText.setText(R.string.not_support_nfc);
            return false;
        } else if(!nfcAdapter.isEnabled()){
            ToastUtils.showToast(getString(R.string.plz_enable_nfc));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so the onResume that follows sees the new intent.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNfcReady()) {
            Intent intent = getIntent();
            if (intent != null) {
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    NfcManager.getInstance().handleUsbIntent(intent, this);
                    // Replaced with an empty intent so a later resume does not handle the same USB
                    // event again.
                    setIntent(new Intent());
                } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) ||
                        NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                    // The tag is handed to NfcManager before the intent is processed; a failed
                    // result leaves the status text unchanged.
                    NfcManager.getInstance().setTag((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
                    setIntent(new Intent());
                    NfcManager.getInstance().handleNfcIntent(intent, new NfcManager.NfcResultListener() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                statusText.setText(R.string.nfc_update_success);
                            }
                        }
                    });
                }
            }
            // Enabled on every resume, so matching tags reach this activity while it is in front.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, techFilters, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isNfcReady()) {
            // Dispatch is turned off when the activity leaves the foreground, pairing with the
            // enable in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Uses the same readiness test as setupNfc, so the receiver is unregistered only when
            // it was registered; the catch covers failures in release or unregister.
            if (isNfcReady()) {
                NfcManager.getInstance().release();
                unregisterReceiver(usbDetachReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
