// A small working replacement for the Telink BLE OTA SDK: the settings of one OTA (service, characteristic, image, read interval).
package com.telink.ota.fundation;

import java.util.UUID;

public class OtaSetting {
    private UUID serviceUUID;
    private UUID characteristicUUID;
    private byte[] firmwareData;
    private int readInterval;

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setCharacteristicUUID(UUID characteristicUUID) {
        this.characteristicUUID = characteristicUUID;
    }

    public void setFirmwareData(byte[] firmwareData) {
        this.firmwareData = firmwareData;
    }

    /** Packets sent between two read-backs of the OTA characteristic. */
    public void setReadInterval(int readInterval) {
        this.readInterval = readInterval;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public byte[] getFirmwareData() {
        return firmwareData;
    }

    public int getReadInterval() {
        return readInterval;
    }
}
