package com.selnotro.atwork.api.sdk.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.message.model.EmergencyMessageConfirmRequest;
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryRequest;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.infrastructure.utils.JsonUtils;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.threadpool.ThreadPoolHolder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's message endpoints: send, receive (long poll), recall, confirm an emergency message.
 * The blocking calls run on the caller's thread; those with a callback run on the executor and
 * answer on the main thread.
 */
public class MessageApi {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    /** Posts one message (its JSON form); the reply's status tells whether the server took it. */
    public static HttpResult sendMessage(Context context, JsonObject message) {
        String url = String.format(UrlConstantManager.getInstance().getSendMessageUrl(), token(context));
        return parseBasic(HttpRequester.getInstance().post(url, message.toString()));
    }

    /**
     * Waits on the server for messages and notices after sequence number since; the reply holds
     * "messages", the new "seq" and the "server_time". An empty list comes back when the wait ends.
     */
    public static HttpResult pollMessages(Context context, long since) {
        String url = String.format(UrlConstantManager.getInstance().getPollMessagesUrl(), token(context), since);
        return parseBasic(HttpRequester.getInstance().get(url));
    }

    /** Recalls a message the login user sent; the server then delivers the undo event to both sides. */
    public static void undoMessage(Context context, String deliveryId, ApiCallback callback) {
        String url = String.format(UrlConstantManager.getInstance().getUndoMessageUrl(), deliveryId, token(context));
        ThreadPoolHolder.getExecutor().execute(() -> answer(parseBasic(HttpRequester.getInstance().post(url, "{}")), callback));
    }

    /** Tells the sender that the login user read these messages of theirs. */
    public static HttpResult sendReceipt(Context context, String sender, List<String> deliveryIds) {
        JsonObject body = new JsonObject();
        body.addProperty("to", sender);
        JsonArray ids = new JsonArray();
        for (String id : deliveryIds) {
            ids.add(id);
        }
        body.add("msg_ids", ids);
        String url = String.format(UrlConstantManager.getInstance().getReceiptUrl(), token(context));
        return parseBasic(HttpRequester.getInstance().post(url, body.toString()));
    }

    public static void confirmEmergencyMessage(Context context, EmergencyMessageConfirmRequest request, ApiCallback callback) {
        String url = String.format(UrlConstantManager.getInstance().getEmergencyConfirmUrl(), token(context));
        ThreadPoolHolder.getExecutor().execute(() -> answer(parseBasic(HttpRequester.getInstance().post(url, JsonUtils.toJson(request))), callback));
    }

    private static HttpResult parseBasic(HttpResult httpResult) {
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, BasicResponseJSON.class));
        }
        return httpResult;
    }

    private static void answer(HttpResult httpResult, ApiCallback callback) {
        sMainHandler.post(() -> {
            if (httpResult.isRequestSuccess()) {
                callback.onSuccess();
            } else if (null != httpResult.resultResponse) {
                callback.onFailure(httpResult.resultResponse.status, httpResult.resultResponse.message);
            } else {
                callback.onFailure(httpResult.statusCode, httpResult.error);
            }
        });
    }

    public interface ArticleFetchCallback {
        void onSuccess(ArticleItem articleItem);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Reads the web page at url and makes an article of it: the page's title (its og:title or
     * title), summary (og:description or description) and cover (og:image). A page that cannot
     * be read answers ErrorCode.INVALID_URL.
     */
    public static void fetchArticle(Context context, String url, ArticleFetchCallback callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult page = HttpRequester.getInstance().get(url);
            sMainHandler.post(() -> {
                if (!page.isSuccess() || null == page.result) {
                    callback.onFail(ErrorCode.INVALID_URL, page.error);
                    return;
                }
                ArticleItem article = new ArticleItem();
                article.url = url;
                article.title = firstOf(pageMeta(page.result, "og:title"), pageTitle(page.result), url);
                article.summary = firstOf(pageMeta(page.result, "og:description"), pageMeta(page.result, "description"), "");
                article.mCoverUrl = pageMeta(page.result, "og:image");
                callback.onSuccess(article);
            });
        });
    }

    private static String pageTitle(String html) {
        Matcher m = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The content of the meta tag whose property or name is key. */
    private static String pageMeta(String html, String key) {
        Matcher tags = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (tags.find()) {
            String tag = tags.group();
            if (tag.matches("(?is).*(property|name)\\s*=\\s*[\"']" + Pattern.quote(key) + "[\"'].*")) {
                Matcher content = Pattern.compile("content\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(tag);
                if (content.find()) {
                    return content.group(2).trim();
                }
            }
        }
        return null;
    }

    private static String firstOf(String... values) {
        for (String value : values) {
            if (null != value && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }
    /** Messages of one conversation from the server, or why they could not be had. */
    public interface HistoryCallback {
        void onSuccess(List<ChatPostMessage> messages, int dataLength);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * One page of a conversation's messages delivered after startTime (and up to endTime, -1: no
     * end), in the order asked for ("first_in": oldest first).
     */
    public static HttpResult queryHistoryMessages(Context context, String participantType, String participantId, long startTime, long endTime, int limit, String order) {
        String url = String.format(UrlConstantManager.getInstance().getHistoryMessagesUrl(), participantType, participantId, startTime, endTime, limit, order, token(context));
        return parseBasic(HttpRequester.getInstance().get(url));
    }

    /** One page of a service app's messages to the login user, oldest first; the callback runs on the main thread. */
    public static void getMessageHistory(Context context, MessageHistoryRequest request, HistoryCallback callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            String url = String.format(UrlConstantManager.getInstance().getAppMessagesUrl(), request.mAppId, request.mOrgId, request.mSkip, request.mLimit, token(context));
            HttpResult httpResult = parseBasic(HttpRequester.getInstance().get(url));
            if (!httpResult.isRequestSuccess()) {
                int code = null != httpResult.resultResponse ? httpResult.resultResponse.status : ErrorHandleUtil.NETWORK_ERROR;
                String message = null != httpResult.resultResponse ? httpResult.resultResponse.message : httpResult.error;
                sMainHandler.post(() -> callback.onFailure(code, message));
                return;
            }
            JsonObject reply = JsonParser.parseString(httpResult.result).getAsJsonObject().getAsJsonObject("result");
            List<Map<String, Object>> items = new Gson().fromJson(reply.get("messages"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType());
            List<ChatPostMessage> messages = new ArrayList<>();
            for (Map<String, Object> item : items) {
                messages.add(ImSocketService.parseChatMessage(String.valueOf(item.get("type")), item));
            }
            sMainHandler.post(() -> callback.onSuccess(messages, items.size()));
        });
    }
}
