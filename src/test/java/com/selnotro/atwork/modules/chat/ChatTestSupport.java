package com.selnotro.atwork.modules.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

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
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.services.ImSocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        body.addProperty("client_secret", PasswordEncryptor.Companion.encryptPassword(
                RuntimeEnvironment.getApplication(), username, password));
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

    /** Main screen -> contacts tab -> the group chats row: the group list it opens. */
    public static DiscussionListActivity openGroupList(MainActivity main) {
        main.findViewById(R.id.main_tab_contact).performClick();
        await("group chats row", () -> null != ContactTestHelper.headerRow(main, main.getString(R.string.title_discussion)));
        ContactTestHelper.headerRow(main, main.getString(R.string.title_discussion)).performClick();
        return started(main, DiscussionListActivity.class);
    }

    /** The chat screen's info button: the chat info screen, once its members show. */
    public static ChatInfoActivity openInfo(Activity chat) {
        chat.findViewById(R.id.chat_detail_info).performClick();
        ChatInfoActivity info = started(chat, ChatInfoActivity.class);
        GridView members = info.findViewById(R.id.chat_info_user_list);
        await("members", () -> null != members.getAdapter() && members.getAdapter().getCount() > 1);
        return info;
    }

    /** The group's chat (from the contacts tab's group list) -> its chat info. */
    public static ChatInfoActivity openGroupInfo(MainActivity main, String discussionId) {
        return openInfo(MainScreen.openGroup(main, discussionId));
    }

    /** Builds the screen the activity starts next (for a result or not), checked to be of the kind. */
    public static <T extends Activity> T started(Activity from, Class<T> kind) {
        await("a started screen", () -> null != shadowOf(from).peekNextStartedActivity());
        Intent intent = shadowOf(from).getNextStartedActivity();
        // a start is kept as one "for result" too (the last of them)
        shadowOf(from).getNextStartedActivityForResult();
        return build(kind, intent);
    }

    private static <T extends Activity> T build(Class<T> kind, Intent intent) {
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    /** The picker closed: its result goes back to the screen that started it. */
    public static void closed(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        AppTestHelper.idle();
    }

    /** Taps the member's row in the group's member picker (DiscussionMemberSelectActivity), once it lists the members. */
    public static void tapMember(Activity picker, String userId) {
        ListView list = picker.findViewById(R.id.group_at_list_view);
        await("members", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (userId.equals(((ShowListItem) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /** A tap of an earlier test is kept (ClickUtils), while each test's clock starts anew: it would drop this test's first tap. */
    public static void forgetEarlierTaps() {
        try {
            Field last = ClickUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
