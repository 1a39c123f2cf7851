/*
 * Runs an over-the-air firmware update over BLE through the OTA library's GattConnection and
 * passes its callbacks to one OtaCallback. Callers set the device or address, the firmware bytes
 * and the callback, then call start, which builds a new connection and connects. Once the link
 * reports connected with firmware set, buildRequest finds the OTA service and characteristic with
 * GattFinder and the update is started. Progress and status callbacks become handler messages 11
 * and 12, which the handler turns into onProgress, onStatus, onError and onSuccess.
 */
package com.dortabex.center.business.firmware.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.telink.ota.fundation.StatusCode;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

public class OtaConnector implements OtaTransport {
    private Context context;
    private com.telink.ota.ble.GattConnection bleClient;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    private String address;
    /**
     * Must be set before the link reports connected; when it is null, a connected state is only
     * logged and no update is sent.
     */
    private byte[] firmware;
    private BluetoothDevice device;
    /**
     * May be null; every callback checks it before use.
     */
    private OtaCallback listener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 11 carries the progress as an Integer.
            if (msg.what == 11) {
                Log.d("G2TL-log", msg.obj + "");
                if (listener != null) {
                    listener.onProgress((Integer) msg.obj);
                }
            } else if (msg.what == 12) {
                StatusCode statusCode = (StatusCode) msg.obj;
                if (listener != null) {
                    listener.onStatus(statusCode);
                    // Every status reaches onStatus; onError follows only for codes other than
                    // SUCCESS, STARTED, STOPPED, BUSY and REBOOTING, e.g. FAIL_SERVICE_NOT_FOUND
                    // gets both.
                    if ((statusCode.getCode() != StatusCode.SUCCESS.getCode())
                            && (statusCode.getCode() != StatusCode.STARTED.getCode())
                            && (statusCode.getCode() != StatusCode.STOPPED.getCode())
                            && (statusCode.getCode() != StatusCode.BUSY.getCode())
                            && (statusCode.getCode() != StatusCode.REBOOTING.getCode())) {
                        listener.onError(statusCode);
                    }
                }
                // SUCCESS gets onStatus, then onSuccess.
                if (statusCode == StatusCode.SUCCESS) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }else if(msg.what== 13){
                // Message 13 carries the stage number as an int.
                int current = (int) msg.obj;
                if(listener != null){
                    listener.onStage(current);
                }
            }
        }
    };
    public OtaConnector(Context context){
        this.context = context;
        bleClient = new com.telink.ota.ble.GattConnection(context);
    }
    public void setDevice(BluetoothDevice device,String address){
        this.device = device;
        this.address = address;
    }
    public void start(){
        Log.d("G2TL-log","isG2TL"+ BluetoothDeviceUtils.isBtpG2With01());
        // Each start replaces the client made in the constructor, so callbacks are set on a new
        // connection every time.
        bleClient = new com.telink.ota.ble.GattConnection(context);
        bleClient.setConnectionCallback(new com.telink.ota.ble.GattConnection.ConnectionCallback() {
            @Override
            public void onConnectionStateChange(com.telink.ota.ble.GattConnection bleClient, int state) {
                Log.d("G2TL-log","state"+state);
                LogUtils2.appendResLog("onConnectionStateChange"+state,"g2tlLog");
                // Only the connected state with firmware present starts the update; every other
                // state is just logged.
                boolean success = state == BluetoothProfile.STATE_CONNECTED;
                if(success && firmware != null){
                    com.telink.ota.fundation.OtaSetting otaRequest = buildRequest();
                    sendRequest(otaRequest);
                }else{
                    Log.d("G2TL-log","state fail");
                    LogUtils2.appendResLog("disconnect","g2tlLog");
                }
            }



            @Override
            public void onOtaStatusChanged(com.telink.ota.ble.GattConnection bleClient, StatusCode statusCode) {
                // Posted through the handler rather than calling the listener here, so the
                // listener runs on the handler's thread.
                Message message = handler.obtainMessage(12);
                message.obj = statusCode;
                message.sendToTarget();
                Log.d("G2TL-log","statusCode"+statusCode.getDesc());
                LogUtils2.appendResLog("statusDesc："+statusCode.getDesc(),"g2tlLog");
            }

            @Override
            public void onOtaProgressUpdate(int current) {
                Message message = handler.obtainMessage(11, current);
                message.sendToTarget();
                Log.d("G2TL-log","progress"+current);
            }
        });
        // A set device takes precedence over the address. With neither, onError gets
        // FAIL_SERVICE_NOT_FOUND and no connection is tried; the address is passed to
        // findDeviceByName as it is.
        BluetoothDevice bluetoothDevice = null;
        if(null != device){
            bluetoothDevice = device;
        }else{
            if(TextUtils.isEmpty(address)){
                if(null != listener){
                    listener.onError(StatusCode.FAIL_SERVICE_NOT_FOUND);
                }
                return;
            }else{
                bluetoothDevice = BluetoothDeviceUtils.findDeviceByName(address);
            }
        }
        connect(bluetoothDevice);
    }
    private com.telink.ota.fundation.OtaSetting buildRequest(){
        com.telink.ota.fundation.OtaSetting otaRequest = new com.telink.ota.fundation.OtaSetting();
        // GattFinder reads the connection's services, so this runs only after the link is up; a
        // UUID not found is left unset on the request.
        GattFinder gattFinder = new GattFinder(bleClient);
        service = gattFinder.getService();
        if(null != service){
            otaRequest.setServiceUUID(service.getUuid());
        }
        characteristic = gattFinder.getCharacteristic();
        if(characteristic != null){
            otaRequest.setCharacteristicUUID(characteristic.getUuid());
        }
        otaRequest.setFirmwareData(firmware);
        // Read interval passed to the OTA library as given.
        otaRequest.setReadInterval(8);
        return otaRequest;
    }

    private void sendRequest(com.telink.ota.fundation.OtaSetting otaRequest){
        bleClient.startOta(otaRequest);
    }

    public void setListener(OtaCallback listener){
        this.listener = listener;
    }

    private void connect(BluetoothDevice device){
        bleClient.connect(device);
    }

    public void setFirmware(byte[] firmware){
        this.firmware = firmware;
    }
}
