package com.selnotro.atwork.api.sdk.net;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * The outcome of one HTTP call: the status code, the body as text and, once a caller has parsed
 * it, the response object.
 */
public class HttpResult {

    /** -1 when no answer came (no network, refused, timed out). */
    public int statusCode = -1;

    public String result;

    public String error;

    public BasicResponseJSON resultResponse;

    /** Success means the server answered 2xx; the body's own status is read from the response. */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** True when the body was parsed and its status is 0. */
    public boolean isRequestSuccess() {
        return isSuccess() && null != resultResponse && resultResponse.status == 0;
    }

    public HttpResult setResultResponse(BasicResponseJSON resultResponse) {
        this.resultResponse = resultResponse;
        return this;
    }
}
