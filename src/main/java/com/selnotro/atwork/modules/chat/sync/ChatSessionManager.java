package com.selnotro.atwork.modules.chat.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches a conversation's earlier messages from the server ("roaming"), page by page.
 */
public class ChatSessionManager {

    private ChatSessionManager() {
    }

    /**
     * One page of the conversation's messages after startTime; the callback (main thread) gets them
     * and how many came, which is below maxCount on the last page.
     *
     * @param skipId    a message to leave out, null for none
     * @param firstPage the first request of this fetch
     */
    public static void fetchRoamingMessages(Context context, String domainId, ParticipantType participantType, String identifier, long startTime, long endTime,
                                            int pageSize, String skipId, String order, int maxCount, boolean firstPage, MessageApi.HistoryCallback callback) {
        Context appContext = context.getApplicationContext();
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult httpResult = MessageApi.queryHistoryMessages(appContext, participantType.name().toUpperCase(), identifier, startTime, endTime, Math.min(pageSize, maxCount), order);
            if (!httpResult.isRequestSuccess()) {
                int code = null != httpResult.resultResponse ? httpResult.resultResponse.status : ErrorHandleUtil.NETWORK_ERROR;
                String message = null != httpResult.resultResponse ? httpResult.resultResponse.message : httpResult.error;
                AtworkApplication.runOnMainThread(() -> callback.onFailure(code, message));
                return;
            }
            JsonObject reply = JsonParser.parseString(httpResult.result).getAsJsonObject().getAsJsonObject("result");
            List<Map<String, Object>> items = new Gson().fromJson(reply.get("messages"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            List<ChatPostMessage> messages = new ArrayList<>();
            for (Map<String, Object> item : items) {
                ChatPostMessage message = ImSocketService.parseChatMessage(String.valueOf(item.get("type")), item);
                if (null == skipId || !skipId.equals(message.deliveryId)) {
                    messages.add(message);
                }
            }
            int dataLength = items.size();
            AtworkApplication.runOnMainThread(() -> callback.onSuccess(messages, dataLength));
        });
    }
}
