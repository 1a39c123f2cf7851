/*
 * Drops any click within 1000 ms of the last accepted one; lastClickTime is static, so all
 * instances share this window across views.
 */
package com.dortabex.center.ui.callback;

import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener{

    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= 1000) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View view);
}
