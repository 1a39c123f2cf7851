package com.dortabex.center.business.network.http.core.request;

/**
 * The request layer's positional parameter builder (request.callback.ParamBuilder) under the name this package's callers use.
 */
public class RequestBuilder extends com.dortabex.center.business.network.request.callback.ParamBuilder<RequestBuilder> {
}
