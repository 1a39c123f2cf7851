/*
 * Builds the signed parameter set for API requests and returns it as either a GET URL or a
 * parameter map. buildUrl and buildParams both go through buildSignedParams. That method encrypts
 * and URL-encodes a payload into a token: device info for the "activate" act, otherwise the joined
 * request params. It then adds channel, a millisecond timestamp and a network-type code, and signs
 * those fields with buildSign. buildUrl also logs the request and writes it to a discern log when
 * the act is one of LogTagManager's selected tags; the many varargs helpers below all return the
 * same hashParams digest.
 */
package com.dortabex.center.business.network.url;

import android.text.TextUtils;

import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.LogTagManager;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiUrlBuilder {

    /**
     * Returns url + "?" + the query string of the signed map. The param list is read here only for
     * logging, so it reaches the server only inside the encrypted token; with a null param the
     * token is built from an empty payload.
     */
    public static String buildUrl(String url, String act, HttpRequester.ParamBuilder param) {
        HashMap<String, String> map = buildSignedParams(act, param == null ? null : param.params);
        String getUrl = toQueryString(map);
        LogUtils2.logDebug("getUrl-log", url + "?" + getUrl);
        LogUtils2.logDebug(act + "#", url + "?" + getUrl);

        String paramsStr = "";

        // Null or empty items are left out of the log text, unlike joinParams, which keeps them;
        // each kept item is followed by a tab.
        if (param != null && param.params != null) {
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < param.params.size(); i++) {
                String str = param.params.get(i);
                if (!TextUtils.isEmpty(str)) sb2.append(str + "\t");
            }
            LogUtils2.logDebug(act + "#", "params:" + sb2.toString());

            paramsStr = sb2.toString();
        }

        List<String> tags = LogTagManager.getInstance().getSelectedTags();

        // The discern entry is written only for a non-empty act that is among the selected tags,
        // and it holds the tab-joined params plus the full URL.
        if (!TextUtils.isEmpty(act) && tags != null && paramsStr != null) {
            if (tags.contains(act)) LogUtils2.writeDiscernLog(
                    "params:" + paramsStr
                            + "\n atc:" + url + "?" + getUrl
                    , act);
        }

        return url + "?" + getUrl;
    }

    /**
     * Returns the same signed map that buildUrl serialises, for callers that want the map itself
     * rather than a URL.
     */
    public static HashMap<String, String> buildParams(String act, HttpRequester.ParamBuilder param) {
        HashMap<String, String> map = buildSignedParams(act, param == null ? null : param.params);
        LogUtils2.logDebug("HttpUtils33", map.toString());
        return map;
    }

    private static HashMap<String, String> buildSignedParams(String act, List<String> paramList) {
        String token = null;
        // If encryption or encoding throws, the stack trace is printed and token stays null. The
        // map then holds a null token, which toQueryString sends as an empty value, while the sign
        // is computed over the text "null".
        try {
            token = URLEncoder.encode(StringUtils.encrypt(act
                            .equals("activate")
                            ? getDeviceInfo()
                            : joinParams(paramList))
                    , "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> body = new HashMap<>();
        body.put("act", act);
        body.put("appid", AppHelper.getChannel());
        // This one clock reading goes into both the map and the sign, so the two always agree.
        String ts = System.currentTimeMillis() + "";
        body.put("ts", ts);

        // For example "4g" gives "4" and any unknown name gives "0"; the same string is used in
        // the map and in the sign.
        String nt = networkTypeCode(NetworkUtils2.getNetworkType().getName()) + "";
        body.put("nettype", nt);
        body.put("token", token);

        // Must come after token and nt are set, because the sign covers act, channel, ts, nettype
        // and token in that order.
        body.put("sign", buildSign(act, ts, token, nt));

        // Added after signing, so debug is not covered by the sign.
        body.put("debug", "1");

        return body;
    }

    /**
     * Digest of act, channel, ts, nt, token and a fixed suffix joined with no separators. For
     * example act "login", channel "c1", ts "1700", nt "1" and token "T" hash "loginc117001T"
     * followed by the suffix.
     */
    private static String buildSign(String act, String ts, String token, String nt) {
        return StringUtils.digest(new StringBuffer()
                .append(act)
                .append(AppHelper.getChannel())
                .append(ts)
                .append(nt)
                .append(token)
                .append("SIGN_KEY_PLACEHOLDER")
                .toString());
    }

    /**
     * Payload for the "activate" token: a literal "1" and then each field, every one followed by
     * "||" in a fixed order. The bare "||" after the Android ID leaves an empty field before the
     * MAC address, and the last field is the stored account name (default empty) passed through
     * StringUtils.encode.
     */
    public static String getDeviceInfo() {
        return new StringBuffer()
                .append("1||")
                .append(DeviceInfo2.getReleaseVersion() + "||")//android版本系统
                .append(DeviceInfo2.getVersionCode(ZApplication.getAppContext()) + "||")//版本号
                .append(DeviceInfo2.getWifiIp(ZApplication.getAppContext()) + "||")//设备IP地址
                .append(DeviceInfo2.getScreenWidth(ZApplication.getAppContext()) + "||")//手机分辨率宽度
                .append(DeviceInfo2.getScreenHeight(ZApplication.getAppContext()) + "||")//手机分辨率高度
                .append(DeviceInfo2.getManufacturer() + "||")//设备品牌
                .append(DeviceInfo2.getModel() + "||")//设备型号
                .append(DeviceInfo2.getAndroidId(ZApplication.getAppContext()) + "||")//AndroidId
                .append("||")
                .append(DeviceInfo2.getWifiMacAddress(ZApplication.getAppContext()) + "||")//Mac地址
                .append(DeviceInfo2.getLanguage2() + "||")//语言
                .append(DeviceInfo2.getPhoneNumber(ZApplication.getAppContext()) + "||")//电话号码
                .append(StringUtils.encode(DefaultPrefs.getInstance().getString("key_account_name", "")) + "||")
                .toString();
    }

    /**
     * Every item gets a trailing "||": ["a","b"] gives "a||b||". An empty or null list (no
     * parameter builder) gives "", and a null item shows up as "null".
     */
    public static String joinParams(List<String> paramList) {
        if (paramList == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (String s : paramList) {
            sb.append(s + "||");
        }
        return sb.toString();
    }

    /**
     * Appends "||" after every argument, then appends AppUrls.baseUrl before digesting, so the
     * same arguments give a different digest under another base URL. For example ("a","b") hashes
     * "a||b||" plus the base URL, and no arguments hash only the base URL.
     */
    public static String hashParams(String... strs) {
        StringBuffer sb = new StringBuffer();
        for (String s : strs) {
            sb.append(s + "||");
        }
        return StringUtils.digest(sb.toString() + AppUrls.baseUrl);
    }

    /**
     * hashParams under the names other callers use for request tags and cache keys.
     */
    public static String buildCacheKey(String... strs) {
        return hashParams(strs);
    }

    /**
     * Inside this class, a call with exactly four Strings resolves to the private fixed-arity
     * buildSign. Callers elsewhere reach this varargs form and get a hashParams digest, not the
     * request sign.
     */
    public static String buildSign(String... strs) {
        return hashParams(strs);
    }

    public static String buildSignature(String... strs) {
        return hashParams(strs);
    }

    /**
     * Returns a hashParams digest, not a code from networkTypeCode.
     */
    public static String getNetworkTypeCode(String... strs) {
        return hashParams(strs);
    }

    /**
     * Returns a digest string, not a URL.
     */
    public static String getUrl(String... strs) {
        return hashParams(strs);
    }

    public static String getApiName(String... strs) {
        return hashParams(strs);
    }

    public static String getPath(String... strs) {
        return hashParams(strs);
    }

    public static String buildKey(String... strs) {
        return hashParams(strs);
    }

    public static String buildPath(String... strs) {
        return hashParams(strs);
    }

    public static String getCacheName(String... strs) {
        return hashParams(strs);
    }

    public static String apiKey(String... strs) {
        return hashParams(strs);
    }

    public static String cacheKey(String... strs) {
        return hashParams(strs);
    }

    public static String getRequestKey(String... strs) {
        return hashParams(strs);
    }

    public static String getApiKey(String... strs) {
        return hashParams(strs);
    }

    public static String getCacheKey(String... strs) {
        return hashParams(strs);
    }

    public static String bulidAccessApi(String... strs) {
        return hashParams(strs);
    }

    public static String buildUrlKey(String... strs) {
        return hashParams(strs);
    }

    public static String hashThreeParams(String... strs) {
        return hashParams(strs);
    }

    public static String getApiPath(String... strs) {
        return hashParams(strs);
    }

    /**
     * Always uses AppUrls.getPubUrl() as the base address.
     */
    public static String buildRequestUrl(android.content.Context context, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(AppUrls.getPubUrl(), act, param);
    }

    public static String build(String url, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(url, act, param);
    }

    /**
     * Values are URL-encoded as UTF-8 and null values become empty; keys are not encoded. Pairs
     * follow HashMap iteration order, not insertion order. The trailing "&" is removed, so {act=a
     * b} gives "act=a+b", and a null or empty map gives "".
     */
    public static String toQueryString(HashMap<String, String> params) {
        try {
            StringBuilder sb = new StringBuilder();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    sb.append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Reached only when encoding throws; the caller then gets null.
        return null;
    }

    /**
     * Matches exact lowercase names only; every other name maps to 0. A null netType would throw a
     * NullPointerException from the string switch.
     */
    private static int networkTypeCode(String netType) {
        int code = 0; // 无网络连接
        switch (netType) {
            case "wifi":
                code = 1;
                break;
            case "2g":
                code = 2;
                break;
            case "3g":
                code = 3;
                break;
            case "4g":
                code = 4;
                break;
        }
        return code;
    }
}
