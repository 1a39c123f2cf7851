package com.dortabex.center.ui.gatt;

import java.util.UUID;

/**
 * Services looked for during a bootloader firmware update. The update runs through the
 * bootloader's OTA service (characteristic 00060001-...). The sensor hub service, whose presence
 * stops the update, is null, so no device matches it.
 */
public final class GattUuids2 {
    public static final UUID OTA_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
    public static final UUID SENSOR_HUB_SERVICE = null;

    private GattUuids2() {
    }
}
