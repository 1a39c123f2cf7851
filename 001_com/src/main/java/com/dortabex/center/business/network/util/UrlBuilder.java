package com.dortabex.center.business.network.util;

/**
 * The request layer's URL and key builder (url.UrlBuilder) under this package's name.
 */
public class UrlBuilder extends com.dortabex.center.business.network.url.UrlBuilder {
}
