package com.selnotro.atwork.modules.wallet.service;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.api.sdk.wallet.WalletRequest;
import com.selnotro.atwork.api.sdk.wallet.model.WalletModifyPayPwdRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.BindMobileRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SetPayPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The wallet's requests: each runs on the thread pool and reports on the main thread.
 */
public class WalletApi {

    /** A red envelope may be re-notified once per this many ms. */
    private static final long NOTIFY_INTERVAL = 60 * 1000;

    private static final WalletApi sInstance = new WalletApi();

    private final Map<String, Long> mLastRequestTimes = new ConcurrentHashMap<>();

    public static WalletApi getInstance() {
        return sInstance;
    }

    /** Whether the wallet has a bound mobile and a pay password. */
    public interface WalletCheckCallback {
        void showLoading();

        void onResult(boolean isBound);
    }

    /** False when the same transaction was asked for within the last minute. */
    public boolean isRequestAllowed(String transactionId) {
        long now = System.currentTimeMillis();
        Long last = mLastRequestTimes.get(transactionId);
        if (null != last && now - last < NOTIFY_INTERVAL) {
            return false;
        }
        mLastRequestTimes.put(transactionId, now);
        return true;
    }

    public static void sendSecureCode(String mobile, ApiCallback callback) {
        run(context -> WalletRequest.sendSecureCode(context, mobile), callback);
    }

    public static void verifySecureCode(BindMobileRequest request, ApiCallback2<VerifyWalletMobileSecureCodeResponseJson> callback) {
        run(context -> WalletRequest.verifySecureCode(context, request), callback,
                httpResult -> ResponseParser.parse(httpResult.result, VerifyWalletMobileSecureCodeResponseJson.class));
    }

    public static void bindMobile(String payPassword, BindMobileRequest request, ApiCallback callback) {
        run(context -> WalletRequest.bindMobile(context, payPassword, request), callback);
    }

    public static void setPayPassword(SetPayPasswordRequest request, ApiCallback callback) {
        run(context -> WalletRequest.setPayPassword(context, request), callback);
    }

    public static void resetPayPassword(String password, BindMobileRequest request, ApiCallback callback) {
        run(context -> WalletRequest.resetPayPassword(context, password, request), callback);
    }

    public static void modifyPayPassword(WalletModifyPayPwdRequest request, ApiCallback callback) {
        run(context -> WalletRequest.modifyPayPassword(context, request), callback);
    }

    /** The balance and account from the server; kept for the screens that show them before it answers. */
    public static void fetchWalletInfo(ApiCallback2<WalletInfo> callback) {
        run(WalletRequest::queryWalletInfo, callback, httpResult -> {
            WalletInfo info = ResponseParser.parse(result(httpResult), WalletInfo.class);
            AgreementSettings.getInstance().saveWalletInfo(AtworkApplication.baseContext, info);
            return info;
        });
    }

    public static void checkWalletBound(WalletCheckCallback callback) {
        callback.showLoading();
        fetchWalletInfo(new ApiCallback2<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo info) {
                callback.onResult(null != info && null != info.mobile && info.payPasswordSet);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
                callback.onResult(false);
            }
        });
    }

    /** The reply's "result" member as JSON text. */
    static String result(HttpResult httpResult) {
        JsonObject reply = JsonParser.parseString(httpResult.result).getAsJsonObject();
        return reply.has("result") ? reply.get("result").toString() : null;
    }

    static void run(Function<Context, HttpResult> request, ApiCallback callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult httpResult = request.apply(AtworkApplication.baseContext);
            AtworkApplication.runOnMainThread(() -> {
                if (httpResult.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(errorCode(httpResult), errorMsg(httpResult));
                }
            });
        });
    }

    static <T> void run(Function<Context, HttpResult> request, ApiCallback2<T> callback, Function<HttpResult, T> reader) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult httpResult = request.apply(AtworkApplication.baseContext);
            T data = httpResult.isRequestSuccess() ? reader.apply(httpResult) : null;
            AtworkApplication.runOnMainThread(() -> {
                if (httpResult.isRequestSuccess()) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(errorCode(httpResult), errorMsg(httpResult));
                }
            });
        });
    }

    static int errorCode(HttpResult httpResult) {
        return null == httpResult.resultResponse ? ErrorHandleUtil.NETWORK_ERROR : httpResult.resultResponse.status;
    }

    static String errorMsg(HttpResult httpResult) {
        return null == httpResult.resultResponse ? httpResult.error : httpResult.resultResponse.message;
    }
}
