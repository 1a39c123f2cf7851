/*
 * On each connectivity broadcast, posts a NetworkChangeEvent and shows a check-network toast when
 * offline. When online with no stored device id, it requests one from the activate endpoint and
 * saves it under key_device_id. The id is written only on success, so later connectivity
 * broadcasts keep triggering activation until one is stored.
 */
package com.dortabex.center.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.NetworkChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.ToastUtils;

/**
 * Receiver for network changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            BusProvider.post(new NetworkChangeEvent());
            if (!NetworkUtils2.isNetworkAvailable()) {
                ToastUtils.showReplacingToastRes(R.string.check_network);
            }

            // No pending flag is kept, so each qualifying broadcast that arrives before a reply is
            // stored sends its own request.
            if (NetworkUtils2.isNetworkAvailable() && !hasDeviceId()) {
                activateDevice();
            }
        }
    }

    /**
     * An empty stored string counts as missing, the same as an absent key.
     */
    private boolean hasDeviceId() {
        return !TextUtils.isEmpty(
                DefaultPrefs.getInstance().getString("key_device_id", ""));
    }

    private void activateDevice() {
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activate", null);

        new HttpRequester.RequestBuilder()
                .setTag("activate")
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem data, boolean cache) {
                        // The returned device id is stored as is; the next hasDeviceId check
                        // decides whether activation runs again.
                        DefaultPrefs.getInstance().putString(
                                "key_device_id",
                                data.getData().getDeviceid());
                    }

                    @Override
                    public void onFailed(ResultItem data) {
                    }
                });
    }
}
