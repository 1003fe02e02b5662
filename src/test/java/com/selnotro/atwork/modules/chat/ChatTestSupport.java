package com.selnotro.atwork.modules.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.view.View;
import android.widget.ListView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.services.ImSocketService;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Another seeded user's side of a chat, by direct calls to the stand-in server, and waiting for
 * what arrives over the app's message connection.
 */
public class ChatTestSupport {

    /** Logs a seeded user in on the server and returns the access token. */
    public static String tokenOf(String username, String password) {
        AppTestHelper.startServer();
        JsonObject body = new JsonObject();
        body.addProperty("client_id", username);
        body.addProperty("client_secret", com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor.Companion.encryptPassword(
                org.robolectric.RuntimeEnvironment.getApplication(), username, password));
        HttpResult result = HttpRequester.getInstance().post(UrlConstantManager.getInstance().getApiUrl() + "token", body.toString());
        return JsonParser.parseString(result.result).getAsJsonObject().getAsJsonObject("result").get("access_token").getAsString();
    }

    /** A text message as the server takes it, to a user; body may be extended before posting. */
    public static JsonObject text(String to, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("type", "TEXT");
        message.addProperty("to", to);
        message.addProperty("to_type", "USER");
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        message.add("body", body);
        return message;
    }

    public static JsonObject post(String token, String path, JsonObject body) {
        HttpResult result = HttpRequester.getInstance().post(UrlConstantManager.getInstance().getApiUrl() + path + "?access_token=" + token, body.toString());
        return JsonParser.parseString(result.result).getAsJsonObject();
    }

    public static String send(String token, JsonObject message) {
        post(token, "messages", message);
        return message.get("id").getAsString();
    }

    public static void undo(String token, String deliveryId) {
        post(token, "messages/" + deliveryId + "/undo", new JsonObject());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            AppTestHelper.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        AppTestHelper.idle();
    }

    public static void tearDown() {
        AppTestHelper.settle();
        ImSocketService.closeConnection();
    }

    /** Alice logs in on the login screen; the sender's message brings its session, whose row opens the chat. */
    public static ChatDetailActivity openChat(String sender, JsonObject message) {
        return openChat(MainScreen.open("alice", "alice-pass-1").get(), sender, message);
    }

    /** On the main screen: the sender's message arrives, then its session's row opens the chat. */
    public static ChatDetailActivity openChat(MainActivity main, String sender, JsonObject message) {
        String id = send(tokenOf(sender, sender + "-pass-1"), message);
        String session = "u-" + sender;
        await("session", () -> null != SessionManager.getInstance().findSession(session, null)
                && id.equals(SessionManager.getInstance().findSession(session, null).lastMessageId));
        return MainScreen.openSession(main, session);
    }

    /** The laid-out row of the kind that shows the text, or null. */
    public static <T extends View> T row(ListView list, Class<T> kind, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (kind.isInstance(list.getChildAt(i)) && MainScreen.text(list.getChildAt(i)).contains(text)) {
                return kind.cast(list.getChildAt(i));
            }
        }
        return null;
    }

    public static JsonArray ids(String... ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            array.add(id);
        }
        return array;
    }
}
