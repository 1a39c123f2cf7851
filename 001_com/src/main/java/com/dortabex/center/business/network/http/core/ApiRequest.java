package com.dortabex.center.business.network.http.core;

/**
 * The request layer's two builders under the nested names this package's callers use: the
 * positional parameters (RequestBuilder) and the request (RequestExecutor).
 */
public class ApiRequest {

    public static class RequestBuilder extends com.dortabex.center.business.network.request.callback.ParamBuilder<RequestBuilder> {
    }

    public static class RequestExecutor extends com.dortabex.center.business.network.request.callback.RequestBuilder<RequestExecutor> {
    }
}
