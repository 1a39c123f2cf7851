/*
 * Builds a cookie string (name=value, an optional expiry, path "/", a domain, and "secure" for
 * https URLs), stores it in the WebView CookieManager for the given URL, then persists it.
 * setCookie always uses a fixed domain and adds an expiry only when maxDays is positive.
 * setCookieWithDomain takes the domain from the caller and always expires after 30 days. Both
 * persist through CookieSyncManager below API 21 and CookieManager.flush() from API 21 on.
 */
package com.dortabex.center.utils;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dortabex.center.application.ZApplication;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Cookie工具类
 * 提供WebView/HTTP Cookie设置能力
 */
public class CookieUtils {

    /**
     * 设置Cookie（域名为 .qq.com）
     *
     * @param url     目标URL
     * @param key     Cookie键名
     * @param value   Cookie值
     * @param maxDays 过期天数，不大于0表示不设置过期
     */
    public static void setCookie(String url, String key, String value, int maxDays) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Turns on cookie acceptance for the app's WebViews on every call, before the cookie is
        // stored.
        cookieManager.setAcceptCookie(true);
        StringBuilder cookieBuilder = new StringBuilder();
        // Key and value are appended as given, so neither may contain ';' without splitting the
        // attribute list.
        cookieBuilder.append(key).append("=").append(value).append(";");
        if (maxDays > 0) {
            // Example: maxDays 7 gives now + 604,800,000 ms, written in GMT form by toGMTString.
            Date date = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(maxDays));
            cookieBuilder.append("expires=").append(date.toGMTString()).append(";");
        }
        cookieBuilder.append("path=/;");
        cookieBuilder.append("domain=.qq.com;");
        if (url.startsWith("https")) {
            cookieBuilder.append("secure;");
        }
        String CookieStr = cookieBuilder.toString();
        cookieManager.setCookie(url, CookieStr);

        // On these versions CookieSyncManager.getInstance() throws unless createInstance has been
        // called first.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(ZApplication.getAppContext());
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * 设置Cookie（指定域名）
     *
     * @param url            目标URL
     * @param cookieDomain   Cookie作用域名
     * @param key            Cookie键名
     * @param value          Cookie值
     */
    public static void setCookieWithDomain(String url, String cookieDomain,
                                           String key, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        StringBuilder cookieBuilder = new StringBuilder();
        cookieBuilder.append(key).append("=").append(value).append(";");
        // 默认30天有效期
        Date date = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        cookieBuilder.append("expires=").append(date.toGMTString()).append(";");
        cookieBuilder.append("path=/;");
        // cookieDomain is inserted verbatim, so whether a leading dot is present depends on the
        // caller.
        cookieBuilder.append("domain=" + cookieDomain + ";");
        if (url.startsWith("https")) {
            cookieBuilder.append("secure;");
        }
        String CookieStr = cookieBuilder.toString();
        cookieManager.setCookie(url, CookieStr);

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(ZApplication.getAppContext());
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }
}
