package com.dortabex.center.business.network.http.request;

import com.dortabex.center.business.network.request.callback.HttpRequester;

/**
 * A built request of the layer (an HttpRequester) under the name this package's callers hold it
 * by, with the layer's two builders under the nested names they use: the positional parameters
 * (RequestBuilder) and the request (RequestExecutor), whose build gives an ApiRequest.
 */
public class ApiRequest extends HttpRequester {

    protected ApiRequest(HttpRequester.RequestBuilder config) {
        super(config);
    }

    public static class RequestBuilder extends com.dortabex.center.business.network.request.callback.ParamBuilder<RequestBuilder> {
    }

    public static class RequestExecutor extends com.dortabex.center.business.network.request.callback.RequestBuilder<RequestExecutor> {

        @Override
        public ApiRequest build() {
            super.build();
            return new ApiRequest(this);
        }
    }
}
