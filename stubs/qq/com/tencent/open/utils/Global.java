// A plain stand-in for the QQ open SDK's globals: the app's context and its files folder.
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public class Global {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The context given to Tencent.createInstance, else the running application's. */
    public static Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return context;
    }

    /** The app's files folder; null when there is no context at all. */
    public static File getFilesDir() {
        Context ctx = getContext();
        return ctx == null ? null : ctx.getFilesDir();
    }
}
