package com.selnotro.atwork.api.sdk.bing;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.message.model.MessageResult;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.services.ImSocketService;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The server's bing endpoints: pages of bings and of their replies, post, reply, confirm, star,
 * recall a reply and the receipts. The calls block: callers run them off the main thread.
 */
public class BingApi {

    private static final Type MAP_LIST = new TypeToken<List<Map<String, Object>>>() {}.getType();

    private static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    /** The bings delivered from startTime (-1: no start) up to endTime, newest first, at most size. */
    public static MessageResult fetchBingPosts(Context context, long startTime, long endTime, int size) {
        String url = String.format(UrlConstantManager.getInstance().getBingsUrl(), token(context), startTime, endTime, size);
        return toMessageResult(HttpRequester.getInstance().get(url));
    }

    /**
     * One page of the bing's replies, confirmations and recalls delivered after startTime, oldest
     * first. domain is the bing's domain (the server stand-in has one).
     */
    public static MessageResult fetchBingReplies(Context context, String bingId, String domain, long startTime) {
        String url = String.format(UrlConstantManager.getInstance().getBingRepliesUrl(), bingId, token(context), startTime);
        return toMessageResult(HttpRequester.getInstance().get(url));
    }

    /** Posts a new bing; the reply's result holds bing_id, delivery_id and delivery_time. */
    public static HttpResult postBing(Context context, JsonObject request) {
        String url = String.format(UrlConstantManager.getInstance().getPostBingUrl(), token(context));
        return parseBasic(HttpRequester.getInstance().post(url, request.toString()));
    }

    /** Sends a reply (a chat message's JSON form) in the bing. */
    public static HttpResult sendReply(Context context, String bingId, JsonObject message) {
        String url = String.format(UrlConstantManager.getInstance().getBingRepliesUrl(), bingId, token(context), -1);
        return parseBasic(HttpRequester.getInstance().post(url, message.toString()));
    }

    public static HttpResult confirmBing(Context context, String bingId) {
        String url = String.format(UrlConstantManager.getInstance().getBingActionUrl(), bingId, "confirm", token(context));
        return parseBasic(HttpRequester.getInstance().post(url, "{}"));
    }

    public static HttpResult favorBing(Context context, String bingId, boolean favorite) {
        JsonObject body = new JsonObject();
        body.addProperty("favorite", favorite);
        String url = String.format(UrlConstantManager.getInstance().getBingActionUrl(), bingId, "favor", token(context));
        return parseBasic(HttpRequester.getInstance().post(url, body.toString()));
    }

    /** Recalls the login user's reply deliveryId in the bing. */
    public static HttpResult undoReply(Context context, String bingId, String deliveryId) {
        String url = String.format(UrlConstantManager.getInstance().getBingActionUrl(), bingId, "replies/" + deliveryId + "/undo", token(context));
        return parseBasic(HttpRequester.getInstance().post(url, "{}"));
    }

    /** The receivers' receipts: user_id, confirmed, time. */
    public static HttpResult queryReceipts(Context context, String bingId) {
        String url = String.format(UrlConstantManager.getInstance().getBingActionUrl(), bingId, "receipts", token(context));
        return parseBasic(HttpRequester.getInstance().get(url));
    }

    /** A bing post, a bing notice or recall, or a chat message (a reply), as its type names it. */
    public static PostTypeMessage parseMessage(Map<String, Object> item) {
        String type = String.valueOf(item.get("type"));
        if ("BING".equals(type)) {
            return BingPostMessage.getBingPostMessageFromJson(item);
        }
        if ("BING_CONFIRM".equals(type)) {
            return BingNotifyMessage.getBingNotifyMessageFromJson(item);
        }
        if ("BING_UNDO".equals(type)) {
            return BingUndoEventMessage.getBingUndoEventMessageFromJson(item);
        }
        return ImSocketService.parseChatMessage(type, item);
    }

    private static MessageResult toMessageResult(HttpResult httpResult) {
        MessageResult result = new MessageResult();
        parseBasic(httpResult);
        if (!httpResult.isRequestSuccess()) {
            return result;
        }
        JsonObject page = JsonParser.parseString(httpResult.result).getAsJsonObject().getAsJsonObject("result");
        JsonArray items = page.getAsJsonArray("messages");
        List<Map<String, Object>> maps = new Gson().fromJson(items, MAP_LIST);
        for (Map<String, Object> item : maps) {
            result.messages.add(parseMessage(item));
        }
        result.totalCount = page.get("total_count").getAsInt();
        result.success = true;
        return result;
    }

    private static HttpResult parseBasic(HttpResult httpResult) {
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, BasicResponseJSON.class));
        }
        return httpResult;
    }
}
