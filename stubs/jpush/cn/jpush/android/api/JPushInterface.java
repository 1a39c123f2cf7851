// A plain stand-in for the JPush service: there is no push channel; calls are only written to the debug log.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d(TAG, "init: JPush is not available");
    }

    public static void setChannel(Context context, String channel) {
        if (debug) Log.d(TAG, "channel " + channel);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (debug) Log.d(TAG, "alias " + sequence + " " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        if (debug) Log.d(TAG, "delete alias " + sequence);
    }
}
