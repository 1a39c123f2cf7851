/*
 * Shows a FeedbackDialog for a newly added image over the current activity, as a single instance
 * that owns an ImageWatcher. The watcher hands each new path to showTip. showTip returns if the
 * app is in the background or the current screen is not allowed. Otherwise it closes any open tip
 * and, 2 seconds later on the main thread, builds a dialog on the context last given to
 * setContext. dismissTask then closes it after 8 seconds. Tips appear only after setContext has
 * been called with an Activity.
 */
package com.dortabex.center.business.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.widget.FeedbackDialog;
import com.dortabex.center.utils.AppForegroundChecker;

public class TipManager {

    private FeedbackDialog tipDialog;

    /**
     * Bound to the main looper, so dialog creation and dismissal run on the UI thread whatever
     * thread reports the image.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static TipManager instance;

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissTip();
        }
    };

    /**
     * Built during the instance's construction, so the media observer is registered the first time
     * getInstance is called.
     */
    private ImageWatcher watcher = new ImageWatcher(ZApplication.getAppContext());

    private Context context;

    private TipManager() {
        watcher.setListener(new ImageWatcher.Listener() {

            @Override
            public void onImageAdded(String path) {
                TipManager.this.showTip(path);
            }
        });
    }

    public static TipManager getInstance() {
        if (instance == null) {
            synchronized (TipManager.class) {
                if (instance == null) {
                    instance = new TipManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 延迟2秒弹出图片提示，8秒后自动关闭；弹出新的提示前先关闭旧的。
     */
    private void showTip(String res) {
        if (!AppForegroundChecker.isAppInForeground(ZApplication.getAppContext())) {
            return;
        }
        if (!canShowTip()) {
            return;
        }
        dismissTip();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The context is checked again when the delayed task runs, because setContext may
                // replace or clear it during the 2-second wait.
                if (context == null || !(context instanceof Activity)) {
                    return;
                }
                if (((Activity) context).isDestroyed()) {
                    return;
                }
                // A tip shown by an earlier delayed task may still be open when this one runs, so
                // it is closed first.
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
                // Removing the pending dismissal keeps the timer of an earlier tip from closing
                // this new dialog before its 8 seconds.
                handler.removeCallbacks(dismissTask);
                tipDialog = new FeedbackDialog(context, res);
                tipDialog.show();
                handler.postDelayed(dismissTask, 8 * 1000);
            }
        }, 2000);
    }

    public void dismissTip() {
        if (tipDialog == null || !tipDialog.isShowing()) {
            return;
        }

        // Cancels the timed dismissal, so a later dismissTask cannot act on a dialog that is
        // already gone.
        handler.removeCallbacks(dismissTask);
        tipDialog.dismiss();
        tipDialog = null;
    }

    /**
     * Returns true only for a MainActivity while AppState.counter equals 4, or for a SubActivity
     * showing one of four named fragments; any other context, including null, gives false.
     */
    private boolean canShowTip() {
        if (context != null && context instanceof Activity) {
            if (context instanceof MainActivity && AppState.counter == 4) {
                return true;
            }
            if (context instanceof SubActivity) {
                String subFragment = ((SubActivity) context).getFragmentName();
                if (!TextUtils.isEmpty(subFragment)) {
                    if ("RobotChatFragment".equals(subFragment)) {
                        return true;
                    } else if ("BluetoothStickFragment".equals(subFragment)) {
                        return true;
                    } else if ("FirstConnectDeviceFragment".equals(subFragment)) {
                        return true;
                    } else if ("JoysticksConnectFragment".equals(subFragment)) {
                        return true;
                    }
                }
                // A SubActivity with an empty or unlisted fragment name ends here, for example
                // "SettingsFragment".
                return false;
            }
        }
        return false;
    }
}
