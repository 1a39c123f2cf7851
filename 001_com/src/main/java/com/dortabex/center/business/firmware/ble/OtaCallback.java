package com.dortabex.center.business.firmware.ble;

import com.telink.ota.fundation.StatusCode;

/**
 * What an OTA upgrade over Telink's OTA client reports: progress in percent, each status, the
 * failing ones as errors, the stage (the index of the packet in flight) and success. Listeners
 * take the reports they need.
 */
public abstract class OtaCallback {

    public void onProgress(int progress) {
    }

    public void onStatus(StatusCode code) {
    }

    public void onError(StatusCode code) {
    }

    public void onStage(int stage) {
    }

    /**
     * Hands on to onComplete unless overridden.
     */
    public void onSuccess() {
        onComplete();
    }

    public void onComplete() {
    }
}
