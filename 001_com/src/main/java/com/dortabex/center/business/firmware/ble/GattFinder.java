/*
 * Picks the OTA GATT service and characteristic out of a connected GattConnection, once, at
 * construction. It first finds the service whose UUID string contains OtaUuids.SERVICE_UUID, then
 * searches only that service for a characteristic whose UUID string contains
 * OtaUuids.CHARACTERISTIC_UUID. A getter returns null when nothing matched, and both are null when
 * the connection is null.
 */
package com.dortabex.center.business.firmware.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.List;

public class GattFinder {

    private com.telink.ota.ble.GattConnection bleClient;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;

    public GattFinder(com.telink.ota.ble.GattConnection bleClient){
        this.bleClient = bleClient;
        // The characteristic search reads the service, so it must come second.
        findService();
        findCharacteristic();
    }

    private void findService(){
        if(bleClient != null){
            final List<BluetoothGattService> serviceList = bleClient.getServices();
            for(int i=0;i<serviceList.size();i++){
                BluetoothGattService gattService = serviceList.get(i);
                // Matches on a substring of the UUID and does not stop at the first hit, so the
                // last matching service wins.
                if(gattService.getUuid().toString().contains(OtaUuids.SERVICE_UUID)){
                    Log.d("G2TL-log",OtaUuids.SERVICE_UUID);
                    service = gattService;
                }
            }

        }

    }

    private void findCharacteristic(){
        if(service != null){
            final List<BluetoothGattCharacteristic> characteristics =
                    service.getCharacteristics();
            for(int i=0;i<characteristics.size();i++){
                BluetoothGattCharacteristic characteristic2 = characteristics.get(i);
                Log.d("G2TL-log","characteristic"+characteristic2.getUuid().toString());
                // As with the service, the last characteristic whose UUID contains the OTA value
                // is kept.
                if(characteristic2.getUuid().toString().contains(OtaUuids.CHARACTERISTIC_UUID)){
                    Log.d("G2TL-log",OtaUuids.CHARACTERISTIC_UUID);
                    characteristic = characteristic2;
                }
            }
        }
    }

    public BluetoothGattService getService() {
        return service;
    }

    public BluetoothGattCharacteristic getCharacteristic(){
        return characteristic;
    }
}
