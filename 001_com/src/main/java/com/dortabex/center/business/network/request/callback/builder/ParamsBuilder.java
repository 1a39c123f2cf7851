package com.dortabex.center.business.network.request.callback.builder;

/**
 * The request layer's positional parameter builder (request.callback.ParamBuilder) under the name this package's callers use.
 */
public class ParamsBuilder extends com.dortabex.center.business.network.request.callback.ParamBuilder<ParamsBuilder> {
}
