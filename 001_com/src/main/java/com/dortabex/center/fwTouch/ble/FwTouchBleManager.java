/*
 * Singleton GATT connector for the touch pad. It turns the connection lifecycle into work for a
 * TouchHandleHelper, its session's command queues and a PC protocol handler. Incoming packets go
 * to the touch handler when they start with 0x65. Every packet also goes to the PC protocol
 * handler and to the session's listener. A CommandQueue is created or rebound on each connection
 * and released on disconnect, and each successful write completion advances it. Mode switching
 * sends a command chosen from the address's third field, then hands the device to a
 * BluetoothModeSwitcher. That switcher reports back through modeCallback and lastSwitchAddress.
 */
package com.dortabex.center.fwTouch.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import com.e2ota.ch583.ota.util.HexUtils;
import com.dortabex.center.application.AppState;
import com.dortabex.center.business.OnCompleteListener;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceModeSwitchEvent;
import com.dortabex.center.business.otto.GattResultEvent;
import com.dortabex.center.fwTouch.handle.TouchHandleHelper;
import com.dortabex.center.fwTouch.session.TouchSession;
import com.dortabex.center.ui.gatt.PcGattHandler;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.SystemUtils;

public class FwTouchBleManager extends GattConnector {
    private static FwTouchBleManager instance;
    private BluetoothModeSwitcher modeSwitcher;
    private String lastSwitchAddress;
    private OnCompleteListener modeCallback;
    /**
     * Null before the first connection and after each disconnect. Between those points it is
     * rebuilt or rebound by onConnected.
     */
    private CommandQueue commandQueue;
    /**
     * The handler's session owns the two command queues, the ready flag, the data listener and a
     * main-thread handler, all of which are read throughout this class.
     */
    private TouchHandleHelper fwTouchDataHandler = new TouchHandleHelper(this);
    protected PcGattHandler pcProtocol = new PcGattHandler();

    /**
     * With the base autoConnect flag false, GattConnector.disconnect never removes the bond. The
     * connectGatt flag comes from isAutoConnect() instead.
     */
    private FwTouchBleManager() {
        setAutoConnect(false);
    }

    public static FwTouchBleManager getInstance() {
        if (instance == null) {
            synchronized (FwTouchBleManager.class) {
                if (instance == null) {
                    instance = new FwTouchBleManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onDataReceived(BluetoothDevice device, byte[] data) {
        LogUtils2.logDebug("FwTouchHandleGattDevice receiveData " + toHex(data));
        // An empty packet skips only the touch handler. It still reaches onPcData and the listener
        // below.
        if (data.length > 0) {
            if (data[0] == 0x65)
                fwTouchDataHandler.onReceive(data);
        }

        // This runs for every packet, including those already given to the touch handler. onPcData
        // does its own filtering.
        onPcData(notifyCharacteristic.getUuid().toString(),data);
        //业务处理
        TouchSession fwMpMtkState = fwTouchDataHandler.getState();
        DeviceDataListener callback = fwMpMtkState.getListener();
        if (callback != null) {
            callback.onDeviceData(device, data);
        }
    }

    @Override
    protected void onConnected(String deviceAddress, String deviceName) {
        // On later connections the existing queue is pointed at the new GATT client and
        // characteristic, because each reconnect replaces both objects.
        if (commandQueue == null) {
            commandQueue = new CommandQueue(this.fwTouchDataHandler, writeCharacteristic, gatt);
        } else {
            commandQueue.setCharacteristic(writeCharacteristic);
            commandQueue.setGatt(gatt);
        }
        pcProtocol.startPolling();
        fwTouchDataHandler.onConnected();
        initModeSwitcher(deviceAddress);
        BusProvider.post(new BleINFChangeEvent());
        restoreRotation();
    }

    /**
     * The switcher is built only once, and only when isNewGattConnect holds. It is then kept
     * across connections, and the address argument is used only for logging.
     */
    private void initModeSwitcher(String address) {
        LogUtils2.logDebug("initializeBluetoothModeSwitcher isSupportFwTouch : " + BluetoothDeviceUtils.isSupportFwTouch());

        boolean isSupportMtkFwTouch = BluetoothDeviceUtils.isNewGattConnect();

        if (isSupportMtkFwTouch) {
            LogUtils2.logDebug("initializeBluetoothModeSwitcher address : " + address + "  mSwitchModeLastDeviceAddress : " + lastSwitchAddress);
            if (this.modeSwitcher == null) {
                this.modeSwitcher = new BluetoothModeSwitcher(new BluetoothModeSwitcher.Callback() {
                    @Override
                    public void onReconnect(String address) {

                    }

                    @Override
                    public void onConnected() {
                        // Completes the listener that switchDeviceMode stored when it started the
                        // switch.
                        if (modeCallback != null)
                            modeCallback.onComplete();
                    }

                    @Override
                    public void onAutoConnect(String address) {
                        // Kept so notifySwitchSuccess can tell whether the next reported name
                        // belongs to the device the switcher reconnected.
                        lastSwitchAddress = address;
                    }
                });
            }

        }
    }


    private void restoreRotation() {
        // Acts only when refreshCount is 1 or 3 and a pending token exists. The token is copied
        // into selectedTag and that same refreshCount is passed to handleRotation.
        if ((AppState.refreshCount == 1 || AppState.refreshCount == 3) && !TextUtils.isEmpty(AppState.pendingToken)) {
            LogUtils2.logDebug("AppUtils.getScreenRotation(Config.currRotation, true);");
            AppState.selectedTag = AppState.pendingToken;
            AppState.isEffectPlaying = true;
            SystemUtils.handleRotation(AppState.refreshCount, true);
        }
    }

    @Override
    protected void onDisconnected(String address, String name) {
        fwTouchDataHandler.onDisconnected();
        // Setting the name to "0" means updateDeviceAddress treats the next non-empty name after a
        // reconnect as a change.
        fwTouchDataHandler.setDeviceName("0");
        pcProtocol.stopPolling();
        LogUtils2.logDebug("FwMp-log onDisConn address : " + address);
        if (commandQueue != null) {
            // Stopping and nulling the queue makes the next onConnected build a new one on the
            // thread that runs it.
            commandQueue.release();
            commandQueue = null;
        }
        TouchSession fwMpMtkState = fwTouchDataHandler.getState();
        if (fwMpMtkState != null) {
            fwMpMtkState.getRecvQueue().clear();
            fwMpMtkState.getSendQueue().clear();
            // Also cancels everything pending on the session's own handler, so no callback from
            // the old connection runs after the link drops.
            fwMpMtkState.getMainHandler().removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    @Override
    protected void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        try {
            // A successful write completion is what moves the command queue forward early. See
            // CommandQueue.triggerSend.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic == null) {
                    return;
                }
                handleCharacteristic(characteristic.getValue());
            } else {
                LogUtils2.logDebug("FwTouchHandle GattConnector onCharacteristicWrite onCharacteristicWrite GATT_FAILURE" + toHex(characteristic.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onConnectionChanged(BluetoothDevice device, int newState) {
        super.onConnectionChanged(device, newState);
        TouchSession session = this.fwTouchDataHandler.getState();
        DeviceDataListener callback = session.getListener();
        if (callback != null) {
            callback.onDeviceEvent(device, newState);
        }
    }

    public void setFwMappingInGame(boolean enabled) {
        LogUtils2.logDebug("setFwMappingInGameXXXXX : " + enabled);
        fwTouchDataHandler.setFwMapping(enabled);
        // The float window is notified only when mapping is turned on, and it receives the current
        // user id text.
        if (enabled) {
            notifyInjectChanged();
        }
    }

    private void notifyInjectChanged() {
        FloatWindowManager.getInstance().sendAction(AppState.userIdText + "");
    }

    public void switchDeviceMode(OnCompleteListener callback) {
        // Without a GATT client there is no device to switch, so nothing is queued and the
        // callback is not stored.
        if (gatt == null) return;
        BluetoothDevice device = gatt.getDevice();
        // A device whose mode code is "21" gets the restore command, and any other gets the switch
        // command. Both are queued through enqueueCommand.
        if (this.isMode21())
            this.sendRestoreModeCommand();
        else
            this.sendSwitchModeCommand();

        // Stored before scheduling, so the switcher's onConnected callback can find it. If no
        // switcher exists, only the command is queued and this listener is not called from here.
        this.modeCallback = callback;

        LogUtils2.logDebug("FwMp-log initializeBluetoothModeSwitcher switchDeviceMode");
        if (this.modeSwitcher != null) {
            this.modeSwitcher.scheduleModeSwitch(device.getAddress());
        }
    }

    public void switchModeAndReconnect() {
        if (this.modeSwitcher != null) {
            this.modeSwitcher.switchModeAndReconnect();
        }
    }

    public void clearKnownBonds() {
        if (this.modeSwitcher != null) {
            this.modeSwitcher.clearKnownBonds();
        }
    }

    public void sendSwitchModeCommand() {
        enqueueCommand(new byte[]{});
    }

    public void sendRestoreModeCommand() {
        enqueueCommand(new byte[]{});
    }

    public boolean isMode21() {
        String code = getModeCode();
        return "21".equals(code);
    }

    // The mode code is the third octet of the connected device's address.
    private String getModeCode() {
        // This value is returned when the pad is not connected, the address has no colon, or it
        // has fewer than three fields, so isMode21 is false in those cases.
        String mac = "02";
        if (isFwTouchConnected()) {
            String address = deviceAddress;
            if (!TextUtils.isEmpty(address) && address.contains(":")) {
                String[] split = address.split(":");
                if (split != null) {
                    if (split.length > 2) {
                        return split[2];
                    }
                }
            }
        }
        return mac;
    }

    public boolean isFwTouchConnected() {
        return this.fwTouchDataHandler.isConnected();
    }

    public void requestConnect(String deviceAddress) {
        if (!TextUtils.isEmpty(deviceAddress))
            connect(deviceAddress);
    }

    /**
     * Always queued. CommandQueue sends it only while the session is not ready.
     */
    public void enqueueCommand(byte[] data) {
        fwTouchDataHandler.getState().getRecvQueue().offer(data);
    }

    public void enqueuePcCommand(byte[] command) {
        // Unlike enqueueCommand, a PC command offered while the session is ready is dropped rather
        // than queued.
        if (!fwTouchDataHandler.getState().isReady()) {
            fwTouchDataHandler.getState().getSendQueue().offer(command);
        }
    }

    /**
     * Writes immediately and skips CommandQueue's ordering and 60 ms pacing. It sets value and
     * write type on the same characteristic object the queue uses.
     */
    public void writeNoResponse(byte[] data) {
        if (writeCharacteristic != null) {
            LogUtils2.logDebugChecked("writeDataNoResponse : " + toHex(data));
            writeCharacteristic.setValue(data);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }


    /**
     * commandQueue is null before the first connection and after a disconnect. The resulting
     * exception is caught here and its message logged.
     */
    protected void handleCharacteristic(byte[] data) {
        try {
            commandQueue.triggerSend(data);
        } catch (Exception e) {
            LogUtils2.logDebug(e.getMessage() + "");
        }

    }

    /**
     * Example: after a disconnect the stored name is "0", so a new name "X" differs and triggers
     * notifySwitchSuccess. Reporting "X" again does not. An empty name is stored but triggers
     * nothing.
     */
    public void updateDeviceAddress(String newAddress) {
        String oldAddress = fwTouchDataHandler.getDeviceName();
        fwTouchDataHandler.setDeviceName(newAddress);
        if (TextUtils.isEmpty(newAddress))
            return;
        if (!newAddress.equals(oldAddress)) {
            notifySwitchSuccess();
        }
    }


    private void notifySwitchSuccess() {
        if (BluetoothDeviceUtils.isNewGattConnect()) {
            if (gatt != null) {
                BluetoothDevice device = gatt.getDevice();
                // The event is posted only when the connected device is the one the switcher last
                // reconnected.
                if (device != null && device.getAddress().equals(lastSwitchAddress)) {
                    LogUtils2.logDebug("FwMp-log initializeBluetoothModeSwitcher DeviceModeSwitchEvent onSwitchModeSuccess");
                    BusProvider.post(new DeviceModeSwitchEvent());
                }
            }
            // Cleared whether or not the addresses matched, so one switch posts at most one event.
            lastSwitchAddress = "";
        }
    }

    public String getDeviceName() {
        return this.fwTouchDataHandler.getDeviceName();
    }

    public void notifyBattery() {

        if (BluetoothDeviceUtils.isKpGroupA()) {
            pcProtocol.notifyBattery();
        }
    }

    public int[] getPcValues() {
        // Stays {0, 0} unless the device belongs to group A, in which case the protocol's header
        // version array replaces it.
        int[] values = new int[2];
        if (BluetoothDeviceUtils.isKpGroupA())
            values = pcProtocol.getHeaderVersion();
        return values;
    }

    public void resetPc() {
        pcProtocol.sendStatusFrame();
    }

    public void processOtaData(String characteristic, String value) {
        // Only values aimed at a characteristic whose name contains "7312", the same marker
        // GattConnector uses to pick the write characteristic, are hex-decoded, encoded and
        // queued. Group A devices are the only ones encoded and queued.
        if (!TextUtils.isEmpty(characteristic) && !TextUtils.isEmpty(value) && characteristic.contains("7312")) {
            byte[] data = HexUtils.hexToBytes(value);
            if (BluetoothDeviceUtils.isKpGroupA()) {
                byte[] command = pcProtocol.encode(data);
                enqueuePcCommand(command);
            }

        }
    }

    public int getPcValue(int index) {
        return pcProtocol.switchLevelSlot(index);
    }

    public void setPcValue(int index, int value) {
        pcProtocol.setLevels(index, value);
    }

    private void onPcData(String targetUuid, byte[] values) {
        String userId = AppState.userIdText;
        boolean isMine = BluetoothDeviceUtils.isKnownProductName(userId);
        boolean inGroupA = BluetoothDeviceUtils.isKpGroupA();
        // Both checks must pass. Then the raw packet updates the protocol state first, and its
        // decoded form is posted on the bus as a GattResultEvent.
        if (isMine && inGroupA) {
            pcProtocol.handleResponse(values);
            GattResultEvent resultEvent = new GattResultEvent();
            byte[] data = pcProtocol.decode(values);
            LogUtils2.logDebugChecked("convertPcHandleData " + toHex(data));
            resultEvent.setData(data);
            BusProvider.post(resultEvent);
        }
    }
}
