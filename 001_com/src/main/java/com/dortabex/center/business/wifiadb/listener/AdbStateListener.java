/*
 * Single-method callback for a close event, carrying no reason or state.
 */
package com.dortabex.center.business.wifiadb.listener;

public interface AdbStateListener {
    void onClose();
}
