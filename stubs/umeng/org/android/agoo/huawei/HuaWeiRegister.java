// A plain stand-in for Umeng's Huawei push channel (org.android.agoo): there is no vendor channel to register.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
