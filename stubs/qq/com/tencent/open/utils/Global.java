// A plain stand-in for the QQ open SDK's globals: the context given to Tencent.createInstance and its files folder.
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public class Global {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** The app's files folder; null before any Tencent instance was created. */
    public static File getFilesDir() {
        return context == null ? null : context.getFilesDir();
    }
}
