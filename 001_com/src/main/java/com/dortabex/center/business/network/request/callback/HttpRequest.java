package com.dortabex.center.business.network.request.callback;

/**
 * The request layer's builders under the nested names KeyCourseControlView uses: positional
 * parameters (Params) and the request (Builder).
 */
public class HttpRequest {

    public static class Params extends ParamBuilder<Params> {
    }

    public static class Builder extends RequestBuilder<Builder> {
    }
}
