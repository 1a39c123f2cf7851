/*
 * Puts plain text on the system clipboard under the label "Label" and can then launch another app
 * through PackageUtils.launchGame. The copyQq, copyWeibo and copyAction shortcuts use the
 * application context from ZApplication instead of a caller's context.
 */
package com.dortabex.center.utils;

import com.dortabex.center.application.ZApplication;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /**
     * Shows no toast: it sets the primary clip, then passes packageName to
     * PackageUtils.launchGame.
     */
    public static void copyTextWithToast(String text, Context context,String packageName) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        PackageUtils.launchGame(context,packageName);

    }
    public static void copyText(Context context,String contents) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", contents);
        clipboard.setPrimaryClip(clip);


    }

    public static void copyAndLaunch(String text, Context context, String packageName) {
        copyTextWithToast(text, context, packageName);
    }

    /**
     * Copies the text and then launches com.tencent.mobileqq.
     */
    public static void copyQq(String text) {
        copyTextWithToast(text, ZApplication.getAppContext(), "com.tencent.mobileqq");
    }

    public static void copyWeibo(String text) {
        copyTextWithToast(text, ZApplication.getAppContext(), "com.sina.weibo");
    }

    /**
     * Copies only; no app is launched.
     */
    public static void copyAction(String text) {
        copyText(ZApplication.getAppContext(), text);
    }
}
