package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Youzan shop page: the store's own SDK (sign-in and payment inside its pages) is
 * not part of this build, so the shop URL opens in the in-app browser with its title bar.
 */
public class YouzanWebActivity extends WebViewActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, YouzanWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showTitleBar", true);
        // Callers also start it from the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
