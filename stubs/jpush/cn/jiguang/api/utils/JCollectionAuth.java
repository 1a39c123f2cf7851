// A plain stand-in for the JPush (Jiguang) SDK: the user's consent to data collection, kept but used by nothing.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    private static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }
}
