package com.dortabex.center.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dortabex.center.application.ZApplication;

/**
 * Opens a banner's or a push's link outside the app: the system hands the URL to the app that
 * claims it (a shop's app, WeChat, QQ, Alipay) or else to the browser. A Taobao link goes to the
 * Taobao app when it is installed. An empty link, or one nothing can open, is dropped.
 */
public class LinkThirdUtils {

    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    private static boolean view(String url, String packageName) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Context context = ZApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (packageName != null && PackageUtils.isPackageInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils2.logError("LinkThirdUtils", "no app for " + url);
            return false;
        }
    }

    public static void openTaobaoUrl(String url) {
        view(url, TAOBAO_PACKAGE);
    }

    public static void openLink(String url) {
        view(url, null);
    }

    public static void openLinkAlt(String url) {
        view(url, null);
    }

    public static void openWebLink(String url) {
        view(url, null);
    }

    public static void openUrl(String url) {
        view(url, null);
    }

    public static void openThirdPartyUrl(String url) {
        view(url, null);
    }

    public static void open(String url) {
        view(url, null);
    }

    public static void openLinkInApp(String url) {
        view(url, null);
    }

    public static void openExternalLink(String url) {
        view(url, null);
    }

    public static void openWechat(String url) {
        view(url, null);
    }

    public static void openQq(String url) {
        view(url, null);
    }

    public static void openWechatRecharge(String url) {
        view(url, null);
    }

    public static void openAlipayRecharge(String url) {
        view(url, null);
    }

    public static void openNativeLink(String url) {
        view(url, null);
    }

    public static void openThirdPartyLink(String url) {
        view(url, null);
    }
}
