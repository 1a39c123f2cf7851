// A plain stand-in for the Tencent stat (MTA) analytics service: pages and events are only written to the debug log, nothing is sent.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {

    private static final String TAG = "StatService";

    public static void trackBeginPage(Context context, String page) {
        Log.d(TAG, "begin page " + page);
    }

    public static void trackEndPage(Context context, String page) {
        Log.d(TAG, "end page " + page);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.d(TAG, eventId + " " + properties);
    }
}
