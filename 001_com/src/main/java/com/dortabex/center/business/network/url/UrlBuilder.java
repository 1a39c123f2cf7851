package com.dortabex.center.business.network.url;

import android.content.Context;

import com.dortabex.center.application.AppUrls;
import com.dortabex.center.business.network.request.callback.HttpRequester;

import java.util.HashMap;

/**
 * ApiUrlBuilder under the names its newer callers use. A Context in place of the base URL means
 * the backend's pub.php; the key names are
 * ApiUrlBuilder's. The other URL helper names in the network packages extend this class.
 */
public class UrlBuilder extends ApiUrlBuilder {

    public static String buildUrl(Context context, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(AppUrls.getPubUrl(), act, param);
    }

    public static String build(Context context, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(context, act, param);
    }

    public static String buildQuery(Context context, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(context, act, param);
    }

    public static HashMap<String, String> buildParams(Context context, String act, HttpRequester.ParamBuilder param) {
        return buildParams(act, param);
    }
}
