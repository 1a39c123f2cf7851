/*
 * Shows short, centered toasts in three styles. The first is a new, independent toast per call.
 * The second is one shared toast whose text is replaced and which is cancelled 2000 ms after its
 * last update. The third is a toast built from a custom-styled text view. The shared toast lives
 * in the static field toast and is cleared by hideToastTask; every replacing call first cancels
 * the pending hide, so the 2-second window restarts from the latest message. The alias methods at
 * the end only forward to these.
 */
package com.dortabex.center.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

/**
 * Toast工具类
 * 提供统一的Toast显示功能
 */
public class ToastUtils {

    /**
     * Used only by the replacing variants; null means none is showing or the hide task has already
     * run.
     */
    private static Toast toast = null;
    /**
     * Posted with a 2000 ms delay; it cancels and drops the shared toast, so the next replacing
     * call builds a fresh one.
     */
    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    };

    /**
     * 显示Toast消息
     * @param msg 消息内容
     */
    public static void showToast(final String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) return;

        ZApplication.runOnMainThread(new Runnable() {
            public void run() {
                // Each call creates its own toast, so rapid calls do not replace the previous one.
                Toast t = Toast.makeText(ZApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        });
    }

    /**
     * 显示Toast消息（使用资源ID）
     * @param resId 字符串资源ID
     */
    public static void showToastRes(final int resId) {
        ZApplication.runOnMainThread(new Runnable() {
            public void run() {
                // The string is resolved on the main thread and showToast then posts once more;
                // getString throws if resId is not a string resource.
                showToast(ZApplication.getAppContext().getResources().getString(resId));
            }
        });
    }

    /**
     * 显示可替换的Toast消息
     * 如果已有Toast在显示，会更新内容而不是创建新的
     * @param msg 消息内容
     */
    public static void showReplacingToast(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        ZApplication.runOnMainThread(new Runnable() {
            public void run() {
                // Cancelling first restarts the hide timer; example: messages at 0 ms and 1500 ms
                // keep the toast up until 3500 ms.
                ZApplication.cancelRunnable(hideToastTask);
                if (toast == null) {
                    toast = Toast.makeText(ZApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                ZApplication.runDelayed(hideToastTask, 2000);
                toast.show();
            }
        });
    }

    /**
     * 显示可替换的Toast消息（使用资源ID）
     * @param resId 字符串资源ID
     */
    public static void showReplacingToastRes(final int resId) {
        // Unlike showReplacingToast, this works on the shared toast directly on the calling
        // thread, so it must be called on the main thread; it has no empty-text check.
        ZApplication.cancelRunnable(hideToastTask);
        if (toast == null) {
            toast = Toast.makeText(ZApplication.getAppContext(), StringHelper.getStringRes(resId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(StringHelper.getStringRes(resId));
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        ZApplication.runDelayed(hideToastTask, 2000);
        toast.show();
    }

    /**
     * 显示自定义样式的Toast
     * @param msg 消息内容
     */
    public static void showCustomToast(String msg) {
        if (TextUtils.isEmpty(msg)) return;

        // Also runs on the calling thread, and uses its own local toast, independent of the shared
        // one.
        Toast toast = new Toast(ZApplication.getAppContext());
        TextView textView = new TextView(ZApplication.getAppContext());
        // Height and width come from dimension resources, so the box has a fixed size whatever the
        // text length.
        int h = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px140);
        textView.setHeight(h);
        int w = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px612);
        textView.setWidth(w);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        textView.setBackgroundResource(R.drawable.bg_custom_toast);

        // setView makes the styled text view the whole toast body.
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // The toasts under the names other callers use.

    public static void showToastReplacing(String msg) {
        showReplacingToast(msg);
    }

    public static void showMessage(String msg) {
        showToast(msg);
    }

    public static void show(String msg) {
        showToast(msg);
    }

    /**
     * An overload of show(String); passing an int resource id selects this one.
     */
    public static void show(int resId) {
        showToastRes(resId);
    }

    public static void showRes(int resId) {
        showToastRes(resId);
    }

    public static void showResource(int resId) {
        showToastRes(resId);
    }

    public static void showToastResource(int resId) {
        showToastRes(resId);
    }

    public static void showToastResourceReplacing(int resId) {
        showReplacingToastRes(resId);
    }

    public static void showToastReplacingRes(int resId) {
        showReplacingToastRes(resId);
    }
}
