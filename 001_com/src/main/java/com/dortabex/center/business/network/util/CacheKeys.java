package com.dortabex.center.business.network.util;

/**
 * The request layer's URL and key builder (url.UrlBuilder) under the name JoysticksFragment uses.
 */
public class CacheKeys extends com.dortabex.center.business.network.url.UrlBuilder {
}
