package com.dortabex.center.business.network.request.api.builder;

/**
 * The request layer's request builder (request.callback.RequestBuilder) under the name this package's callers use.
 */
public class RequestExecutor extends com.dortabex.center.business.network.request.callback.RequestBuilder<RequestExecutor> {
}
