package com.dortabex.center.business.network.request.base.param;

/**
 * The request layer's positional parameter builder (request.callback.ParamBuilder) under the name this package's callers use.
 */
public class UrlParams extends com.dortabex.center.business.network.request.callback.ParamBuilder<UrlParams> {
}
