/*
 * Receives the text typed into a notification's inline reply and forwards it to the rest of the
 * app. onCreate reads the RemoteInput results from the launching Intent and takes the
 * "key_text_reply" entry; when that entry is non-empty, it posts it on the Otto bus as a
 * WifiAdbPinCodeEvent for subscribers to handle.
 */
package com.dortabex.center.ui.activity;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.WifiAdbPinCodeEvent;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.utils.LogUtils2;

public class InputActivity extends BaseImmersiveFragmentActivity{
    private NotificationManager notificationManager;
    private final int notificationId = 0x120;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Bundle remoteInput = RemoteInput.getResultsFromIntent(getIntent());

        String message = null;
        // When there is no RemoteInput result, message stays null.
        if (remoteInput != null) {
            //根据key，取出对应的内容
            message = remoteInput.getCharSequence("key_text_reply").toString();
        }

        // TextUtils.isEmpty covers both null and empty text, so neither case posts an event.
        if (!TextUtils.isEmpty(message)) {
            LogUtils2.logDebug("InputService" , "message : " + message);
            BusProvider.post(new WifiAdbPinCodeEvent(message));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
    }

}
