/*
 * Exposes a C2 device on top of BetopOtherGattDevice, whose fields hold the device info and the
 * per-mode settings. connect passes an address to the delayed reconnect, the getters return those
 * fields, and the mode setters log their arguments and pass a byte array to sendBytes.
 * getModeValues and applyMode both map modes 0, 1 and 2 to a switch and speed field pair. Two
 * devices count as equal when name and address both match.
 */
package com.dortabex.center.c2;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.dortabex.center.utils.LogUtils2;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class C2Device extends BetopOtherGattDevice {
    /**
     * Parameters arrive as tag, name, address and are handed to the superclass as tag, address,
     * name.
     */
    public C2Device(int deviceTag, String name, String address) {
        super(deviceTag, address, name);
    }


    /**
     * A null or empty address is ignored; otherwise the current link is dropped and the new
     * connection starts 200 ms later.
     */
    public void connect(String address){
        if(!TextUtils.isEmpty(address)) {
            reconnectAfterDelay(address);
        }
    }

    public String getFirmwareNumber(){
        return this.firmwareNumber;
    }

    public String getChipNumber(){
        return this.chipNumber;
    }

    public String getSerialNumber(){
        return serialNumber;
    }

    public String getAddress(){
        return this.deviceAddress;
    }

    @Override
    public int getDeviceTag(){
        return this.deviceTag;
    }


    public int getC2Mode(){
        return this.c2Mode;
    }


    public int getC2Temperature(){
        return this.c2Temperature;
    }

    /**
     * Mode 0 selects the auto-adjustment pair, 1 the mute pair and 2 the frozen pair; any other
     * value keeps the defaults of 0 for the switch and 1 for the speed.
     */
    public void applyMode(int mode){
        int father = 0;
        int  children = 1;
        switch (mode){
            case 0:
                children = speedSeek;
                father = autoAdjustmentSwitch;
                break;
            case 1:
                children = muteSpeedSeek;
                father = muteSwitch;
                break;

            case 2:
                children = frozenSpeedSeek;
                father = frozenSwitch;
                break;
        }

        byte[] bytes = new byte[]{
        };

        LogUtils2.logDebug("betopOtherGattDevice-c2-sendData-mode: " + bytesToHex(bytes));

        sendBytes(bytes);
    }

    /**
     * Logs the switch state and speed, then sends the array; like every send, nothing goes out
     * until discovery has set a write characteristic.
     */
    public void setIntelligentMovementMode(boolean isChecked, int seek) {
        LogUtils2.logInfo("betopOtherGattDevice-c2-x-IntelligentMovementModeParam", "isChecked : " + isChecked + " seek : " + seek);
        byte[] data = new byte[]{};
        LogUtils2.logDebug("betopOtherGattDevice-c2-sendData-IntelligentMovementModeParam: " + bytesToHex(data));
        sendBytes(data);
    }

    public void setMuteMode(boolean isChecked, int seek) {
        LogUtils2.logInfo("betopOtherGattDevice-c2-x-MuteModeParam", "isChecked : " + isChecked + " seek : " + seek);
        byte[] data = new byte[]{};
        LogUtils2.logDebug("betopOtherGattDevice-c2-sendData-MuteModeParam: " + bytesToHex(data));
        sendBytes(data);
    }

    public void setFrozenMode(boolean isChecked, int seek) {
        LogUtils2.logInfo("betopOtherGattDevice-c2-x-FrozenModeParam", "isChecked : " + isChecked + " seek : " + seek);
        byte[] data = new byte[]{};
        LogUtils2.logDebug("betopOtherGattDevice-c2-sendData-FrozenModeParam: " + bytesToHex(data));

        sendBytes(data);
    }

    /**
     * Returns the switch and speed as a pair, for example mode 1 gives muteSwitch and
     * muteSpeedSeek; an unknown mode returns 0 and 1.
     */
    public int[] getModeValues(int currentMode) {
        int[] modeValues = new int[]{0, 1};
        switch (currentMode) {
            case 0:
                modeValues[0] = this.autoAdjustmentSwitch;
                modeValues[1] = this.speedSeek;
                break;
            case 1:
                modeValues[0] = this.muteSwitch;
                modeValues[1] = this.muteSpeedSeek;
                break;
            case 2:
                modeValues[0] = this.frozenSwitch;
                modeValues[1] = this.frozenSpeedSeek;
                break;
        }
        return modeValues;
    }

    @Override
    public void disconnectGatt(){
        super.disconnectGatt();
    }


    public void sendEmptyCommand(){
        // Sends a zero-length array through the normal write path.
        sendBytes(new byte[]{});
    }

    @Override
    public void sendBytes(byte[] data){
        super.sendBytes(data);
    }

    private byte toByteValue(boolean value) {
        // Maps true to 1 and false to 0.
        return (byte) (value ? 0x01 : 0x00);
    }

    @Override
    public boolean equals(Object o) {
        C2Device device = (C2Device)o;
        return this.deviceName.equals(device.getDeviceName()) && this.deviceAddress.equals(device.getAddress());
    }
}
