package com.selnotro.atwork.modules.bing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.velbevan.db.service.dao.BingDao;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;

/**
 * A seeded user's side of bings, by direct calls to the stand-in server; waiting until what they
 * send has arrived over the app's message connection and is stored.
 */
public class BingTestSupport {

    /** token's user posts a text bing to the receivers; returns the bing id once it is stored here. */
    public static String postTextBing(String token, String content, String... receivers) {
        JsonObject request = new JsonObject();
        request.addProperty("bing_type", "BING_TEXT");
        JsonArray participants = new JsonArray();
        for (String receiver : receivers) {
            participants.add(receiver);
        }
        request.add("participants", participants);
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        request.add("body", body);
        String bingId = ChatTestSupport.post(token, "bings", request).getAsJsonObject("result").get("bing_id").getAsString();
        await("bing " + bingId, () -> null != BingDao.getInstance().queryBing(bingId));
        return bingId;
    }

    public static JsonObject confirm(String token, String bingId) {
        return ChatTestSupport.post(token, "bings/" + bingId + "/confirm", new JsonObject());
    }

    /** token's user replies with a text in the bing; returns the reply's id. */
    public static String reply(String token, String bingId, String content) {
        JsonObject message = ChatTestSupport.text(bingId, content);
        ChatTestSupport.post(token, "bings/" + bingId + "/replies", message);
        return message.get("id").getAsString();
    }

    public static JsonObject undoReply(String token, String bingId, String replyId) {
        return ChatTestSupport.post(token, "bings/" + bingId + "/replies/" + replyId + "/undo", new JsonObject());
    }
}
