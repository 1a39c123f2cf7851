package com.dortabex.center.ui.nfc.transport;

import java.io.IOException;

/**
 * NFC网络连接
 */

public interface NfcChannel {

    /**
     * Reads data into the buffer.
     */
    int read(byte[] buffer, int length) throws IOException;

    /**
     * Closing may throw; NfcManager.release ignores that and drops its reference anyway.
     */
    void close() throws IOException;

    /**
     * Writes data from the buffer.
     */
    int write(byte[] buffer, int length) throws IOException;

}
