package com.dortabex.center.utils;

/**
 * Opens and closes the in-game key setting window: show for a game package, dismiss for whatever
 * is up. Both go through ChannelCommandHandler, as the inject server's own requests do.
 */
public class DialogUtils {

    public static void show(String packageName) {
        ChannelCommandHandler.showAdapterWindow(packageName);
    }

    public static void dismiss() {
        ChannelCommandHandler.dismissAdapterWindow();
    }
}
