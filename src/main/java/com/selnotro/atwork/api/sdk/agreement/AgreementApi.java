/*
 * Posts the login user's signature of the user agreement on the shared thread pool and reports
 * back on the main thread. A reply that is missing or unparsable fails with code -1. A status of 0
 * succeeds, and any other status fails with the server's own code and message.
 */
package com.selnotro.atwork.api.sdk.agreement;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Signs the domain's user agreement for the login user.
 */
public class AgreementApi {

    public static void signAgreement(Context context, ApiCallback callback) {
        LoginUserInfo info = LoginUserInfo.getInstance();
        // User id and token are read when the method is called, not when the request runs.
        String url = String.format(UrlConstantManager.getInstance().getSignAgreementUrl(), info.getLoginUserId(context), info.getLoginUserAccessToken(context));
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = HttpRequester.getInstance().post(url, "{}");
            BasicResponseJSON response = result.isSuccess() ? ResponseParser.parse(result.result, BasicResponseJSON.class) : null;
            AtworkApplication.runOnMainThread(() -> {
                if (null == response) {
                    // No parsed reply: -1 marks a failure without a server status, and the message
                    // comes from the transport error.
                    callback.onFailure(-1, result.error);
                } else if (0 == response.status) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.status, response.message);
                }
            });
        });
    }
}
