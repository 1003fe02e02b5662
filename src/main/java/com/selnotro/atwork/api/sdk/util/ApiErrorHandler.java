package com.selnotro.atwork.api.sdk.util;

import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.utils.ErrorHandleUtil;

/**
 * Hands a failed request to its listener: the status and message of the server's reply, else -1
 * (no answer) or the HTTP code with the connection's error.
 */
public class ApiErrorHandler {

    public static void handleError(HttpResult httpResult, ApiCallback2<?> listener) {
        BasicResponseJSON reply = ResponseParser.parse(httpResult.result, BasicResponseJSON.class);
        if (null != reply && -1 != reply.status) {
            listener.onFailure(reply.status, reply.message);
        } else if (httpResult.statusCode <= 0) {
            listener.onFailure(ErrorHandleUtil.NETWORK_ERROR, httpResult.error);
        } else {
            listener.onFailure(httpResult.statusCode, httpResult.error);
        }
    }
}
