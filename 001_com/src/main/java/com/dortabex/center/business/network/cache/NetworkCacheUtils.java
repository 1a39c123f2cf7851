package com.dortabex.center.business.network.cache;

import android.content.Context;

import com.dortabex.center.business.network.request.callback.HttpRequester;

/**
 * The request layer's URL and key builder; buildRequest builds a pub.php URL.
 */
public class NetworkCacheUtils extends com.dortabex.center.business.network.url.UrlBuilder {

    public static String buildRequest(Context context, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(context, act, param);
    }
}
