/*
 * Single-method callback fired once a command has finished, with no result passed back.
 */
package com.dortabex.center.business.wifiadb.listener;

public interface AdbCommandListener {
    void onCommandDone();
}
