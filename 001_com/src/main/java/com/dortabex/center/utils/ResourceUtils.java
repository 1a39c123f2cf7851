package com.dortabex.center.utils;

import android.content.Context;
import android.content.res.Resources;

import com.dortabex.center.application.ZApplication;

public class ResourceUtils {

    /**
     * Looks the name up among this package's mipmap resources. getIdentifier returns 0 when
     * nothing matches.
     */
    public static int getMipmapId(String name) {
        Context context = ZApplication.getAppContext();
        Resources resources = context.getResources();
        return resources.getIdentifier(name, "mipmap", context.getPackageName());
    }
}
