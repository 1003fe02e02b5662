package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.file.FileSelectTest;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.BingDao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.Robolectric;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bing screens as a user reaches them from the main screen, and a seeded user's side of bings,
 * by direct calls to the stand-in server; waiting until what they send has arrived over the app's
 * message connection and is stored.
 */
public class BingTestSupport {

    /** Logs the seeded user in on the login screen; the main screen it leads to (its message connection open). */
    public static MainActivity main(String user) {
        return MainScreen.open(user, user + "-pass-1").get();
    }

    /** The main screen's floating button -> its Bing entry: the bing list it starts. */
    public static BingListActivity openList(MainActivity main) {
        main.findViewById(R.id.main_fab).performClick();
        RecyclerView fab = main.findViewById(R.id.main_fab_bottom_list);
        fab.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        fab.layout(0, 0, 2000, 300);
        fab.getChildAt(5).performClick();
        return Robolectric.buildActivity(BingListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Main screen -> bing list -> a tap on the bing's row (once it is listed): the detail screen it starts. */
    public static BingDetailActivity openDetail(MainActivity main, String bingId) {
        BingListActivity list = openList(main);
        ListView rows = list.findViewById(R.id.lv_bing_list);
        await("bing " + bingId + " listed", () -> indexOf(rows, bingId) >= 0);
        int row = indexOf(rows, bingId);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        BingDetailActivity detail = Robolectric.buildActivity(BingDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        AppTestHelper.idle();
        return detail;
    }

    /**
     * In the file picker the screen just started for a result: the named files (written to the
     * phone's Download folder) ticked under Documents and sent back to the screen.
     */
    public static void pickFiles(Activity screen, String... names) {
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
            file.getParentFile().mkdirs();
            try {
                Files.write(file.toPath(), ("contents of " + name).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        FileSelectTest.pickDocuments(picker, names);
        picker.findViewById(R.id.title_bar_send).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static int indexOf(ListView rows, String bingId) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (bingId.equals(((BingRoom) rows.getAdapter().getItem(i)).mBingId)) {
                return i;
            }
        }
        return -1;
    }

    /** A text bing to the receivers as the server takes it (links and attachments may be added). */
    public static JsonObject textBing(String content, String... receivers) {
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
        return request;
    }

    /** token's user posts the bing (from their own phone); returns its id without waiting. */
    public static String send(String token, JsonObject request) {
        return ChatTestSupport.post(token, "bings", request).getAsJsonObject("result").get("bing_id").getAsString();
    }

    /** token's user posts the bing; returns the bing id once it has arrived here and is stored. */
    public static String postBing(String token, JsonObject request) {
        String bingId = send(token, request);
        await("bing " + bingId, () -> null != BingDao.getInstance().queryBing(bingId));
        return bingId;
    }

    public static String postTextBing(String token, String content, String... receivers) {
        return postBing(token, textBing(content, receivers));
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
