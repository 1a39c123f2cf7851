package com.dortabex.center.common.util;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the distribution channel written into the installed APK as an empty entry named
 * META-INF/channel_&lt;name&gt;. Gives "" when there is none, so the caller falls back to the
 * manifest's meta-data.
 */
public final class ChannelReader {

    private static final String PREFIX = "META-INF/channel_";
    private static String channel;

    private ChannelReader() {
    }

    public static synchronized String readChannel(Context context) {
        if (channel != null) {
            return channel;
        }
        channel = "";
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX) && name.length() > PREFIX.length()) {
                    channel = name.substring(PREFIX.length());
                    break;
                }
            }
        } catch (Exception e) {
            channel = "";
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
        return channel;
    }

    public static String read(Context context) {
        return readChannel(context);
    }
}
