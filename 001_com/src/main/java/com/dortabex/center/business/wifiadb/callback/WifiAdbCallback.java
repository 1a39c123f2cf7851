/*
 * Callback contract for enabled-state changes, connection open and close, readiness, integer error
 * codes and text messages.
 */
package com.dortabex.center.business.wifiadb.callback;

public interface WifiAdbCallback {
    
    void onEnabledChanged(boolean enabled);
    
    void onConnect();
    
    void onDisconnect();
    
    void onReady();
    
    void onClose();
    
    void onErrorCode(int errorCode);
    
    void onMessage(String message);
}
