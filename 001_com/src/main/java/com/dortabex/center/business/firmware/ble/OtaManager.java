/*
 * Holds one process-wide OTA entry point that passes target, firmware and callback settings to an
 * OtaConnector and starts the update with connect. The first getInstance call creates the
 * connector with its context; later calls return the same instance and ignore their context.
 */
package com.dortabex.center.business.firmware.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class OtaManager {
    private static OtaManager instance;
    private final OtaTransport delegate;
    private Context context;
    private OtaManager(Context context){
        this.context = context;
        delegate = new OtaConnector(context);
    }
    public static OtaManager getInstance(Context context){
        if(null == instance){
            instance = new OtaManager(context);
        }
        return instance;
    }

    /**
     * Target and firmware should be set first; start reports an error when no target is known.
     */
    public void connect(){
        delegate.start();
    }


    public void setListener(OtaCallback listener){
        delegate.setListener(listener);
    }
    public void setFirmware(byte[] firmware){
        delegate.setFirmware(firmware);
    }

    public void setTarget(BluetoothDevice device,String mac){
        delegate.setDevice(device,mac);
    }
}
