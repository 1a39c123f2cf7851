package com.dortabex.center.business.network.http.request;

/**
 * The request layer's builders under the nested names CheckConnectActivity1 and
 * ModifyEmailActivity use: positional parameters (RequestParams, ParamsBuilder) and requests
 * (RequestTask, HttpRequest).
 */
public class RequestBuilder {

    public static class RequestParams extends com.dortabex.center.business.network.request.callback.ParamBuilder<RequestParams> {
    }

    public static class ParamsBuilder extends com.dortabex.center.business.network.request.callback.ParamBuilder<ParamsBuilder> {
    }

    public static class RequestTask extends com.dortabex.center.business.network.request.callback.RequestBuilder<RequestTask> {
    }

    public static class HttpRequest extends com.dortabex.center.business.network.request.callback.RequestBuilder<HttpRequest> {
    }
}
