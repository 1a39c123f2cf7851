/*
 * Reports whether the app may draw overlays. It returns true when RomUtils.needsOpCheck says no
 * check is needed. Otherwise it calls checkOpNoThrow on AppOpsManager by reflection, with op code
 * 10021 and the app's uid.
 */
package com.dortabex.center.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import java.lang.reflect.Method;

public class OverlayPermissionChecker {
    private static Handler mainHandler = new Handler();

    public static boolean hasOverlayPermission(Context context) {
        if (!RomUtils.needsOpCheck())
            return true;

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        try {
            Class cls = appOpsManager.getClass();
            Method method = cls.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            int mode = (Integer) method.invoke(appOpsManager, 10021, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
