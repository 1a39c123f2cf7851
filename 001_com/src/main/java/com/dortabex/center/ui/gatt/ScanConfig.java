/*
 * Holds the settings for one BleScanner scan: timeout, retry delay and limit, range threshold,
 * optional device name and address, a timeout callback and connection-mode flags. Values are set
 * once through the constructor, usually via Builder, and read only through getters. A zero
 * timeout, retry delay or threshold is replaced by a default. BleScanner compares configs by
 * reference, so the same instance must be passed to start() and unregister().
 */
package com.dortabex.center.ui.gatt;

public class ScanConfig {

    /* 扫描信息 */
    private int timeoutMs;
    private int retryDelayMs;
    private int maxRetries;
    private int rssiThreshold;
    private String deviceName;
    private String deviceAddress;
    private ScanFinishListener callback;
    private ScanExtra extra;
    private boolean discoveryOnly;
    private boolean useAdminConnector;
    /**
     * Zero values get defaults: timeout 15000 ms, retry delay 3000 ms, threshold 15. Max retries
     * has no default, so with 0 the first retryTask run in BleScanner reports a timeout.
     */
    public ScanConfig(
            int timeoutMs,
            int retryDelayMs,
            int maxRetries,
            int rssiThreshold,
            String deviceName,
            ScanFinishListener callback,
            String deviceAddress,
            ScanExtra extra,
            boolean discoveryOnly,
            boolean useAdminConnector) {
        this.timeoutMs = timeoutMs;
        this.retryDelayMs = retryDelayMs;
        this.maxRetries = maxRetries;
        this.rssiThreshold = rssiThreshold;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.callback = callback;

        if (this.timeoutMs == 0) {
            this.timeoutMs = 15000;
        }

        if (this.retryDelayMs == 0) {
            this.retryDelayMs = 3000;
        }

        if (this.rssiThreshold == 0) {
            this.rssiThreshold = 15;
        }
        this.extra = extra;
        this.discoveryOnly = discoveryOnly;
        this.useAdminConnector = useAdminConnector;
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public int getRetryDelay() {
        return retryDelayMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * BleScanner compares this with the distance computed from RSSI, not with the raw RSSI, and a
     * device is in range only below it.
     */
    public int getRssiThreshold() {
        return rssiThreshold;
    }

    /**
     * When set, a device name must contain this text to match; empty or null accepts any supported
     * gamepad or joystick name.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * When set, only this address is connected; empty or null lets a matching device connect.
     */
    public String getDeviceAddress() {
        return deviceAddress;
    }

    public ScanFinishListener getCallback() {
        return callback;
    }

    /**
     * When true, matching devices are reported but not connected.
     */
    public boolean isDiscoveryOnly() {
        return discoveryOnly;
    }

    /**
     * Selects GamepadBluetoothManager instead of GattConnector for devices that are not bonded.
     */
    public boolean useAdminConnector() {
        return useAdminConnector;
    }

    /**
     * Unset fields stay 0, null or false, so the constructor's defaults apply to an unset timeout,
     * retry delay or threshold.
     */
    public static final class Builder {

        /* 扫描信息 */
        private int timeoutMs;
        private int retryDelayMs;
        private int maxRetries;
        private int rssiThreshold;
        private String deviceName;
        private String deviceAddress;
        private ScanFinishListener callback;
        private ScanExtra extra;
        private boolean discoveryOnly;
        private boolean useAdminConnector;
        public ScanConfig.Builder setTimeout(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public ScanConfig.Builder setRetryDelay(int retryDelayMs) {
            this.retryDelayMs = retryDelayMs;
            return this;
        }

        public ScanConfig.Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public ScanConfig.Builder setRssiThreshold(int rssiThreshold) {
            this.rssiThreshold = rssiThreshold;
            return this;
        }

        public ScanConfig.Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public ScanConfig.Builder setCallback(ScanFinishListener callback) {
            this.callback = callback;
            return this;
        }

        public ScanConfig.Builder setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public ScanConfig.Builder setDiscoveryOnly(boolean discoveryOnly) {
            this.discoveryOnly = discoveryOnly;
            return this;
        }

        public ScanConfig.Builder setUseAdminConnector(boolean useAdminConnector) {
            this.useAdminConnector = useAdminConnector;
            return this;
        }

        /**
         * Arguments follow the constructor's order, in which callback comes before the device
         * address.
         */
        public ScanConfig build() {
            return new ScanConfig(timeoutMs, retryDelayMs, maxRetries,
                    rssiThreshold, deviceName, callback, deviceAddress, extra, discoveryOnly, useAdminConnector);
        }
    }

    /**
     * Called by BleScanner when a scan times out, a scan start fails, or the retries are used up.
     */
    public interface ScanFinishListener{
        void onTimeout();
    }
    /**
     * Has no methods; the constructor keeps whatever instance it receives.
     */
    public interface ScanExtra{
    }
}
