/*
 * Answers true at once unless RomUtils.isCustomRom holds; otherwise it calls
 * AppOpsManager.checkOpNoThrow by reflection for op 10021 with this app's uid and package,
 * returning true only for MODE_ALLOWED and false if reflection fails.
 */
package com.dortabex.center.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import java.lang.reflect.Method;

public class PermissionChecker {

    private static Handler handler = new Handler();

    public static boolean canShowBackgroundPopup(Context context) {
        if (!RomUtils.isCustomRom()) {
            return true;
        }
        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class appOpsCls = appOpsMgr.getClass();
            Method m = appOpsCls.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Integer result = (Integer) m.invoke(appOpsMgr, 10021, Process.myUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
