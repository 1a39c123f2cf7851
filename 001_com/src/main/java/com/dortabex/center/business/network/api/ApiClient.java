package com.dortabex.center.business.network.api;

import android.content.Context;

import com.dortabex.center.business.network.request.callback.HttpRequester;

/**
 * The request layer's URL and key builder under the names the device views use: signRequest
 * builds a pub.php URL, and sign and joinKey hash their parts like hashParams.
 */
public class ApiClient extends com.dortabex.center.business.network.url.UrlBuilder {

    public static String signRequest(Context context, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(context, act, param);
    }

    public static String sign(String... parts) {
        return hashParams(parts);
    }

    public static String joinKey(String... parts) {
        return hashParams(parts);
    }
}
