package com.dortabex.center.ui.nfc;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;

import com.dortabex.center.business.manager.BusinessLock;
import com.dortabex.center.ui.nfc.reader.NfcReader;
import com.dortabex.center.ui.nfc.transport.NfcChannel;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * NFC管理者
 */

public class NfcManager {

    private static NfcManager instance;

    private NfcReader reader;
    private NfcChannel channel = null ;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The tag of the last NFC intent.
     */
    private Tag tag;

    /**
     * Told whether the NFC update of a discovered tag succeeded.
     */
    public interface NfcResultListener {
        void onResult(boolean success);
    }

    /**
     * Lazily creates the single instance; the second null check under the lock stops two racing
     * first callers from each building one.
     */
    static public NfcManager getInstance(){
        if(instance ==null){
            synchronized (BusinessLock.class) {
                if (instance == null) {
                    instance = new NfcManager();
                }
            }
        }
        return instance;
    }
    private NfcManager(){

    }

    /**
     * Stops the reader before closing the channel. A failed close is ignored and the field is
     * still cleared, so a second call does nothing.
     */
    public void release(){
        if(reader!=null){
            reader.stop();
            reader=null;
        }
        if(channel!=null){
            try {
                channel.close();
            } catch (IOException e) {
            }
            channel=null;
        }
    }


    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * A USB device was attached while the NFC page is open. Reading needs the app's permission
     * for the device and an open channel; the reader then runs on the executor.
     */
    public void handleUsbIntent(Intent intent, Context context) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null || !usbManager.hasPermission(device)) {
            Log.d("nfcManager", "No permission for " + device.getDeviceName());
            return;
        }
        startReader();
    }

    /**
     * A tag was discovered: the reader runs on the open channel, if any. The tree holds no
     * command set for updating firmware over NFC (nor a channel over a tag), so the update is
     * reported as failed.
     */
    public void handleNfcIntent(Intent intent, NfcResultListener listener) {
        Tag discovered = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (discovered != null) {
            tag = discovered;
        }
        Log.d("nfcManager", "Tag discovered: " + tag);
        startReader();
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * Starts a reader on the open channel, replacing the running one. Without a channel nothing
     * is read.
     */
    private void startReader() {
        if (channel == null) {
            Log.d("nfcManager", "No channel open.");
            return;
        }
        if (reader != null) {
            reader.stop();
        }
        reader = new NfcReader(channel, readerCallback);
        executor.execute(reader);
    }

    private final NfcReader.NfcReaderListener readerCallback = new NfcReader.NfcReaderListener() {
        @Override
        public void onStopped(Exception reason) {
            Log.d("nfcManager", "Runner stopped.");
        }


        @Override
        public void onData(byte[] data) {
            Log.d("nfcManager", new String(data));
        }

    };
}
