package com.dortabex.center.keepalive.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dortabex.center.keepalive.utils.ProcessUtils;
import com.dortabex.center.ui.activity.MainActivity;

/**
 * Built only for API 21 and up, where JobService exists.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AliveJobService extends JobService {

    private static volatile Service instance;

    /**
     * Created with no explicit looper, so it uses the thread that builds the service, which is the
     * main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // MainActivity is launched only when no running process has the package name; NEW_TASK
            // is required outside an activity.
            if (!ProcessUtils.isProcessRunning(getApplicationContext(), getPackageName())) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            jobFinished((JobParameters) msg.obj, false);
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        instance = this;
        Message msg = Message.obtain(handler, 1, params);
        handler.sendMessage(msg);
        // True because the work finishes later in the handler, which calls jobFinished without
        // asking for a reschedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Drops a queued message so jobFinished is not called after the stop; false asks for no
        // reschedule.
        handler.removeMessages(1);
        return false;
    }
}
