package com.dortabex.center.business.network.http.api.request;

/**
 * The request layer's request builder (request.callback.RequestBuilder) under the name this package's callers use.
 */
public class CachedRequest extends com.dortabex.center.business.network.request.callback.RequestBuilder<CachedRequest> {
}
