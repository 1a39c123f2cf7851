package com.dortabex.center.application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.dortabex.center.common.storage.StorageDirs;
import com.dortabex.center.wxapi.WXApiManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.litepal.LitePal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The application class named by the manifest. It holds the app context, the main-thread and
 * background runners, the activities (a list the web screens fill themselves, and the live ones
 * that the lifecycle callbacks track), the app-wide one-dialog-at-a-time queue and the WeChat API.
 */
public class ZApplication extends Application {

    private static final String TAG = "ZApplication";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static ZApplication instance;
    public static Context context;

    /** Activities that add themselves so a screen can finish them all (filled by the screens). */
    public static List<Activity> activityList = new ArrayList<>();
    /** Another name the community web screen uses for {@link #activityList}. */
    public static List<Activity> activityStack = activityList;

    /** The dialog shown now through the queue below, or null when none is. */
    public static Dialog currentDialog;
    public static Queue<Dialog> dialogQueue = new LinkedList<>();

    /** Points toasts ("text#score#type") that a push brought, shown by the main screen. */
    public static List<String> pendingKeys = new ArrayList<>();
    public static boolean gamePushShown = false;

    /** True while one of the app's activities is resumed. */
    public static boolean resumed = false;

    public static IWXAPI wxApi;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService lowPriorityExecutor = Executors.newSingleThreadExecutor(
            threadFactory("low-priority", Process.THREAD_PRIORITY_BACKGROUND));
    private static final ExecutorService highPriorityExecutor = Executors.newCachedThreadPool(
            threadFactory("high-priority", Process.THREAD_PRIORITY_DEFAULT));

    /** Live activities in the order they were created; the top one is last. */
    private static final List<Activity> liveActivities = new ArrayList<>();
    private static int resumedCount = 0;
    private static RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        StorageDirs.init(this);
        AppUrls.initEnvironmentUrls();
        LitePal.initialize(this);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        WXApiManager.getInstance().setApi(wxApi);
        LocaleManager.updateAppLocale();
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static ZApplication getInstance() {
        return instance;
    }

    // Main thread

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** Drops a main-thread runnable that has not run yet. */
    public static void cancelRunnable(Runnable runnable) {
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    public static void removeCallbacks(Runnable runnable) {
        cancelRunnable(runnable);
    }

    public static void removeCallback(Runnable runnable) {
        cancelRunnable(runnable);
    }

    public static void removeMainThreadCallback(Runnable runnable) {
        cancelRunnable(runnable);
    }

    // Background: one low-priority thread that runs tasks in order, and a pool for urgent work.

    public static void runLowPriority(Runnable runnable) {
        lowPriorityExecutor.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        lowPriorityExecutor.execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        lowPriorityExecutor.execute(runnable);
    }

    public static void runHighPriority(Runnable runnable) {
        highPriorityExecutor.execute(runnable);
    }

    private static ThreadFactory threadFactory(final String name, final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(priority);
                        r.run();
                    }
                }, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    // Activities

    /** The activity created last that is still alive, or null. */
    public static Activity getTopActivity() {
        synchronized (liveActivities) {
            return liveActivities.isEmpty() ? null : liveActivities.get(liveActivities.size() - 1);
        }
    }

    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    /** The live activity under the top one, or null. */
    public static Activity getPenultimateActivity() {
        synchronized (liveActivities) {
            return liveActivities.size() < 2 ? null : liveActivities.get(liveActivities.size() - 2);
        }
    }

    /** Forgets a destroyed activity. */
    public static void onActivityDestroyed(Activity activity) {
        synchronized (liveActivities) {
            liveActivities.remove(activity);
        }
    }

    // The one-dialog-at-a-time queue

    /** The connect tip (an activity) closed: the next queued dialog may show. */
    public static void onConnectTipClosed() {
        showNextDialog();
    }

    /** Re-reads whether the app is in front and shows the next queued dialog when none shows. */
    public static void updateState() {
        resumed = resumedCount > 0;
        showNextDialog();
    }

    /** Drops a current dialog that is no longer showing, then as {@link #updateState()}. */
    public static void reset() {
        if (currentDialog != null && !currentDialog.isShowing()) {
            currentDialog = null;
        }
        updateState();
    }

    private static void showNextDialog() {
        if (currentDialog != null) {
            return;
        }
        currentDialog = dialogQueue.poll();
        if (currentDialog != null && !currentDialog.isShowing()) {
            currentDialog.show();
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    currentDialog = null;
                    showNextDialog();
                }
            });
        }
    }

    // Leak watching (used when AppState.isLowPower is set)

    public static synchronized RefWatcher getRefWatcher() {
        if (refWatcher == null) {
            refWatcher = new RefWatcher();
        }
        return refWatcher;
    }

    /**
     * Watches objects that should be gone (destroyed activities and fragments) and logs those
     * still reachable a few seconds and a garbage collection later.
     */
    public static class RefWatcher {

        private static final long CHECK_DELAY_MS = 5000;

        public void watch(Object object) {
            if (object == null) {
                return;
            }
            final WeakReference<Object> reference = new WeakReference<>(object);
            final String name = object.getClass().getName();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runLowPriority(new Runnable() {
                        @Override
                        public void run() {
                            Runtime.getRuntime().gc();
                            if (reference.get() != null) {
                                Log.w(TAG, "still reachable after destroy: " + name);
                            }
                        }
                    });
                }
            }, CHECK_DELAY_MS);
        }

        public void addActivity(Activity activity) {
            watch(activity);
        }
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (liveActivities) {
                liveActivities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount++;
            resumed = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumedCount = Math.max(0, resumedCount - 1);
            resumed = resumedCount > 0;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ZApplication.onActivityDestroyed(activity);
        }
    }
}
