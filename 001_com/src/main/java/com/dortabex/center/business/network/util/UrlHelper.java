package com.dortabex.center.business.network.util;

/**
 * The request layer's URL builder; keyOf hashes its parts like hashParams.
 */
public class UrlHelper extends com.dortabex.center.business.network.url.UrlBuilder {

    public static String keyOf(String... parts) {
        return hashParams(parts);
    }
}
