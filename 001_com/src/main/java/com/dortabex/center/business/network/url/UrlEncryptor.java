package com.dortabex.center.business.network.url;

import android.content.Context;

import com.dortabex.center.business.network.request.callback.HttpRequester;

/**
 * Builds the signed pub.php URL whose token carries the encrypted parameters.
 */
public class UrlEncryptor extends UrlBuilder {

    public static String execute(Context context, String act, HttpRequester.ParamBuilder param) {
        return buildUrl(context, act, param);
    }
}
