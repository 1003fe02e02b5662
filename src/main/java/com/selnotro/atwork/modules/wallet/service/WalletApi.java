/*
 * Wraps each wallet request in one of two run helpers. The request function runs on the
 * ThreadPoolHolder executor with the application context, and the callback is posted to the main
 * thread. The ApiCallback form reports only success or failure. The ApiCallback2 form also applies
 * a reader to the HttpResult on the worker thread and hands its value to onSuccess. Failures take
 * their code and message from resultResponse, or fall back to NETWORK_ERROR and the transport
 * error when there is none. Most entry points are static; the singleton holds only per-transaction
 * request times.
 */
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.selnotro.atwork.api.sdk.wallet.request.GainDetailRequest;
import com.selnotro.atwork.api.sdk.wallet.request.MultiRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.NormalRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.wallet.util.RedEnvelopeHelper;
import com.selnotro.atwork.modules.wallet.util.RedEnvelopeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The wallet's requests: each runs on the thread pool and reports on the main thread.
 */
public class WalletApi {

    /** A red envelope may be re-notified once per this many ms. */
    private static final long NOTIFY_INTERVAL = 60 * 1000;

    /**
     * Created eagerly; its only state is mLastRequestTimes.
     */
    private static final WalletApi sInstance = new WalletApi();

    /**
     * Maps a transaction id to the last allowed request time in ms. ConcurrentHashMap permits
     * calls from any thread and rejects a null id with a NullPointerException. Nothing removes
     * entries, so they last for the life of the process.
     */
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
        // Example: a call at t=0 is allowed and stored. A call at 30000 is refused (30000 < 60000)
        // and leaves the stored time alone. A call at 60000 is allowed (not less than 60000) and
        // stores 60000, so the window counts from the last allowed call.
        long now = System.currentTimeMillis();
        Long last = mLastRequestTimes.get(transactionId);
        if (null != last && now - last < NOTIFY_INTERVAL) {
            return false;
        }
        mLastRequestTimes.put(transactionId, now);
        return true;
    }

    public static void sendSecureCode(String mobile, ApiCallback callback) {
        // The reply body is not read; only the success check matters.
        run(context -> WalletRequest.sendSecureCode(context, mobile), callback);
    }

    public static void verifySecureCode(BindMobileRequest request, ApiCallback2<VerifyWalletMobileSecureCodeResponseJson> callback) {
        // The whole reply body is parsed into the response type.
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
        // Readers run only after a successful request, so the kept copy is replaced only by a
        // server answer. The save happens on the worker thread, before the callback, even if the
        // caller is gone by then.
        run(WalletRequest::queryWalletInfo, callback, httpResult -> {
            // Only the reply's result member is parsed, not the whole reply.
            WalletInfo info = ResponseParser.parse(result(httpResult), WalletInfo.class);
            AgreementSettings.getInstance().saveWalletInfo(AtworkApplication.baseContext, info);
            return info;
        });
    }

    public static void checkWalletBound(WalletCheckCallback callback) {
        // showLoading runs at once on the caller's thread; onResult comes later on the main
        // thread.
        callback.showLoading();
        fetchWalletInfo(new ApiCallback2<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo info) {
                // Bound needs all three: a non-null info, a non-null mobile and payPasswordSet
                // true. For example, a mobile with no pay password gives false.
                callback.onResult(null != info && null != info.mobile && info.payPasswordSet);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
                // After the error is shown, a failure is reported as unbound, so the caller cannot
                // tell the two apart.
                callback.onResult(false);
            }
        });
    }

    /** Gives one red envelope; the callback gets its chat message, which then goes to the chat. */
    public static void sendRedEnvelope(NormalRedEnvelopeRequest request, ApiCallback2<RedEnvelopeChatMessage> callback) {
        // The request is serialized with a fresh Gson, and the shared path is reused with the
        // single-envelope callback.
        giveRedEnvelopes(new Gson().toJson(request), new ApiCallback2<List<RedEnvelopeChatMessage>>() {
            @Override
            public void onSuccess(List<RedEnvelopeChatMessage> messages) {
                // The reply for one envelope is taken to hold at least one message, and the first
                // is handed on.
                callback.onSuccess(messages.get(0));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /** Gives the same red envelope into each discussion of the request. */
    public static void sendMultiRedEnvelope(MultiRedEnvelopeRequest request, ApiCallback2<List<RedEnvelopeChatMessage>> callback) {
        giveRedEnvelopes(new Gson().toJson(request), callback);
    }

    private static void giveRedEnvelopes(String json, ApiCallback2<List<RedEnvelopeChatMessage>> callback) {
        run(context -> WalletRequest.sendRedEnvelope(context, json), new ApiCallback2<List<RedEnvelopeChatMessage>>() {
            @Override
            public void onSuccess(List<RedEnvelopeChatMessage> messages) {
                // The caller's onSuccess runs first, then the messages go to the chat; both happen
                // on the main thread.
                callback.onSuccess(messages);
                RedEnvelopeHelper.sendToChat(messages);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        }, httpResult -> {
            List<RedEnvelopeChatMessage> messages = new ArrayList<>();
            // Each element of the reply's result array becomes one message, in the order the
            // server sent them.
            for (JsonElement envelope : JsonParser.parseString(httpResult.result).getAsJsonObject().getAsJsonArray("result")) {
                messages.add(RedEnvelopeHelper.newMessage(envelope.getAsJsonObject()));
            }
            return messages;
        });
    }

    /** Takes a share of the message's envelope; the message then holds what was taken and whether any is left. */
    public static void grabRedEnvelope(RedEnvelopeChatMessage message, ApiCallback2<RedEnvelopeChatMessage> callback) {
        // The passed message is changed in place on the worker thread, and the same object is
        // given to onSuccess.
        run(context -> WalletRequest.grabRedEnvelope(context, message.mTransactionId), callback, httpResult -> {
            JsonObject result = JsonParser.parseString(httpResult.result).getAsJsonObject().getAsJsonObject("result");
            message.mSnappedUp = result.get("snapped_up").getAsBoolean();
            message.mRedEnvelopeExpired = result.get("expired").getAsBoolean();
            // The grabbed amount is read as a long and stored through RedEnvelopeUtils rather than
            // set directly.
            RedEnvelopeUtils.saveGrabbedMoney(message, result.get("grabbed_money").getAsLong());
            return message;
        });
    }

    public static void getGainDetail(GainDetailRequest request, ApiCallback2<QueryRedEnvelopeGainDetailResponseJson.GainDetail> callback) {
        // Only the request's transaction id is sent; onSuccess gets the parsed reply's result
        // member.
        run(context -> WalletRequest.queryGainDetail(context, request.mTransactionId), callback,
                httpResult -> ResponseParser.parse(httpResult.result, QueryRedEnvelopeGainDetailResponseJson.class).result);
    }

    /** The reply's "result" member as JSON text. */
    static String result(HttpResult httpResult) {
        // Example: a reply of {"status":0,"result":{"a":1}} gives {"a":1} as compact JSON text; a
        // reply without result gives null.
        JsonObject reply = JsonParser.parseString(httpResult.result).getAsJsonObject();
        return reply.has("result") ? reply.get("result").toString() : null;
    }

    static void run(Function<Context, HttpResult> request, ApiCallback callback) {
        // The application context is used, so a request does not hold on to any Activity.
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult httpResult = request.apply(AtworkApplication.baseContext);
            // The callback always runs on the main thread, whichever way the request ends.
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
            // Failed requests are never read. data can still be null after a success if the reader
            // returns null.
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
        // With no parsed response, as when the network fails, the code is NETWORK_ERROR; otherwise
        // it is the server's status.
        return null == httpResult.resultResponse ? ErrorHandleUtil.NETWORK_ERROR : httpResult.resultResponse.status;
    }

    static String errorMsg(HttpResult httpResult) {
        // Paired with errorCode: the transport error when no response was parsed, otherwise the
        // server's message.
        return null == httpResult.resultResponse ? httpResult.error : httpResult.resultResponse.message;
    }
}
