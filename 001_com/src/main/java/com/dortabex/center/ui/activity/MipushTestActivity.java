/*
 * Handles a push-notification click. onMessage reads the "body" JSON, takes the integer event and
 * the data string from its "extra" object, and hands both to UmengPushDispatcher as strings; an
 * extra with event 3 and data "x" dispatches "3" and "x". A body that fails to parse is dispatched
 * as two empty strings, and an empty body dispatches nothing. The activity finishes after every
 * message.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.message.UmengNotifyClickActivity;
import com.dortabex.center.R;
import com.dortabex.center.receiver.UmengPushDispatcher;
import com.dortabex.center.utils.LogUtils2;

import org.json.JSONObject;

/**
 * @Description: 友盟推送开屏Activity测试
 */
public class MipushTestActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        String string = intent.getStringExtra("body");
        LogUtils2.logInfo("PushUmeng dody", string);
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                JSONObject extra = jsonObject.getJSONObject("extra");
                int event = extra.getInt("event");
                String data = extra.getString("data");

                UmengPushDispatcher.getInstance().dispatchEvent("" + event, data);

            } catch (Exception e) {
                e.printStackTrace();
                UmengPushDispatcher.getInstance().dispatchEvent("", "");
            }
        }
        finish();
    }
}
