package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dortabex.center.ui.service.InjectService;

/**
 * Started by the injection server (ListenerWork.startServiceActivity, "am start -n") when "am
 * startservice" finds no InjectService to start from the shell. An activity in front may start the
 * service: it starts it as SplashActivity does, and closes.
 */
public class StartServiceActivity1 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent service = new Intent(this, InjectService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        finish();
    }
}
