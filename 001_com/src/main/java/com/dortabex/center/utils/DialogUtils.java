package com.dortabex.center.utils;

/**
 * Closes the in-game key setting window that is up, through ChannelCommandHandler, as the inject
 * server's own requests do.
 */
public class DialogUtils {

    public static void dismiss() {
        ChannelCommandHandler.dismissAdapterWindow();
    }
}
